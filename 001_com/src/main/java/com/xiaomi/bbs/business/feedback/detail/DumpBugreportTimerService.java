/*
 * An unbound service that, while running, broadcasts dump_bugreport_timeout about every four
 * seconds for roughly three minutes, so BbsReceiver can keep looking for a fresh bug report. It
 * then sends a final broadcast and stops itself. BbsReceiver stops it early once a report is
 * found, and onDestroy then cancels the timer.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class DumpBugreportTimerService extends Service {
    public static final long TIME_OUT = 180000L;
    public static final int SEND_BROADCAST_START = 5;
    public static final int SEND_BROADCAST_COUNTS = 45;
    public static final int SEND_BROADCAST_INTERVAL = 4000;
    private CountDownTimer countDownTimer;
    private int tickCount = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        final Intent i = new Intent("dump_bugreport_timeout");
        // Running 180300 ms at 4000 ms intervals gives about 45 ticks. The first five send
        // nothing, later ticks pass their count as times, and onFinish sends 45, which BbsReceiver
        // treats as the last try.
        countDownTimer = new CountDownTimer(TIME_OUT + 300, SEND_BROADCAST_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                if (tickCount > SEND_BROADCAST_START) {
                    i.putExtra("times", tickCount);
                    sendBroadcast(i);
                }
            }

            @Override
            public void onFinish() {
                tickCount = 0;
                i.putExtra("times", SEND_BROADCAST_COUNTS);
                sendBroadcast(i);
                stopSelf();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
