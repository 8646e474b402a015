/*
 * Bottom-anchored dialog that shows a thread's share targets and management actions as two
 * horizontally scrolling rows of icon buttons. Callers pass state through setData or setEssayData,
 * which store it and then build the rows with populateShareViews. The top row runs each
 * ShareEntry's own onClick, while the lower row routes through the dialog's onClick. Each
 * lower-row button carries its drawable resource id as its view tag, and onClick switches on that
 * tag to call the matching action on the hosting ForumViewerActivity. Every button ends by
 * dismissing the dialog.
 */
package com.xiaomi.bbs.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.share.shareplatforms.ShareEntry;
import com.xiaomi.bbs.share.shareplatforms.ShareEssayEntry;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.RightsManager;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.StateDrawable;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Host the dialog was created with; the favor, report, delete, sticky and digest actions cast
     * it to ForumViewerActivity, so they throw ClassCastException for any other kind of Context.
     */
    private Context context;
    private String threadId;
    /**
     * Container from the content layout that receives the built rows; it is looked up again on
     * each populateShareViews call.
     */
    private LinearLayout entryContainer;
    /**
     * Collected, digested and sticky only choose their toggle's label, e.g. collected true shows
     * "取消收藏" instead of "收藏".
     */
    private boolean collected;
    private boolean digested;
    private boolean sticky;
    /**
     * Selects the forum-thread layout: copy-link, digest and sticky buttons and the hideable lower
     * row depend on it.
     */
    private boolean isForumThread;
    private boolean showReport;
    private String shareTag;
    private String shareText;
    private String shareSource;
    private Bitmap shareImage;
    private String shareSubtitle;
    private String shareLink;
    /**
     * Compared with the logged-in user's id to decide whether the report and delete buttons
     * appear.
     */
    private String authorId;
    private boolean enabled = true;
    /**
     * Hides the divider and lower row only when isForumThread is also true; for other threads that
     * row is always shown.
     */
    private boolean manageHidden = false;

    /**
     * Source of the top row; null elements are skipped when the row is built.
     */
    private List<ShareEntry> shareEntries;
    private BbsThreadDetailInfo threadInfo;

    private String shareDescription;

    public ShareDialog(@NonNull Context context) {
        // Content view and window are set up here, so findViewById already finds the layout's
        // views when setData or setEssayData builds the rows.
        super(context, R.style.CustomDialog);
        initWindow(context);
    }

    private void initWindow(Context c) {
        context = c;
        setContentView(R.layout.content_share_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window win = getWindow();
        // Copies the current attributes so only width, height and gravity change, giving a
        // full-width sheet pinned to the bottom of the screen.
        lp.copyFrom(win.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);

        win.setWindowAnimations(R.style.mDialogAnim);
    }


    /**
     * Stores the thread state, then builds both rows at once from the new values.
     */
    public void setData(String threadId, boolean collected, boolean digested, boolean sticky, String authorId, String shareDescription, boolean manageHidden, boolean isForumThread, List<ShareEntry> list) {
        this.collected = collected;
        this.digested = digested;
        this.sticky = sticky;
        this.threadId = threadId;
        this.authorId = authorId;
        this.shareDescription = shareDescription;
        this.manageHidden = manageHidden;
        this.isForumThread = isForumThread;
        shareEntries = list;
        populateShareViews();
    }

    /**
     * Essay variant: digested, sticky, isForumThread and manageHidden keep their earlier values
     * (false on a new dialog), so the lower row shows collect, report when someone else is the
     * author, and delete for the author or a user with delete rights.
     */
    public void setEssayData(String threadId, boolean collected, String authorId, boolean enabled) {
        this.collected = collected;
        this.threadId = threadId;
        this.authorId = authorId;
        this.enabled = enabled;
        // The top row is replaced by a single essay entry whose last two arguments are empty
        // strings.
        shareEntries = new ArrayList<>();
        shareEntries.add(new ShareEssayEntry("微贴", ContextCompat.getDrawable(BbsApp.getContext(), R.drawable.publish_essay_icon_bold), "", ""));
        populateShareViews();
    }


    private void populateShareViews() {
        entryContainer = (LinearLayout) findViewById(R.id.share_entry_container);
        // The cancel button only closes the dialog.
        findViewById(R.id.cancel).setOnClickListener(DismissOnClickListener.create(this));

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // Right margin, 25dp, placed after every item in both rows.
        int itemHorizontalSpace = DensityUtil.dip2px(25);
        LinearLayout topScrollParent = createScrollRow(mainContainer);
        // Index i counts skipped null entries too, so the leading margin from addShareItem goes
        // only to position 0; if that entry is null no item in the row gets it.
        for (int i = 0; i < shareEntries.size(); i++) {
            final ShareEntry entry = shareEntries.get(i);
            if (entry == null) {
                continue;
            }
            addShareItem(topScrollParent, itemHorizontalSpace, i, entry.getLabel().toString(), entry.getIconRes()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the entry's own share action with the host context, then closes the
                    // dialog.
                    entry.onClick(context);
                    dismiss();
                }
            });
        }

        // Lower-row buttons in display order: copy link, collect toggle, report, digest and sticky
        // toggles, delete; which ones appear depends on thread type, the current user and their
        // rights.
        List<ShareItem> list = new ArrayList<>();
        if (isForumThread) {
            list.add(new ShareItem(R.drawable.forum_share_link, "复制链接"));
        }
        list.add(new ShareItem(R.drawable.forum_share_collection, collected ? "取消收藏" : "收藏"));
        // Report appears only when the logged-in user is not the author; TextUtils.equals treats
        // two nulls as equal, so a null author id with no logged-in user id also hides it.
        if (!TextUtils.equals(authorId, LoginManager.getInstance().getUserId())) {
            list.add(new ShareItem(R.drawable.forum_share_report, "举报"));
        }
        if (isForumThread) {
            LoginManager manager = LoginManager.getInstance();
            // Digest and sticky toggles need the digest-and-sticky right; they never appear for
            // non-forum threads.
            if (RightsManager.digestAndStickyRight()) {
                list.add(new ShareItem(R.drawable.forum_share_digest, digested ? "取消加精" : "加精"));
                list.add(new ShareItem(R.drawable.forum_share_sticky, sticky ? "取消置顶" : "置顶"));
            }
            // In both branches delete appears for the author or for anyone with the delete-content
            // right.
            if (TextUtils.equals(manager.getUserId(), authorId) || RightsManager.deleteContentRight()) {
                list.add(new ShareItem(R.drawable.forum_share_delete, "删除"));
            }
        } else if (TextUtils.equals(LoginManager.getInstance().getUserId(), authorId) || RightsManager.deleteContentRight()) {
            list.add(new ShareItem(R.drawable.forum_share_delete, "删除"));
        }

        // 分割线和管理操作行
        if (isForumThread && !manageHidden || !isForumThread) {
            mainContainer.addView(createDivider());
            LinearLayout downScrollParent = createScrollRow(mainContainer);
            for (int i = 0; i < list.size(); i++) {
                // The dialog itself handles these clicks; the tag set in createIconView tells
                // onClick which action was pressed.
                addShareItem(downScrollParent, itemHorizontalSpace, i, list.get(i).label, list.get(i).iconRes).setOnClickListener(this);
            }
        }

        // The whole block is appended without clearing the container, so each further call stacks
        // another copy of both rows.
        entryContainer.addView(mainContainer);
    }

    /**
     * Wraps a horizontal LinearLayout in a scroll view with no scrollbar, attaches it to the main
     * container and returns the inner layout that items go into.
     */
    private LinearLayout createScrollRow(LinearLayout mainContainer) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout scrollLayout = new LinearLayout(context);
        scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(scrollLayout);
        mainContainer.addView(scrollView);
        return scrollLayout;
    }

    private View addShareItem(LinearLayout parent, int itemHorizontalSpace, int index, CharSequence title, int icon) {
        // Each item is 100dp tall; its width follows its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Coder.dip2px(100));
        // Only index 0 gets a left margin, e.g. items 0, 1, 2 get left margins padding_medium, 0,
        // 0, and each gets itemHorizontalSpace on its right.
        int left = index == 0 ? context.getResources().getDimensionPixelSize(R.dimen.padding_medium) : 0;
        layoutParams.setMargins(left, 0, itemHorizontalSpace, 0);
        // title must be a String at runtime, because it is cast before use.
        View entry = createIconView((String) title, icon);
        parent.addView(entry, layoutParams);
        return entry;
    }

    /**
     * Full-width 2dp dotted line between the two rows; the software layer makes this view draw
     * outside hardware acceleration.
     */
    private View createDivider() {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Coder.dip2px(2));
        View divider = new View(context);
        divider.setBackgroundResource(R.drawable.list_item_dotted_line_inset);
        divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        divider.setLayoutParams(parms);
        return divider;
    }

    /**
     * Inflates one icon-plus-label button; with an empty title or icon 0 it stays in the layout as
     * an invisible, untagged placeholder that still takes up space.
     */
    private View createIconView(String title, int icon) {
        View view = View.inflate(context, R.layout.forum_share_icon_view, null);
        if (TextUtils.isEmpty(title) || icon == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {

            ((TextView) view.findViewById(com.xiaomi.passport.R.id.title)).setText(title);
            Drawable drawable = context.getResources().getDrawable(icon);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(new StateDrawable(new Drawable[]{drawable}));
            // The tag holds the icon resource id, which onClick uses as the action key, so each
            // lower-row icon must map to exactly one action.
            view.setTag(icon);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        switch (tag) {
            case R.drawable.forum_share_link:
                copyLinkToClipboard(threadId);
                break;
            case R.drawable.forum_share_collection:
                favorThread();
                break;
            case R.drawable.forum_share_delete:
                deleteThread();
                break;
            case R.drawable.forum_share_digest:
                digestThread();
                break;
            case R.drawable.forum_share_sticky:
                stickThread();
                break;
            case R.drawable.forum_share_report:
                reportThread();
                break;
            default:
                break;
        }
        dismiss();
    }


    private void copyLinkToClipboard(String threadId) {
        // The toast is shown before the clip is actually set.
        ToastUtil.show("已复制到剪切板");
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // threadId fills the %s of the link template, and the resulting string serves as both the
        // clip's label and its text.
        String shareUrl = String.format("http://bbs.forum.example/t-%s", threadId);
        ClipData mClipData = ClipData.newPlainText(shareUrl, shareUrl);
        cmb.setPrimaryClip(mClipData);
        dismiss();
    }


    private void favorThread() {
        // The collect toggle runs in the activity only when a network connection exists; otherwise
        // a network-error toast is shown and nothing else happens.
        ForumViewerActivity forumViewerActivity = (ForumViewerActivity) context;
        if (Utils.Network.isNetWorkConnected(context)) {
            forumViewerActivity.doFavorOp();
        } else {
            ToastUtil.show(R.string.network_error);
        }
        dismiss();
    }

    /**
     * 举报
     */
    private void reportThread() {
        ForumViewerActivity forumViewerActivity = (ForumViewerActivity) context;
        forumViewerActivity.doReportOp();
        dismiss();
    }


    /**
     * 删帖
     */
    private void deleteThread() {
        // The dialog closes before the activity is told to delete, whereas the other actions close
        // it afterwards.
        dismiss();
        ((ForumViewerActivity) context).onDeleteThread();
    }

    private void stickThread() {
        ForumViewerActivity forumViewerActivity = (ForumViewerActivity) context;
        // Toggling is left to the activity; the dialog only picked the label from the sticky flag.
        forumViewerActivity.doStickOp();
        dismiss();
    }

    private void digestThread() {
        ForumViewerActivity forumViewerActivity = (ForumViewerActivity) context;
        // As with sticky, the activity toggles; the digested flag only chose the label.
        forumViewerActivity.doDigestOp();
        dismiss();
    }

    /**
     * Label-and-icon pair for one lower-row button; the icon id also becomes the action key in
     * onClick.
     */
    private class ShareItem {
        String label;
        @DrawableRes int iconRes;

        /**
         * Leaves label null and iconRes 0, which createIconView would render as an invisible
         * placeholder.
         */
        ShareItem() {
        }

        ShareItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

}
