/*
 * Maps string ids to screen launches. The HOMEPAGE_ENTRY enum builds one instance of each entry
 * class, and the singleton's constructor indexes those instances by their getId value. The public
 * overloads check the id and the caller, wrap the Activity, Fragment or plain Context in a
 * ContextEnterInterface adapter, and pass it to the matching entry. The entry builds the Intent
 * and calls back into the adapter to start it. A failure in the lookup or the launch is logged and
 * returned as false.
 */
package com.xiaomi.payment.entry;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.payment.entry.IEntry.ContextEnterInterface;

import java.util.HashMap;

public class EntryManager {
    private static final String TAG = "EntryManager";
    
    /**
     * Created eagerly when the class loads, so the enum and every entry are instantiated at that
     * moment too.
     */
    private static EntryManager sEntryManagerInstance = new EntryManager();
    
    public enum HOMEPAGE_ENTRY{
        MILI_CENTER(MiliCenterEntry.class), 
        //充值米币
        RECHARGE(RechargeEntry.class),  
        //优惠
        DISCOUNTS(DiscountsEntry.class), 
        //消费记录
        BILL_RECORD(BillRecordEntry.class), 
        //礼品卡
        GIFTCARD_RECORD(GiftcardRecordEntry.class);
        private IEntry mEntry = null;
        /**
         * Each constant creates its entry by reflection through the no-argument constructor while
         * the enum initializes. A failure is rethrown as IllegalStateException, which makes the
         * enum's initialization fail.
         */
        private HOMEPAGE_ENTRY(Class<? extends IEntry> clazz) {
            try { 
                mEntry = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        
        public IEntry getEntry(){
            return mEntry;
        }
        
        public String getId() {
            return mEntry.getId();
        }
    }
    
    /**
     * Keyed by entry id. If two entries shared an id, only the later one would remain, but the
     * five ids shown here are distinct.
     */
    private HashMap<String, IEntry> mEntryMap = new HashMap<String, IEntry>(); 
    private EntryManager () {
        for (HOMEPAGE_ENTRY entry : HOMEPAGE_ENTRY.values()) {
            mEntryMap.put(entry.getId(), entry.getEntry());
        }
    }
    public static EntryManager getInstance() {
        return sEntryManagerInstance; 
    }
    
    /**
     * A request code of -1 makes startActivityForResult act as a plain start, so no result is
     * delivered.
     */
    public boolean enter(String id, Activity activity, Bundle arguments){
        return enterForResult(id, activity, arguments, -1);
    }
    
    public boolean enter(String id, Fragment fragment, Bundle arguments) {
        return enterForResult(id, fragment, arguments, -1);
    }
    
    /**
     * With a plain Context there is no way to return a result, and the background adapter ignores
     * the request code.
     */
    public boolean enter(String id, Context context, Bundle arguments) {
        if (TextUtils.isEmpty(id) || context == null) {
            return false;
        }
        return enterForResult(id, new BackgroundContextEnterInterface(context), arguments, -1);
    }
    
    public boolean enterForResult(String id, Activity activity, Bundle arguments, int requestCode) {
        if (TextUtils.isEmpty(id) || activity == null) {
            return false;
        }
        return enterForResult(id, new ActivityEnterInterface(activity), arguments, requestCode);
    }
    
    public boolean enterForResult(String id, Fragment fragment, Bundle arguments, int requestCode) {
        if (TextUtils.isEmpty(id) || fragment == null) {
            return false;
        }
        return enterForResult(id, new FragmentEnterInterface(fragment), arguments, requestCode);
    }
    
    /**
     * An entry can also throw on its own, for example MiliCenterEntry when no session is found.
     * Those exceptions are caught by the same catch and turn into false.
     */
    private boolean enterForResult(String id, ContextEnterInterface enterInterface, Bundle arguments, int requestCode) {
        boolean success = true;
        try {
            // an unknown id fails here and is reported as false
            IEntry entry = mEntryMap.get(id);
            entry.enterForResult(enterInterface, arguments, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "enter failed e:" + e.toString() + "id:" + id);
            success = false;
        }
        return success;
    }
    
    private static class BackgroundContextEnterInterface implements ContextEnterInterface {
        private Context mContext;
        public BackgroundContextEnterInterface(Context context) { 
            mContext = context;
        }
        
        public Context getContext() {
            return mContext;
        } 
        
        @Override
        public void enterForResult(Intent intent, int requestCode) {
            // Android requires the new-task flag when an activity is started from a context that
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
    
    private static class FragmentEnterInterface implements ContextEnterInterface {
        private Fragment mCallingFragment;
        public FragmentEnterInterface(Fragment fragment) {
            mCallingFragment = fragment;
        }

        @Override
        public Context getContext() {
            // The Intent is built against the fragment's host activity. The launch itself goes
            // through the fragment, so onActivityResult reaches the fragment.
            return mCallingFragment.getActivity();
        }

        @Override
        public void enterForResult(Intent intent, int requestCode) {
            mCallingFragment.startActivityForResult(intent, requestCode);
        }
    }
    private static class ActivityEnterInterface implements ContextEnterInterface {
        private Activity mCallingActivity;
        public ActivityEnterInterface(Activity activity) {
            mCallingActivity = activity;
        }

        @Override
        public Context getContext() {
            return mCallingActivity;
        }

        @Override
        public void enterForResult(Intent intent, int requestCode) {
            mCallingActivity.startActivityForResult(intent, requestCode);
        }
    }
}
