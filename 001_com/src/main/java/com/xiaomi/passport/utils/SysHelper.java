package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.PassportGroupEditText;

/** Helpers of the account screens for their host activity. */
public class SysHelper {

    /** The agreement box: the user agrees to the terms to go on; it starts agreed. */
    public static void setLicense(Activity activity, CheckBox licenseCheckBox) {
        licenseCheckBox.setText(R.string.passport_license);
        licenseCheckBox.setChecked(true);
    }

    /** Shows the fragment in place of the activity's current page. */
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        replaceToFragment(activity, fragment, addToBackStack, android.R.id.content);
    }

    /** Shows the fragment in the container, in place of the page there. */
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack,
            int containerId) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            // Back then returns to the page replaced here; the entry has no name.
            transaction.addToBackStack(null);
        }
        // Must run before the activity saves its state, because commit throws after that.
        transaction.commit();
    }

    /** A password of 8 to 16 letters, digits and signs, with at least one letter and one digit. */
    public static boolean checkPasswordPattern(String password) {
        // \x21-\x7e is printable ASCII without space. "abcd1234" passes; "abcdefgh" (no digit),
        // "abc 1234" (space) and any 17 characters fail.
        return password != null && password.matches("[\\x21-\\x7e]{8,16}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /** Shows the password field's text or hides it; the eye button shows which. */
    public static void updateShowPasswordState(PassportGroupEditText passwordView, ImageView showPasswordView,
            boolean show, Resources res) {
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | (show
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Changing the input type can move the cursor; this puts it back after the last character.
        passwordView.setSelection(passwordView.getText().length());
        showPasswordView.setSelected(show);
    }

    /** Shows or hides the soft keyboard for the input. */
    public static void displaySoftInputIfNeed(Activity activity, View input, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // showSoftInput acts on a view that has input focus. Hiding needs the view attached to
            // a window for its token.
            imm.showSoftInput(input, 0);
        } else {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /** Asks whether to leave the registration; leaving closes the screen. */
    public static void showRestartRegisterDialog(final Activity activity) {
        showRestartRegisterDialog(activity, activity.getString(R.string.passport_restart_register_prompt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving finishes the activity; cancel only closes the dialog.
                        activity.finish();
                    }
                });
    }

    public static void showRestartRegisterDialog(Activity activity, String message,
            DialogInterface.OnClickListener onRestart) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.passport_restart_register, onRestart)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The avatar kept for the account (AccountHelper.downloadAvatarImage), or null. */
    public static Bitmap getAvatarBitmap(Activity activity, String userId) {
        // Null when no avatar was kept or the file doesn't decode. BitmapFactory here is the
        // platform's, because the explicit import shadows this package's class of the same name.
        return BitmapFactory.decodeFile(AccountHelper.avatarFile(activity, userId).getPath());
    }
}
