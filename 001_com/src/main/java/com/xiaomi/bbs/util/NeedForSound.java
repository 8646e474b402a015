package com.xiaomi.bbs.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The shake screen's sounds: one as a shake starts, one for a prize and one for nothing won, each
 * a short system tone of its own.
 */
public class NeedForSound {
    private static NeedForSound sInstance;
    private ToneGenerator tones;

    /**
     * One instance for the whole app, made on first call. The method is synchronized so that two
     * threads can't each make their own.
     */
    public static synchronized NeedForSound getInstance() {
        if (sInstance == null) {
            sInstance = new NeedForSound();
        }
        return sInstance;
    }

    /** Readies the sounds; call before playing. */
    public void addSound(Context context) {
        // Only the first successful call builds the generator; later calls keep it.
        if (tones == null) {
            try {
                // Volume 80 on the music stream. If the generator can't be made, the error is
                // logged and every play method stays silent.
                tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                LogUtil.e("NeedForSound", e);
            }
        }
    }

    /**
     * Silent until addSound has built the generator; ms is how long the tone lasts.
     */
    private void play(int tone, int ms) {
        if (tones != null) {
            tones.startTone(tone, ms);
        }
    }

    public void playStartSound() {
        play(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void playEndSound() {
        play(ToneGenerator.TONE_PROP_ACK, 300);
    }

    public void playNothingSound() {
        play(ToneGenerator.TONE_PROP_NACK, 300);
    }
}
