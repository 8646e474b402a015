package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.CheckBox;

import com.xiaomi.passport.R;

/** Helpers of the account screens for their host activity. */
public class SysHelper {

    /** The agreement box: the user agrees to the terms to go on; it starts agreed. */
    public static void setLicense(Activity activity, CheckBox licenseCheckBox) {
        licenseCheckBox.setText(R.string.passport_license);
        licenseCheckBox.setChecked(true);
    }

    /** Shows the fragment in place of the activity's current page. */
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
