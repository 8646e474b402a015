/*
 * Plays each action's spoken cue on one reused MediaPlayer. getSoundRes maps an action to its raw
 * resource, and doPlay loads that resource and prepares it asynchronously. Once prepared, playback
 * starts and the listener hears onPlay; when playback ends it hears onPlayComplete.
 * getDetectionTypeBySoundResId maps a finished cue back to its action. Call reset between cues and
 * close when done.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;
import com.xiaomi.bbs.R;

import java.io.IOException;

/**
 * Plays the spoken cue of each action and tells the listener when a cue starts and ends.
 */
public class IMediaPlayer {

    public interface OnPlayListener {
        void onPlay(int resId);

        void onPlayComplete(int resId);
    }

    private final Context context;
    private MediaPlayer player;
    private OnPlayListener listener;

    public IMediaPlayer(Context context) {
        this.context = context;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public int getSoundRes(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return R.raw.liveness_blink;
            case MOUTH:
                return R.raw.liveness_mouth;
            case POS_YAW:
                return R.raw.liveness_yaw;
            case POS_PITCH:
                return R.raw.liveness_pitch;
            default:
                // -1 marks an action without a cue, and doPlay ignores it.
                return -1;
        }
    }

    public Detector.DetectionType getDetectionTypeBySoundResId(int resId) {
        if (resId == R.raw.liveness_blink) {
            return Detector.DetectionType.BLINK;
        } else if (resId == R.raw.liveness_mouth) {
            return Detector.DetectionType.MOUTH;
        } else if (resId == R.raw.liveness_yaw) {
            return Detector.DetectionType.POS_YAW;
        } else if (resId == R.raw.liveness_pitch) {
            return Detector.DetectionType.POS_PITCH;
        }
        // Returns null for any id that is not one of the four cues.
        return null;
    }

    public void doPlay(final int resId) {
        if (resId == -1) {
            return;
        }
        if (player == null) {
            // The player is created once and reused. Loading a second cue without reset fails,
            // because setDataSource needs the idle state.
            player = new MediaPlayer();
        }
        try {
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(resId);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource returns.
            fd.close();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after prepareAsync finishes, so onPlay reports the real
                    // start of the cue.
                    mp.start();
                    if (listener != null) {
                        listener.onPlay(resId);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayComplete(resId);
                    }
                }
            });
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public void close() {
        if (player != null) {
            // Clearing the field lets a later doPlay create a new player.
            player.release();
            player = null;
        }
    }
}
