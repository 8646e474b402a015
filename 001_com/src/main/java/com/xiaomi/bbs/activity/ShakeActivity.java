/*
 * Runs a shake-to-draw lottery screen for the current round of an activity. checkActivityStatus
 * reads the countdown from ActivityController and picks a status. A once-per-second TimerTask then
 * counts down and hands text and phase changes to UIHandler on the main thread. Shakes arrive
 * through hearShake. Once shaking pauses after enough shakes, a LotteryTask requests a draw and
 * shows LotteryResultDialog. Dismissing the dialog turns the detector back on through
 * shakeDetectorResume. A local broadcast restarts the countdown once a round has ended.
 */
package com.xiaomi.bbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.LotteryResultDialog;
import com.xiaomi.bbs.model.ActivityApiManager;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityInfo;
import com.xiaomi.bbs.model.ActivityLottery;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.NeedForSound;
import com.xiaomi.bbs.util.ShakeDetector;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeActivity extends MiThemeActivity implements ShakeDetector.Listener, View.OnClickListener {

    private String TAG = ShakeActivity.class.getSimpleName();
    /**
     * Starting wait, in milliseconds, after the last shake before the shake count is judged;
     * hearShake may replace it with a measured gap.
     */
    public static final int DEFAULT_DELAY_MILLIS = 500; //摇动的速度
    /**
     * Shakes needed within one burst before a draw is requested.
     */
    public static final int MIN_SHAKE_COUNT = 2;

    private TextView countdownText;//还只能摇多久的
    private STATUS status;
    /**
     * Created as a field while the activity is built on the main thread, so its messages and
     * posted runnables run on the main thread even when sent from the Timer thread.
     */
    private UIHandler handler = new UIHandler();
    private Handler shakeHandler = new Handler();
    private LotteryTask lotteryTask;
    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;
    private ActivityInfo currentActivity;
    private NeedForSound needForSound;
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private LotteryResultDialog lotteryResultDialog;
    private TextView detailTextView;
    /**
     * Seconds left in the current phase, lowered by one on each timer tick.
     */
    private long viewCountDownTime;//显示倒计时计数
    private final ActivityStatusReceiver mActivityStatusReceiver = new ActivityStatusReceiver();
    RotateAnimation rotateAnimation;
    private View hand;
    /**
     * True only between onResume and onPause; shakeDetectorResume checks it so the sensor is not
     * started while the screen is in the background.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.shake_layout);
        // initTools must run before initView, because initView calls checkActivityStatus, which
        // starts or stops mShakeDetector with mSensorManager.
        initTools();
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            currentActivity = (ActivityInfo) intent.getSerializableExtra("data");
            // Falls back to the controller's activity when the intent carries no "data" extra.
            if (currentActivity == null) {
                currentActivity = ActivityController.getInstance().getActivityInfo();
            }
        }
    }

    private void initView() {
        findViewById(R.id.exit).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.countdown_time_text);
        detailTextView = (TextView) findViewById(R.id.detail);
        hand = this.findViewById(R.id.hand);
        detailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail();
            }
        });
        // Swings from 6 to -8 degrees around a point at 80% of the width and the bottom edge; with
        // one repeat, each 400 ms swing plays twice.
        rotateAnimation = new RotateAnimation(6, -8,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setRepeatCount(1);
        hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playShakeAnim(rotateAnimation);
            }
        });
        checkActivityStatus();
    }

    private void playShakeAnim(RotateAnimation rotateAnimation1) {
        // Starts the swing only when none is set or the last one has ended, so rapid shakes do not
        // restart it mid-swing.
        if (hand.getAnimation() == null || hand.getAnimation().hasEnded())

            hand.startAnimation(rotateAnimation1);

    }
    private void toDetail(){
        UIHelper.viewThread(this, "11737934", "", "30879743", 0);
    }
    private void checkActivityStatus() {
        ActivityController activityController = ActivityController.getInstance();
        viewCountDownTime = activityController.getViewCountDownTime();
        LogUtil.d(TAG, "viewCountDownTime:" + viewCountDownTime);
        // Long.MAX_VALUE from the controller marks the whole activity as over, so shaking is
        // stopped and no countdown is scheduled.
        if (viewCountDownTime == Long.MAX_VALUE) {
            status = STATUS.END;
            mShakeDetector.stop();
            countdownText.setText("活动已结束");
            clearTimer();
        } else {
            String countdownFormat = "";//还有多久开始本轮
            // A positive value is the wait before the round opens. Zero or less means the round is
            // running and its magnitude is the time left, so it is negated. For example, -90 gives
            // IN with 90, and the first tick shows "还有1分29秒结束本轮".
            if (viewCountDownTime > 0) {
                status = STATUS.BEFORE;
                mShakeDetector.stop();
                countdownFormat = "还有%s开始本轮";
            } else {
                status = STATUS.IN;
                mShakeDetector.start(mSensorManager);
                countdownFormat = "还有%s结束本轮";
                viewCountDownTime = -viewCountDownTime;
            }
            final String finalCountdownFormat = countdownFormat;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    viewCountDownTime--;
                    // When the count reaches zero the task cancels itself and moves to the next
                    // phase on the main thread. BEFORE becomes IN and enables shaking; IN becomes
                    // TRANSITION and stops it.
                    if (viewCountDownTime <= 0) {
                        stopTimer();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = UIHandler.TRANSITION;
                                if (status == STATUS.BEFORE) {
                                    status = STATUS.IN;
                                    shakeDetectorResume();
                                    message.obj = "本轮活动进行中";
                                } else if (status == STATUS.IN) {
                                    status = STATUS.TRANSITION;
                                    //活动结束了显示新的倒计时
                                    message.obj = "本轮活动已经结束";
                                    mShakeDetector.stop();
                                }
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        Message message = Message.obtain();
                        message.what = UIHandler.UPDATE;
                        message.obj = String.format(finalCountdownFormat, getTimeFormat(viewCountDownTime));
                        handler.sendMessage(message);
                    }
                }
            };
            // The first tick runs at once, then one runs every 1000 ms, so each tick is one second
            // of the countdown.
            timer.schedule(timerTask, 0, 1000);
            //开始倒计时
        }

    }

    private void initTools() {
        needForSound = NeedForSound.getInstance();
        needForSound.addSound(this);
        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mShakeDetector = new ShakeDetector(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Stops the sensor and the broadcast listener while paused; onResume restarts both, and
        // the detector restarts only when the status allows it.
        mShakeDetector.stop();
        ImageLoader.getInstance().pause();
        mActivityStatusReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        resumed = true;
        shakeDetectorResume();
        hand.startAnimation(rotateAnimation);
        mActivityStatusReceiver.register();
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer itself, not just the task, so no tick runs after the screen is gone.
        clearTimer();
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timer.purge();
        }
    }

    private void clearTimer() {
        stopTimer();
        // A cancelled Timer accepts no further tasks.
        timer.cancel();
    }

    long delayMillis = DEFAULT_DELAY_MILLIS;
    int shakeCount = 0;
    /**
     * Time of the last shake that played the start sound; -1 until the first shake.
     */
    long time = -1;

    @Override
    public void hearShake() {
        LogUtil.d(TAG, System.currentTimeMillis() + "");
        // While delayMillis still equals the default, it becomes the gap from the previous
        // sound-playing shake plus 50 ms. Shakes at 1000 and 1400 ms set it to 450.
        if(time != -1) {
            if(delayMillis == DEFAULT_DELAY_MILLIS) {
                delayMillis = (System.currentTimeMillis() - time) + 50;
            }
        }
        // The start sound replays only when more than 1071 ms have passed since it last played.
        // The first shake always qualifies because time is -1.
        if(System.currentTimeMillis() - time > 1071) {
            time = System.currentTimeMillis();
            needForSound.playStartSound();
        }
        playShakeAnim(rotateAnimation);
        shakeCount++;
        // Each shake cancels the pending check and posts a new one, so the check runs delayMillis
        // after the last shake of a burst.
        shakeHandler.removeCallbacksAndMessages(null);
        shakeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "shakeCount:" + shakeCount);
                if (shakeCount < MIN_SHAKE_COUNT) {
                    //取消了摇一摇，没达到最低次数
                    shakeCount = 0;
                } else {
                    //抽奖
                    shakeCount = 0;
                    // A draw starts only when none is running; the detector stops so further
                    // shakes cannot queue another until the task ends.
                    if (lotteryTask == null) {
                        mShakeDetector.stop();
                        lotteryTask = new LotteryTask();
                        AsyncTaskUtils.exeNetWorkTask(lotteryTask);
                    }
                }

            }
        }, delayMillis);
    }

    private void shakeDetectorResume() {
        // The screen must be resumed, status IN and no result dialog visible, otherwise shaking
        // could start a second draw over the result.
        if (resumed && status == STATUS.IN && (lotteryResultDialog == null || !lotteryResultDialog.isVisible())) {
            mShakeDetector.start(mSensorManager);
        }
    }

    //去除切换动画
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                finish();
                break;

        }
    }

    private class LotteryTask extends AsyncTask<Void, Void, ActivityLottery> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ActivityLottery doInBackground(Void... params) {
            try {
                // Waits half a second, then skips the request when a result dialog is already
                // showing; the null result makes onPostExecute re-enable shaking.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (lotteryResultDialog != null && lotteryResultDialog.isVisible()) {
                return null;
            }
            return ActivityApiManager.lottery();
        }

        @Override
        protected void onPostExecute(ActivityLottery activityLottery) {
            super.onPostExecute(activityLottery);
            LogUtil.d(TAG, "LotteryTask" + activityLottery);
            if (!isFinishing() && activityLottery != null) {
                // An existing dialog instance is reused and given fresh arguments.
                if (lotteryResultDialog == null) {
                    lotteryResultDialog = new LotteryResultDialog();
                }
                if (currentActivity == null) {
                    L.w(TAG, "没有获取到活动信息");
                    currentActivity = new ActivityInfo();
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("luck", true);
                bundle.putSerializable("data", currentActivity);
                bundle.putSerializable("result", activityLottery);
                lotteryResultDialog.setArguments(bundle);
                // Clearing the field on dismiss lets shakeDetectorResume pass its dialog check and
                // start the sensor again.
                lotteryResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        LogUtil.d(TAG, "OnDismiss");
                        lotteryResultDialog = null;
                        shakeDetectorResume();
                    }
                });
                boolean luck = false;
                // Result code 10000 selects the win sound; any other code plays the no-win sound.
                if (activityLottery.getCode() == 10000) {
                    luck = true;
                }
                if (luck) {
                    //中奖了
                    needForSound.playEndSound();
                } else {
                    //没中奖
                    needForSound.playNothingSound();
                }
                try {
                    // Any exception from show is logged and not thrown, and lotteryTask is still
                    // cleared below.
                    lotteryResultDialog.show(getSupportFragmentManager(), LotteryResultDialog.TAG);
                } catch (Exception e) {
                    L.w(TAG, e.getMessage());
                }
            } else {
                shakeDetectorResume();
            }
            // Clearing the task in every branch allows the next burst of shakes to start a new
            // draw.
            lotteryTask = null;
        }
    }

    private class UIHandler extends Handler {
        public static final int UPDATE = 100;
        public static final int TRANSITION = 101;
        public static final int TIME_TICK = -100;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE: {
                    countdownText.setText(msg.obj.toString());
                    break;
                }
                case TRANSITION: {
                    // A null timerTask tells ActivityStatusReceiver that no countdown is running,
                    // so the next status broadcast may start one.
                    timerTask = null;
                    //活动结束了显示新的倒计时
                    countdownText.setText(msg.obj.toString());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * BEFORE waits for the round, IN allows shaking, TRANSITION follows a finished round until a
     * broadcast restarts the countdown, and END means no more rounds.
     */
    private enum STATUS {
        BEFORE, IN, TRANSITION, END
    }

    private String getTimeFormat(long timestamp) {
        // Splits seconds into hours, minutes and seconds. For example, 3725 gives "1小时2分5秒", while
        // 125 has zero hours and gives "2分5秒".
        int hour = (int) (timestamp / 3600);
        long lastSeconds = timestamp - (3600 * hour);
        int minutes = (int) (lastSeconds / 60);
        int lastSecond = (int) (lastSeconds - 60 * minutes);
        return hour == 0 ? String.format("%d分%d秒", minutes, lastSecond) : String.format("%d小时%d分%d秒", hour, minutes, lastSecond);
    }

    public class ActivityStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            onActivityStatusChange(i);
        }

        private void onActivityStatusChange(Intent intent) {
            if (intent != null) {
                // Replaces the activity info from the broadcast, even when the broadcast carries
                // no "data" extra.
                currentActivity = (ActivityInfo) intent.getSerializableExtra("data");
                // Restarts the countdown only when no tick task is active, that is after a round's
                // transition or before any countdown was scheduled.
                if (timerTask == null) {
                    checkActivityStatus();
                }
            }
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.bbs.activityAction");
            // Registers on the app-wide LocalBroadcastManager for the
            // "com.xiaomi.bbs.activityAction" action; onPause removes it again.
            LocalBroadcastManager.getInstance(BbsApp.getContext()).registerReceiver(this, filter);
            LogUtil.d("Activity", "Receiver register");
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(BbsApp.getContext()).unregisterReceiver(this);
        }
    }
}
