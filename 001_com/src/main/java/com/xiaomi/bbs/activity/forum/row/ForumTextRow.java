/*
 * Displays a block of thread text that the user can copy: a long press highlights the text and
 * pops up a small copy menu near the finger. The constructor creates the text view in code.
 * initLayout applies bold if requested, and bind sets the text and an optional colour and installs
 * a fresh gesture detector. The copy button puts the whole text on the clipboard, shows a toast
 * and dismisses the popup, and the dismissal clears the highlight. The attachedToWindow flag, kept
 * by the window callbacks, stops the popup from being shown for a row that is not in a window.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ToastUtil;

public class ForumTextRow extends RelativeLayout implements ForumViewItem {
    TextView textView;
    /**
     * Set by the attach callback and cleared by the detach callback; the popup is shown only while
     * it is true.
     */
    private volatile boolean attachedToWindow;
    /**
     * Background applied to the text during a long press; dismissal resets it to 0, which is fully
     * transparent.
     */
    private int highlightColor = 0xffe5e5e5;
    /**
     * Read only in initLayout, so it must be set before initLayout to take effect, and a later
     * false does not remove bold already applied.
     */
    private boolean bold;

    public ForumTextRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ForumTextRow(Context context) {
        this(context, null);
    }

    /**
     * Goes through the two-argument constructor, so bold is assigned after initViews and applied
     * later by initLayout.
     */
    public ForumTextRow(Context context, boolean bold) {
        this(context, null);
        this.bold = bold;
    }

    public ForumTextRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.default_forum_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Adds 10 dp, converted to pixels, between lines, with a multiplier of 1.0.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1.0F);
        addView(textView);
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding40px);
        int quarterPadding = padding / 4;
        setPadding(padding, paddingTop, padding, paddingTop);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }

    /**
     * Accepts only a "#RRGGBB" string of exactly seven characters; forms such as "#RGB" or
     * "#AARRGGBB" are ignored and the current colour stays.
     */
    private void setTextColor(String attrs) {
        if (!TextUtils.isEmpty(attrs) && attrs.startsWith("#") && attrs.length() == 7) {
            textView.setTextColor(Color.parseColor(attrs));
        }
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        final ThreadContent content = wrap.content;

        // With null content, the text and colour from a previous bind stay in place.
        if (content != null) {
            textView.setText(content.getTxt());
            setTextColor(content.getAttr());
        }

        // onDown returns true so the detector keeps receiving the rest of the gesture and can
        // report the long press.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showPopup(e.getRawX(), e.getRawY());
                textView.setBackgroundColor(highlightColor);
            }
        });

        // The listener returns the detector's result, so a consumed touch skips the text view's
        // own touch handling.
        textView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    private PopupWindow showPopup(float rawX, float rawY) {
        return buildPopup(rawX, rawY, false);
    }

    /**
     * Builds a 70 by 43 dp popup with a transparent background around the copy button. It is
     * focusable so it takes input while shown. When the flag is true the popup is only returned,
     * not shown; showPopup always passes false.
     */
    private PopupWindow buildPopup(float rawX, float rawY, boolean highlightAfterUnlock) {
        Context context = getContext();
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setHeight(Coder.dip2px(43));
        popupWindow.setWidth(Coder.dip2px(70));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = View.inflate(context, R.layout.forum_text_pop_layout, null);
        final View copy = content.findViewById(R.id.copy);
        copy.setOnClickListener(v -> copyToClipboard(popupWindow, textView.getText().toString()));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(content);
        popupWindow.setOnDismissListener(() -> textView.setBackgroundColor(0));
        if (!highlightAfterUnlock) {
            if (attachedToWindow) {
                // Placed up and to the left of the touch: a press at raw (500, 800) puts the
                // popup's corner at 500 minus 68 dp and 800 minus 53 dp, both in pixels, so the
                // menu sits above the finger.
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) rawX - Coder.dip2px(68), (int) (rawY - Coder.dip2px(53)));
            }
        }
        return popupWindow;
    }

    /**
     * Uses the text itself as the clip label. The toast comes first, then the dismissal, which
     * clears the highlight through the dismiss listener.
     */
    void copyToClipboard(PopupWindow popupWindow, String s) {
        ToastUtil.show("已复制到剪切板");
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(s, s);
        clipboardManager.setPrimaryClip(clipData);
        popupWindow.dismiss();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }
}
