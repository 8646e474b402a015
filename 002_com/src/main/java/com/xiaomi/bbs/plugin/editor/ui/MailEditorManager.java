/*
 * Connects a rich-text MailEditor to a bottom toolbar. The camera and gallery buttons hand image
 * picking to ImagePicker with the owning fragment. The color button toggles a ColorImagePanel
 * inside the bottom bar, and the bold button toggles bold on the editor. init must be called with
 * the root view before other view-touching methods, because it finds the toolbar views, registers
 * this object as the editor's notifier and focus listener, and creates the panel and the
 * cached-view list. Style setters build a Style through StyleBuilder and pass it to the editor,
 * while the clear methods call clearStyle with the matching type. Editor focus shows or hides the
 * bottom bar.
 */
package com.xiaomi.bbs.plugin.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;
import com.xiaomi.bbs.plugin.editor.R;
import com.xiaomi.bbs.plugin.editor.util.ImagePicker;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.plugin.editor.widget.ColorImagePanel;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

public class MailEditorManager implements View.OnClickListener, View.OnFocusChangeListener {
    private MailEditor mMailEditor;

    /**
     * The fragment is kept so that image picks started from the toolbar report their result to it.
     */
    public MailEditorManager(MailEditor content, Fragment fragment) {
        this.mMailEditor = content;
        this.mFragment = fragment;
    }

