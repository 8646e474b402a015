/*
 * Connects a fragment to its activity's PatternActivityDecorator. On attach, a Patternable
 * activity's decorator is looked up, and a PatternableWithResult fragment registers as its checked
 * listener. Each resume asks for a pattern check unless a verification is already under way, and
 * detach unregisters the fragment.
 */
package com.xiaomi.payment.ui.decorator;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.payment.base.DecoratableActivity;
import com.xiaomi.payment.base.FragmentDecoratorAdapter;
import com.xiaomi.payment.data.PaymentUtils;

public class PatternFragmentDecorator extends FragmentDecoratorAdapter {
    private static final String TAG = "PatternFragmentDecorator";


    private PatternActivityDecorator mActivityDecorator;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(mActivity instanceof Patternable) {
            // A Patternable activity is assumed to be a DecoratableActivity too; otherwise this
            // cast throws.
            mActivityDecorator = ((DecoratableActivity) mActivity).findDecoratorByType(PatternActivityDecorator.class);
        }
        

        if(mFragment instanceof PatternableWithResult && mActivityDecorator != null) {
            mActivityDecorator.setPatternCheckedListener((PatternableWithResult) mFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (PaymentUtils.DEBUG) Log.v(TAG, "PatternFragmentDecorator.onResume");

        if(mActivityDecorator != null && mActivityDecorator.canGotoPattern()) {
            mActivityDecorator.checkPattern();
        }
    }

    @Override
    public void onDetach() {
        if(mActivityDecorator != null) {
            mActivityDecorator.setPatternCheckedListener(null);
        }
    }

    
    
}
