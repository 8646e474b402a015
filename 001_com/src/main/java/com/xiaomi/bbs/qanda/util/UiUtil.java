package com.xiaomi.bbs.qanda.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Toasts, view look-ups, the status bar, and the checks of the feedback form.
 */
public class UiUtil {

    public static void showToast(int resId) {
        showToast(BbsApp.getContext(), resId);
    }

    public static void showToast(CharSequence text) {
        showToast(BbsApp.getContext(), text);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        if (context != null && text != null && text.length() > 0) {
            // The application context keeps the toast from holding an activity. Null or empty text
            // shows nothing.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static View findViewById(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }

    public static TextView findTextViewById(View parent, int id) {
        // Throws ClassCastException when the view found isn't a TextView. Null when parent is null
        // or no view has the id.
        return (TextView) findViewById(parent, id);
    }

    /**
     * Dark status bar text on MIUI's window flags, else on the platform's light status bar flag.
     */
    public static boolean setMiuiStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // A static field, so the object passed to getInt is ignored.
            int flag = field.getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask): with the flag as mask, value 0 clears it and value flag
            // sets it.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            // When MIUI's classes can't be reached, API 23+ sets or clears the platform flag
            // instead. False is returned even then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int vis = decor.getSystemUiVisibility();
                vis = dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(vis);
            }
            return false;
        }
    }

    public static void terminateWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // destroy() is meant for a WebView that has left the view hierarchy, so it is removed from
        // its parent first.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void pauseImageLoad(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeImageLoad(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * The spinner's own position, else the one kept for it (the spinner may not be shown yet).
     */
    public static int getSpinnerSelection(Spinner spinner, int keptPosition) {
        int position = spinner == null ? -1 : spinner.getSelectedItemPosition();
        // Any negative position means nothing is chosen, so keptPosition is used; it too may be
        // negative.
        return position >= 0 ? position : keptPosition;
    }

    /**
     * The trimmed text must hold at least min characters and, unless max is -1, at most max.
     * Otherwise a toast names the field, the field takes the focus and false is returned.
     */
    public static boolean ensureTextField(EditText field, int labelRes, int min, int max) {
        Context context = field.getContext();
        // Counted after trim, so "  ab  " is 2 characters and, with min 3, too short.
        int length = field.getText().toString().trim().length();
        String label = context.getString(labelRes);
        if (length < min) {
            showToast(context, context.getString(R.string.text_field_too_short, label, min));
        } else if (max != -1 && length > max) {
            showToast(context, context.getString(R.string.text_field_too_long, label, max));
        } else {
            return true;
        }
        field.requestFocus();
        return false;
    }

    /**
     * Something must be chosen in the spinner; otherwise a toast names it and false is returned.
     */
    public static boolean ensureSpinner(Context context, Spinner spinner, int keptPosition, int nameRes) {
        // A negative kept position with no spinner selection counts as nothing chosen.
        if (getSpinnerSelection(spinner, keptPosition) >= 0) {
            return true;
        }
        showToast(context, context.getString(R.string.spinner_not_chosen, context.getString(nameRes)));
        return false;
    }

    /**
     * Fades the back-to-top hint out; once it has shown, prefKey is set so it shows no more.
     */
    public static Animation getBackTopHintAnimation(Activity activity, final View hint, final String prefKey) {
        final Context context = activity.getApplicationContext();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toast_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hint.setVisibility(View.GONE);
                // Written through the application context when the fade ends, not when it starts.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefKey, true).apply();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