    /**
     * 初始化主要ViewGroup
     */
    public void init(View view) {
        mRootView = view;

        mCameraView = view.findViewById(R.id.compose_toolsbar_media_camera);
        mCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment lets it receive the picked image; the constant only selects
                // the source.
                ImagePicker.pickImage(mFragment, ImagePicker.FROM_CAMERA);
            }
        });
        mPictrueView = view.findViewById(R.id.compose_toolsbar_media_picture);
        mPictrueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(mFragment, ImagePicker.FROM_GALLERY);
            }
        });

        mColorView = (ImageView) view.findViewById(R.id.compose_toolsbar_media_color);
        // The initial swatch is a black circle of 7dp, padded 7dp on each side.
        mColorView.setImageBitmap(ImageUtil.drawCirclePoint("#ff000000", Coder.dip2px(7.0f)));
        mColorView.setPadding(Coder.dip2px(7), Coder.dip2px(7), Coder.dip2px(7), Coder.dip2px(7));
        mColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果已经显示则隐藏
                if (mColorView.isSelected()) {
                    // clearCachedViews removes every listed view from the bar but does not empty
                    // the list.
                    clearCachedViews();

                    mColorView.setSelected(false);
                } else {
                    clearCachedViews();
                    mColorView.setSelected(true);
                    // The panel is inserted at index 1 of the bottom bar and recorded in
                    // cachedViewList, so clearCachedViews can take it out again.
                    mBottomView.addView(mColorImagePanel, 1);
                    cachedViewList.add(mColorImagePanel);
                }
            }
        });

        mBoldView = (TextView) view.findViewById(R.id.compose_toolsbar_media_bold);
        mBoldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseBoldStyle();
            }
        });
        // The listeners above read mBottomView only when clicked, so assigning it after they are
        // created still works.
        mBottomView = (LinearLayout) view.findViewById(R.id.editor_bottom);

        mMailEditor.registerNotifierListener(this);
        mMailEditor.setOnFocusChangeListener(this);

        cachedViewList = new ArrayList<>();
        // Created last, once the root view is set, because it needs the root view's context.
        mColorImagePanel = new ColorImagePanel(mRootView.getContext(), this);
    }

    /**
     * isBold starts false, so the first tap applies bold and draws the button label bold. The flag
     * is flipped only after the style change.
     */
    private void reverseBoldStyle() {
        if (isBold) {
            clearFontBold();
            mBoldView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        } else {
            setFontBold();
            mBoldView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        }
        isBold = !isBold;
    }

    /**
     * Returns early before init (null list) or when nothing was added.
     */
    public void clearCachedViews() {
        if (cachedViewList == null || cachedViewList.isEmpty()) {
            return;
        }
        // Logs the list size, which counts every view added so far, since the list is never
        // emptied.
        LogUtil.d(MailEditorManager.class.getSimpleName(), "cachedViewList.size():" + cachedViewList.size());
        for (View view : cachedViewList) {
            mBottomView.removeView(view);
        }
    }

    public ImageView getColorView() {
        return mColorView;
    }

    public void setBulletNum() {
        setPanelVisible(PanelType.None, false);
        // Applies paragraph numbering. setPanelVisible ignores its arguments here and only
        // requests a relayout.
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.P_NUMBERING).create());
    }

    public void setBullet() {
        setPanelVisible(PanelType.None, false);
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.P_BULLET).create());
    }


    public void setFontSize(int fontSizeIndex) {
        setPanelVisible(PanelType.None, false);
        // The index is passed unchanged as the style's main argument; the editor decides how it
        // maps to a size.
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_SIZE).setMainArgument(fontSizeIndex).create());
    }

    public void setFontClolr(int indexColor) {
        setPanelVisible(PanelType.None, false);
        // Passes the color index unchanged as the main argument, as setFontSize does.
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_COLOR).setMainArgument(indexColor).create());

    }

    public void setFontBold() {
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_BOLD).create());
    }

    public void setFontUnderline() {
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_UNDERLINE).create());
    }

    public void setFontItalic() {
        mMailEditor.setStyle(new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_ITALIC).create());
    }

    public void clearFontBold() {
        mMailEditor.clearStyle(IStyleable.StyleType.FONT_BOLD);
    }

    public void clearFontUnderline() {
        mMailEditor.clearStyle(IStyleable.StyleType.FONT_UNDERLINE);
    }

    public void clearFontItalic() {
        mMailEditor.clearStyle(IStyleable.StyleType.FONT_ITALIC);
    }

    public void clearFontColor() {
        mMailEditor.clearStyle(IStyleable.StyleType.FONT_COLOR);
    }

    public void clearFontSize() {
        mMailEditor.clearStyle(IStyleable.StyleType.FONT_SIZE);
    }

    public void clearBullet() {
        mMailEditor.clearStyle(IStyleable.StyleType.P_BULLET);
        setPanelVisible(PanelType.None, false);

    }

    public void clearBulletNum() {
        mMailEditor.clearStyle(IStyleable.StyleType.P_NUMBERING);
        setPanelVisible(PanelType.None, false);
    }

    /**
     * Left empty, so clicks routed to this listener have no effect.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The bottom toolbar is shown only while the editor has focus.
        setVisible(hasFocus);
    }

    /**
     * Both arguments are unused; the call only asks the root view to lay out again.
     */
    public void setPanelVisible(PanelType pType, boolean isVisible) {
        mRootView.requestLayout();
    }

    public void setComposePaddingBottom(int bottomPadding) {

    }

    private View getComposeView(Context context) {
        return null;
    }

    /**
     * Returns null for any context that is not itself an Activity.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private void changeSelectedColorImage(int color) {


    }

    private void changeSelectedBulletsImage(int imgResource) {

    }

    /**
     * Only None is passed within this class.
     */
    public enum PanelType {
        FontSize,
        FontColor,
        Bullets,
        Media,
        None;
    }

    /**
     * Disabling also clears the selected state, so no button stays highlighted while unusable.
     */
    private void setEnable(boolean b) {
        if (b) {
            setAllButtonEnable(true);
        } else {
            clearSelectedButtons();
            setAllButtonEnable(false);
        }
    }

    /**
     * Hiding clears the selected buttons first. The padding call receives 1 or 0, but its body is
     * empty.
     */
    private void setVisible(boolean visible) {
        if (!visible) {
            clearSelectedButtons();
        }

        mBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        setComposePaddingBottom(visible ? 1 : 0);
    }

    /**
     * Both loops below do nothing while mAllToolButtons is null.
     */
    private void setAllButtonEnable(boolean enabled) {
        if (mAllToolButtons != null) {
            int len = mAllToolButtons.length;
            for (int i = 0; i < len; i++) {
                mAllToolButtons[i].setEnabled(enabled);
            }
        }
    }

    private void clearSelectedButtons() {
        if (mAllToolButtons != null) {
            int len = mAllToolButtons.length;
            for (int i = 0; i < len; i++) {
                mAllToolButtons[i].setSelected(false);
            }
        }
    }

    /**
     * Holds views added to the bottom bar on demand, so they can be removed together by
     * clearCachedViews.
     */
    private ArrayList<View> cachedViewList;
    private View mRootView;
    private Fragment mFragment;
    private LinearLayout mBottomView;
    private View[] mAllToolButtons;

    private View mBulletView;
    private View mBulletNumView;
    private View mFontSizeView;
    private View mCameraView;
    private View mPictrueView;
    private ColorImagePanel mColorImagePanel;
    // 字体颜色
    private ImageView mColorView;
    private TextView mBoldView;
    private View mUnderlineView;
    private View mItalicView;
    /**
     * Tracks the bold toggle and decides whether the next tap applies or clears FONT_BOLD.
     */
    private boolean isBold;
}
