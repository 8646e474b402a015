package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

/**
 * The captcha that the account server may ask for: a dialog with the captcha's image and a field;
 * the typed text, with the "ick" cookie that names the image, goes to the page to try again.
 */
public class CaptchaDialogController {

    /**
     * Only tryCaptcha is called from this class.
     */
    public interface CaptchaInterface {
        void tryCaptcha(String captchaCode, String ick);

        void onCaptchaRequired();

        void onCaptchaFinished();
    }

    private final Activity mActivity;
    private final CaptchaInterface mCaptchaInterface;
    /**
     * At most one captcha dialog is shown; a new captcha replaces the old dialog.
     */
    private AlertDialog mDialog;
    private String mCaptchaCode;
    /**
     * The cookie of the last image downloaded. It is null until the first download succeeds and is
     * unchanged by a failed one.
     */
    private String mIck;

    public CaptchaDialogController(Activity activity, CaptchaInterface captchaInterface) {
        mActivity = activity;
        mCaptchaInterface = captchaInterface;
    }

    public CaptchaInterface getCaptchaInterface() {
        return mCaptchaInterface;
    }

    /** The text last typed for the captcha, or null. */
    public String getCaptchaCode() {
        return mCaptchaCode;
    }

    public String getIck() {
        return mIck;
    }

    /** Shows a new captcha image of the registration to type. */
    public void triggerNewCaptchaTask() {
        // Without an address, the captcha of registration is shown.
        triggerNewCaptchaTask(XMPassport.URLs.URL_REG_GET_CAPTCHA_CODE);
    }

    /** Shows a new captcha image, from the address, to type. */
    public void triggerNewCaptchaTask(String captchaUrl) {
        final ImageView image = new ImageView(mActivity);
        final EditText code = new EditText(mActivity);
        code.setHint(R.string.passport_captcha_hint);
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(image);
        content.addView(code);
        // Closes the previous dialog before the field is overwritten, so none is left open and
        // unreachable.
        dismiss();
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCaptchaCode = code.getText().toString();
                        // Sends whatever ick is current: null, or the previous image's, if OK is
                        // pressed before this image arrives.
                        mCaptchaInterface.tryCaptcha(mCaptchaCode, mIck);
                    }
                })
                .show();
        new DownloadCaptchaTask.Builder()
                .setCaptchaUrl(captchaUrl)
                .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
                    @Override
                    public void run(Pair<Bitmap, String> result) {
                        // On a null result the image stays empty and mIck keeps its old value.
                        if (result != null) {
                            image.setImageBitmap(result.first);
                            mIck = result.second;
                        }
                    }
                })
                .build()
                .executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
