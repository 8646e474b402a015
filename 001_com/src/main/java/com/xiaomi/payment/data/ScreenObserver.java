/*
 * Registers one receiver for the screen-on and screen-off broadcasts and forwards each to the
 * current listener. requestScreenStateUpdate starts it with a context, and stopScreenStateUpdate
 * unregisters it from that same context.
 */
package com.xiaomi.payment.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off, from the system's broadcasts.
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private Context mContext;
    private ScreenStateListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after stop has cleared the listener are dropped.
            if (mListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mListener.onScreenOff();
            }
        }
    };

    public void requestScreenStateUpdate(Context context, ScreenStateListener listener) {
        // The context is kept because unregistering goes through the context the receiver was
        // registered on.
        mContext = context;
        mListener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, filter);
    }

    public void stopScreenStateUpdate() {
        // A null context means nothing is registered, so calling stop again only clears the
        // listener.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
        mListener = null;
    }
}
