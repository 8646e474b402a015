/*
 * Publish menu shown as a dialog fragment: a grid of tabs built from a fixed list of title and
 * icon pairs, together with today's day, weekday and month. The tabs lead to thread, micro-post,
 * question, photo, sign-in, scan and feedback pages. onCreate fills the tab list and parses the
 * home config; onCreateView builds the grid and schedules the fade-in; onViewCreated fills in the
 * date and wires up closing. Tab clicks are routed by the view's tag to one helper each, and most
 * helpers check login and posting rights first. The close button, the outer fade-out, the
 * container click and successful tab actions all call the dismiss override.
 */
package com.xiaomi.bbs.activity.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.GalleryUploadActivity;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.sign.NewSignHomeFragment;
import com.xiaomi.bbs.business.feedback.detail.FeedbackDetailActivity;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.fragment.EssayPublishFragment;
import com.xiaomi.bbs.model.SearchBarEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.PermissionUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.StateDrawable;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PublishDialogFragment extends DialogFragment {
    private View calendarContainer;
    private FlowLayout iconsContainer;
    private TextView dayText;
    private TextView weekdayText;
    private TextView monthYearText;
    /**
     * Title and drawable pairs in display order. Each title also serves as the view's tag and as
     * the key tabClickListener matches on, so renaming a title means changing it in both places.
     */
    private List<Pair<String, Integer>> tabEntries = new ArrayList<Pair<String, Integer>>();
    /**
     * Parsed from the home config in onCreate. It stays null if parsing fails, and then the
     * sign-in tab does nothing.
     */
    private SearchBarEntity searchBar;
    private ValueAnimator animator;
    /**
     * Icon grid height, captured when each animation starts. applyProgress slides the grid down by
     * this full amount at progress 0.
     */
    private int viewHeight;
    private ViewGroup container;
    private int threshold = 200;
    private View closeButton;
    /**
     * Set once onSaveInstanceState runs. The dismiss override reads it so that it does not commit
     * a normal fragment transaction after state has been saved.
     */
    private boolean stateSaved = false;
    private MiThemeActivity hostActivity;
    /**
     * Dispatches on the clicked item's tag, which onCreateView sets to the entry title; a tag that
     * matches no title does nothing. The count event is recorded on every matched click, whether
     * or not the helper went on to open a page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountActivity activity;
            String title = (String) v.getTag();
            // This cast runs before any title is matched, so any tab click needs the host to be an
            // AccountActivity, including the scan tab, which never uses it.
            activity = (AccountActivity) getActivity();
            if (TextUtils.equals("主题", title)) {
                openThreadPublish(v, activity);
                BBSMiStatInterface.recordCountEvent("publish_thread", "click");
            } else if (TextUtils.equals("微帖", title)) {
                openMicroblogPublish(activity);
                BBSMiStatInterface.recordCountEvent("publish_mthread", "click");
            } else if (TextUtils.equals("BUG反馈", title)) {
                openFeedback(activity);
                BBSMiStatInterface.recordCountEvent("publish_feedback", "click");
            } else if (TextUtils.equals("提问", title)) {
                askQuestion(activity);
                BBSMiStatInterface.recordCountEvent("publish_ask", "click");
            } else if (TextUtils.equals("摄影作品", title)) {
                openPhotoUpload(activity);
                BBSMiStatInterface.recordCountEvent("publish_photo", "click");
            } else if (TextUtils.equals("签到", title)) {
                openSignIn(activity);
                BBSMiStatInterface.recordCountEvent("publish_sign", "click");
            }else if(TextUtils.equals("扫一扫", title)){
                checkScanPermission();
                BBSMiStatInterface.recordCountEvent("publish_scan", "click");
            }
        }
    };

    /**
     * Open the question publish page.
     *
     * @param activity the host activity.
     */
    private void askQuestion(AccountActivity activity) {
        // The && short-circuits, so mBbsUserInfo is read only after checkLogin passes. A logged-in
        // user without allowpost gets a toast; a user who is not logged in gets nothing further
        // from this method.
        if (activity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            Bundle extra = new Bundle();
            extra.putInt("special_value", 10);
            new UIHelper.PluginBuilder("100001", 1)
                    .withExtBundle(extra)
                    .startActivity(getContext());
        } else if (LoginManager.getInstance().hasLogin()) {
            ToastUtil.show((activity.getResources().getString(R.string.rights_allowpost_false1)));
        }
    }

    /**
     * Open the microblog publish page.
     *
     * @param activity the host activity.
     */
    private void openMicroblogPublish(AccountActivity activity) {
        if (activity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            Bundle extra = new Bundle();
            extra.putBoolean("isRT", false);
            extra.putString("tid", "");
            Utils.DispatchAction.toFragment(this, EssayPublishFragment.class.getName(), extra);
            dismiss();
        } else if (LoginManager.getInstance().hasLogin()) {
            ToastUtil.show("您没有发表微帖的权限");
        }
    }

    /**
     * Open the thread publish page.
     *
     * @param v        the clicked view.
     * @param activity the host activity.
     */
    private void openThreadPublish(View v, AccountActivity activity) {
        if (activity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            TrackUtil.track("1_head_post", null);
            new UIHelper.PluginBuilder("100001", 1)
                    .startActivity(v.getContext());
            dismiss();
        } else {
            // This call repeats the one in the first branch, so 1_head_post counts every tap on
            // the tab, including refused ones.
            TrackUtil.track("1_head_post", null);
            if (LoginManager.getInstance().hasLogin()) {
                ToastUtil.show(activity.getResources().getString(R.string.rights_allowpost_false1));
            }
        }
    }

    /**
     * Open the photo upload page.
     *
     * @param activity the host activity.
     */
    private void openPhotoUpload(AccountActivity activity) {
        // Photo upload needs only a passing login check; no posting right is checked here.
        if (activity.checkLogin()) {
            startActivity(new Intent(getActivity(), GalleryUploadActivity.class));
            dismiss();
        }
    }

    /**
     * Open the signing page.
     *
     * @param activity the host activity.
     */
    private void openSignIn(AccountActivity activity) {
        // Both a parsed home config and a login are required. With searchBar null, the tab does
        // nothing, not even a toast.
        if (searchBar != null && activity.checkLogin()) {
            Utils.DispatchAction.toFragment(getView(), NewSignHomeFragment.class.getName(), null);
            dismiss();
        }
    }

    /**
     * Check the scan feature is permitted.
     */
    private void checkScanPermission() {
        // The scanner opens here only when this call returns false. On a grant,
        // onRequestPermissionsResult opens it for request code 1.
        if (!PermissionUtil.checkAndRequestPermission(this, "android.permission.CAMERA", 1)) {
            openScanner();
        }
    }

    /**
     * Open the scanner.
     */
    private void openScanner() {
        TrackUtil.track("1_head_scan", null);
        Bundle extra = new Bundle();
        // The same fullscreen flag is passed as both the flags value and the mask, and noHeader
        // drops the page header.
        extra.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        extra.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new UIHelper.PluginBuilder("800001", 8).noHeader()
                .withExtBundle(extra).startActivity(getContext());
        dismiss();
    }

    private void openFeedback(AccountActivity activity) {
        // Login is checked first, so mBbsUserInfo is read only once it passes. A user without
        // allowpost gets a toast instead of the feedback page.
        if (activity.checkLogin()) {
            if (LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
                FeedbackDetailActivity.startActivity(activity, "621", null);
                dismiss();
            } else {
                ToastUtil.show("您没有发表反馈的权限");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order here is the grid order. Each item is a quarter of the screen width less 36dp,
        // so four fit per row; the first four entries form the top row.
        tabEntries.add(new Pair<String, Integer>("微帖", R.drawable.publish_essay_icon_normal));
        tabEntries.add(new Pair<String, Integer>("摄影作品", R.drawable.publish_new_photo_normal));
        tabEntries.add(new Pair<String, Integer>("提问", R.drawable.publish_new_question_normal));
        tabEntries.add(new Pair<String, Integer>("主题", R.drawable.publish_new_post_normal));
        tabEntries.add(new Pair<String, Integer>("签到", R.drawable.publish_sign_normal));
        tabEntries.add(new Pair<String, Integer>("扫一扫", R.drawable.publish_scan_normal));
        tabEntries.add(new Pair<String, Integer>("BUG反馈", R.drawable.publish_new_feedback));
        // This runs in onCreate, before any view exists, so searchBar is already settled by the
        // time a tab can be clicked.
        loadHomeConfig();
    }

    private void loadHomeConfig() {
        // The inline JSON is the default, used when no pref_home_cfg value is stored.
        String configString = Utils.Preference.getDyStringPref(
                BbsApp.getContext(),
                "pref_home_cfg",
                "{\"sign\":{\"action\":{\"action_type\":\"sign_exe\",\"log_code\":\"1_head_sign\"}}," +
                        "\"editor\":{\"action\":" +
                        "{\"action_type\":\"plugin\"," +
                        "\"id\":\"100001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/1\"," +
                        "\"header\":true,\"log_code\":\"1_head_post\"}}," +
                        "\"search\":{\"name\":\"搜索帖子\"}}");
        try {
            JSONObject jsearch = new JSONObject(configString);
            this.searchBar = new SearchBarEntity(jsearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        UiUtil.setMiuiStatusBarLightMode(dialog.getWindow(), true);
        if (dialog.getWindow().getDecorView() != null) {
            dialog.getWindow().getDecorView().setBackgroundColor(16777215);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed. The decor background
        // and the light status bar are set on the same window above.
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in a field because the touch listener, the click listener and
        // applyProgress all act on it later.
        this.container = (ViewGroup) inflater.inflate(R.layout.publish_activity_layout, container, false);
        iconsContainer = (FlowLayout) this.container.findViewById(R.id.iconsContainer);
        dayText = (TextView) this.container.findViewById(R.id.day);
        monthYearText = (TextView) this.container.findViewById(R.id.year);
        weekdayText = (TextView) this.container.findViewById(R.id.weekly);
        calendarContainer = this.container.findViewById(R.id.calenderContainer);
        closeButton = this.container.findViewById(R.id.ivClose);
        for (int i = 0; i < tabEntries.size(); i++) {
            Pair<String, Integer> entry = tabEntries.get(i);
            LinearLayout icons = createIconItem(entry.first, entry.second);
            int margin = DensityUtil.dip2px(36);
            // Example: on a 1080px-wide display where 36dp is 108px, each item is (1080 - 108) / 4
            // = 243px wide.
            int width = (Device.DISPLAY_WIDTH - margin) / 4;
            FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(width, FlowLayout.LayoutParams.MATCH_PARENT);
            icons.setLayoutParams(flowLayoutParams);
            // Entries from index 4 onward start the second row and get a 30dp top gap; with seven
            // entries, that is the last three.
            if (i > 3) {
                flowLayoutParams.setMargins(0, DensityUtil.dip2px(30), 0, 0);
            }
            // The tag is the title that tabClickListener compares against.
            icons.setTag(entry.first);
            icons.setOnClickListener(tabClickListener);
            iconsContainer.addView(icons);
        }
        // The first touch anywhere on the root starts the fade-out, and returning true consumes
        // the event.
        this.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animateOut();
                // The listener is removed on the first touch, so later touches cannot start
                // another fade-out while this one runs.
                PublishDialogFragment.this.container.setOnTouchListener(null);
                BBSMiStatInterface.recordCountEvent("publish_white", "click");
                return true;
            }
        });
        // Posting defers the fade-in until the view is attached and laid out, so animateAlpha
        // reads a real grid height rather than 0, which would mean no slide.
        iconsContainer.post(new Runnable() {
            @Override
            public void run() {
                animateIn();
            }
        });
        this.container.setBackgroundColor(Color.WHITE);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container.setOnClickListener(PublishDialogDismissListener.create(this));
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // %02d pads single digits; for example, day 5 becomes "05".
        dayText.setText(String.format("%02d", day));
        // The pattern "E" gives the short weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("E");
        weekdayText.setText(format.format(calendar.getTime()));
        format = new SimpleDateFormat("MM/yyyy");
        monthYearText.setText(format.format(calendar.getTime()));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BBSMiStatInterface.recordCountEvent("publish_close", "click");
            }
        });
    }

    private void animateIn() {
        // Fades and slides in from progress 0 to 1 with no end action.
        animateAlpha(0, 1, null);
    }

    private void animateOut() {
        animateAlpha(1, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissal waits until the fade finishes, so the menu stays visible for the whole
                // 400 ms animation.
                PublishDialogFragment.this.dismiss();
            }
        });
    }

    private void animateAlpha(float start, float end, AnimatorListenerAdapter listenerAdapter) {
        // The height is read at the start of each animation, so the slide distance follows the
        // grid's current layout.
        viewHeight = iconsContainer.getHeight();
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from start to end, which is 0 to 1 on the way in and 1
                // to 0 on the way out.
                float alpha = (float) animation.getAnimatedValue();
                applyProgress(alpha);
            }
        });
        if (listenerAdapter != null) {
            animator.addListener(listenerAdapter);
        }
        animator.start();
    }

    private void applyProgress(float value) {
        // Example: at value 0.5, the grid sits half its height below its place, both views are at
        // half alpha, and the close button is rotated -22.5 degrees; at 1, all are back to normal.
        iconsContainer.setTranslationY(viewHeight * (1 - value));
        iconsContainer.setAlpha(value);
        container.setAlpha(value);
        closeButton.setRotation(-45.0f * (1 - value));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private LinearLayout createIconItem(String text, @DrawableRes int drawable) {
        Context context = getContext();
        LinearLayout ll = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.forum_black_text_color));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        // The icon is a square whose side is publish_icon_size in pixels.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.publish_icon_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.app_icon);
        imageView.setLayoutParams(layoutParams);
        // The margins go on the same params object already attached to the image view, so they
        // still apply: 10dp between the icon and its label.
        layoutParams.setMargins(0, 0, 0, Coder.dip2px(10));
        StateDrawable stateDrawable = new StateDrawable(new Drawable[]{getResources().getDrawable(drawable)});
        imageView.setImageDrawable(stateDrawable);
        ll.addView(imageView);
        ll.addView(textView);
        return ll;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the one passed in checkScanPermission; any other code goes to the
        // default handling.
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openScanner();
            else
                ToastUtil.show(getString(R.string.access_permission_failed));

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }


    @Override
    public void dismiss() {
        // Once state is saved, a plain dismiss would commit a transaction after
        // onSaveInstanceState, which the support library rejects with an exception;
        // dismissAllowingStateLoss avoids that.
        if (stateSaved){
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
