/*
 * Opens the MiliCenter screen, choosing between a poster fragment and the regular center fragment.
 * It looks up the Session named in the arguments and reads that user's preferences and poster
 * storage to decide whether a poster is due now. The chosen fragment is always hosted in
 * MiliCenterActivity, with no pad variant.
 */
package com.xiaomi.payment.entry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.StorageDir;
import com.xiaomi.payment.ui.MiliCenterActivity;
import com.xiaomi.payment.ui.fragment.MiliCenterFragment;
import com.xiaomi.payment.ui.fragment.PosterFragment;

public class MiliCenterEntry implements IEntry {
    @Override
    public String getId() {
        return "mibi.milicenter";
    }
    @Override
    public void enterForResult(ContextEnterInterface enterInterface, Bundle arguments, int requestCode) {
        
        if (arguments == null) {
            arguments = new Bundle();
        }
        // A missing session id becomes an empty string. When Session.get yields null the launch
        // throws IllegalArgumentException, which EntryManager turns into false.
        String sessionId = arguments.getString("payment_session", "");
        Session session = Session.get(sessionId);
        if (session == null) {
            throw new IllegalArgumentException();
        }
        Intent intent = new Intent();
        // Only the poster branch attaches the arguments bundle. It copies the poster type (default
        // 1) and the action (default empty) from preferences.
        if (posterValid(session)){
            SharedPreferences preferences = session.getUserPreferences();
            int type = preferences.getInt("poster_type", 1);
            String action = preferences.getString("poster_action", "");
            arguments.putInt("payment_poster_type", type);
            arguments.putString("payment_poster_action",action);
            intent.putExtra("payment_fragment", PosterFragment.class.getName());
            intent.putExtra("payment_fragment_arguments", arguments);
            
                    
        } else {
            intent.putExtra("payment_fragment", MiliCenterFragment.class.getName());            
        }        
        intent.setClass(enterInterface.getContext(), MiliCenterActivity.class);
        enterInterface.enterForResult(intent, requestCode);
    }
    
    /**
     * True only when all four poster keys are stored, dir.hasFiles() is true, and the current time
     * lies strictly inside the window. With start 1000 and expire 2000, a time of 1500 passes,
     * while 1000 or 2000 fails.
     */
    private boolean posterValid(Session session){
        SharedPreferences preferences = session.getUserPreferences();
        if (preferences.contains("poster_type") 
                && preferences.contains("poster_action") 
                && preferences.contains("poster_start_time") 
                && preferences.contains("poster_expire_time")) {
            StorageDir dir = session.getUserStorage("poster");
            if (dir.hasFiles()) {
                long currTime = System.currentTimeMillis();
                // The current-time defaults cannot apply here, because contains() has already
                // confirmed both keys.
                long start = preferences.getLong("poster_start_time", currTime);
                long expire = preferences.getLong("poster_expire_time", currTime);
                return (currTime > start) && (currTime < expire);
            }
        }
        return false;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

}
