/*
 * Renders a forum activity card inside a thread: it inflates its layout asynchronously, then fills
 * the cover, type, address, times, award, users, credit, status and enroll button from the
 * activity data in the row wrap. Because inflation is asynchronous, bind() can arrive before or
 * after the views exist, so the stored wrap and the inflated and binding flags make sure bindData
 * runs once the views are found. For a logged-in user, a server check of the enrollment state can
 * change the button after binding. A tap on the button opens an apply dialog configured from the
 * parsed allowed field, and that dialog reports back through onSuccess or onFailed.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ForumActivityData;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.BbsActivityDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumActivityRow extends RelativeLayout
        implements ForumActivityApplyFragment.IFragDialogDataListener, ForumViewItem {

    /**
     * Activity status codes read from getStatus(): 1 opens enrollment, 2, 4 and 5 all show the
     * ended state, and 3 shows review. Any other value is logged, and the status and button are
     * left blank and disabled.
     */
    private final static int STATUS_ENROLLING = 1;
    private final static int STATUS_ENDED = 2;
    private final static int STATUS_REVIEWING = 3;
    private final static int STATUS_ENDED_ALT = 4;
    private final static int STATUS_ENDED_EXTRA = 5;

    /**
     * Values of the server's "my" field as handled in handleCheckResult: 0 and 1 both show the
     * button as already enrolled and disable it, while 2 and unknown values leave the button as
     * bindData set it.
     */
    private final static int ENROLL_NOT_SIGNED_UP = -1;
    private final static int ENROLL_NONE = 0;
    private final static int ENROLL_SIGNED_UP = 1;
    private final static int ENROLL_OTHER = 2;

    private SimpleDraweeView coverView;
    private TextView typeView;
    private TextView statusView;
    private TextView creditView;
    private TextView addressView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView usersView;
    private TextView guestsView;
    private TextView awardView;
    private Button submitButton;
    /**
     * Set once the async inflation has delivered the views; until then bind() only stores the
     * wrap.
     */
    private boolean inflated;
    private final String tag = getClass().getSimpleName();
    /**
     * The latest wrap passed to bind(). The check-result observer compares it by reference with
     * the wrap it was started for, so it can drop answers for an earlier bind.
     */
    private ForumRowFactory.ForumRowWrap wrap;
    /**
     * Built by setBundleOfActivity from the allowed field and passed to the apply dialog. It keeps
     * its previous value, which is null at first, when the field has fewer than ten entries.
     */
    private BbsActivityDialogFragment.BbsActivityEntity activityEntity;
    /**
     * True once bindData has run; bindViews checks it so that a wrap stored before inflation is
     * bound when the views arrive.
     */
    private boolean binding = false;

    /**
     * Server reply of the enrollment check. Only the "my" field is mapped, as a string that
     * handleCheckResult parses only when it holds digits alone.
     */
    public static class CheckActivityResult {

        @SerializedName("my")
        @Expose
        private String status;

    }

    public ForumActivityRow(Context context) {
        this(context, null);
    }

    public ForumActivityRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumActivityRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(context);
        // AsyncLayoutInflater inflates off the main thread and calls back on the main thread
        // without attaching the view, which is why the callback adds it to this row itself.
        layoutInflater.inflate(R.layout.new_forum_activity_topic, this, this::onInflateFinished);
    }

    final void onInflateFinished(View view, int resid, ViewGroup parent) {
        // parent is this row, passed as the root to inflate, so the inflated layout becomes its
        // child.
        parent.addView(view);
        inflated = true;
        // now the layout is inflated, do binding
        bindViews();
    }

    /**
     * Binds data only if bind() already stored a wrap and no bind has run yet. Without a wrap the
     * data is left to the first bind().
     */
    private void bindViews() {
        // The view fields stay null until this lookup runs, which is why bind() must not call
        // bindData before inflated is true.
        coverView = (SimpleDraweeView) findViewById(R.id.bbs_newsreader_activity_topic_cover);
        typeView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_type);
        statusView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_status);
        creditView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_credit);
        addressView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_address_content);
        startTimeView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_starttime_content);
        endTimeView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_endtime_content);
        usersView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_users_content);
        guestsView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_guests_content);
        awardView = (TextView) findViewById(R.id.bbs_newsreader_activity_topic_award_content);
        submitButton = (Button) findViewById(R.id.bbs_newsreader_activity_topic_submit);
        inflated = true;
        // if not binded, and need bind
        if (!binding && wrap != null) {
            // Binds a wrap that bind() stored while the layout was still inflating.
            bindData(wrap);
        }
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
        // A minimum height of 100dp gives the row a size even before the async layout is added.
        setMinimumHeight(Coder.dip2px(100));
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, 0, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        this.wrap = wrap;
        // should check if inflated already
        if (inflated) {
            // The views already exist, so data is bound right away. Otherwise bindViews picks up
            // the stored wrap after inflation.
            bindData(this.wrap);
        } else {
            // Clearing the flag lets bindViews bind this wrap once inflation completes.
            binding = false;
        }
    }

    private void bindData(ForumRowFactory.ForumRowWrap wrap) {
        // Set first, so that a later bindViews call does not bind the same wrap again.
        binding = true;
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        // wrap.content must carry activity data; a null here would throw on the first getter
        // below.
        ForumActivityData activityData = wrap.content.getActivityData();
        coverView.setImageURI(
                ImageUtil.xmTFSCompressWithQa(
                        activityData.getCover(), Coder.dip2px(100), 70));
        coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

        typeView.setText(activityData.getType());
        addressView.setText(activityData.getAddress());
        startTimeView.setText(activityData.getStarttime());
        endTimeView.setText(activityData.getEndtime());
        awardView.setText(activityData.getSupplies());

        String status;
        String buttonText;
        boolean buttonEnabled;
        switch (activityData.getStatus()) {
            case STATUS_ENROLLING:
                status = "状态：报名中";
                buttonText = "我要报名";
                buttonEnabled = true;
                break;
            case STATUS_ENDED:
            case STATUS_ENDED_ALT:
            case STATUS_ENDED_EXTRA:
                status = "状态：已结束";
                buttonText = "报名已结束";
                buttonEnabled = false;
                break;
            case STATUS_REVIEWING:
                status = "状态：审核中";
                buttonText = "该活动正在审核中";
                buttonEnabled = false;
                break;
            // An unknown status leaves the button disabled with empty text.
            default:
                Log.e(tag, "error status\t" + activityData.getStatus());
                status = "";
                buttonText = "";
                buttonEnabled = false;
        }
        // The login check runs asynchronously. Its result can land after the button text set below
        // and then overwrite it. A result that lands after the row has been rebound is ignored.
        if (LoginManager.getInstance().hasLogin()) {
            UserApi.checkActivity(detailInfo.getThreadId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<BaseResult<CheckActivityResult>>() {
                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(BaseResult<CheckActivityResult> checkResult) {
                                    // wrap is bindData's argument captured by this observer, and
                                    // the field is the row's current wrap. A mismatch means the
                                    // row has since been bound to other data.
                                    if (ForumActivityRow.this.wrap != wrap) {
                                        return;
                                    }
                                    handleCheckResult(checkResult);
                                }

                                public void handleCheckResult(
                                        BaseResult<CheckActivityResult> checkResult) {
                                    // Only code 200 changes the button. Another code, or an
                                    // onError, leaves the label from the status switch.
                                    if (checkResult.code == 200) {
                                        CheckActivityResult result = checkResult.data;
                                        // The digit check keeps Integer.valueOf from throwing on
                                        // text that is not a number. For example "1" becomes 1, so
                                        // the button reads "已报名" and is disabled.
                                        if (TextUtils.isDigitsOnly(result.status)) {
                                            switch (Integer.valueOf(result.status)) {
                                                case ENROLL_NOT_SIGNED_UP:
                                                    submitButton.setText("我要报名");
                                                    break;
                                                case ENROLL_NONE:
                                                case ENROLL_SIGNED_UP:
                                                    submitButton.setText("已报名");
                                                    submitButton.setEnabled(false);
                                                    break;
                                                case ENROLL_OTHER:
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            });
        }
        usersView.setText(activityData.getUsers());
        // For example, a credit of "20" is shown as "消耗：20".
        creditView.setText(String.format("消耗：%s", activityData.getCredit()));
        submitButton.setText(buttonText);
        submitButton.setEnabled(buttonEnabled);
        // Each tap goes through onSubmitClick to showApplyDialog.
        submitButton.setOnClickListener(this::onSubmitClick);
        statusView.setText(status);

        SpannableString myText = new SpannableString("查看通过名单");
        // One clickable span covers the whole text. The override of updateDrawState sets only the
        // link color and does not call super, so the default underline is not applied.
        myText.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ToastUtil.show("加班啊");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.forum_link_text_color));
                    }
                },
                0,
                myText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan.
        guestsView.setMovementMethod(LinkMovementMethod.getInstance());
        guestsView.setText(myText);

        // The allowed field is parsed again on every bind, replacing the entity when it has enough
        // entries.
        setBundleOfActivity(activityData.getAllowed());
    }

    private void onSubmitClick(View view) {
        showApplyDialog();
    }

    private void setBundleOfActivity(String allowed) {
        // For example, "0,1,1,0,0,1,0,1,0,0" gives realname, mobile, qq and gender true, and
        // wechat, idcard and shirt false. Entries 0 and 6 are never read.
        String[] allows = allowed.split(",");
        // With fewer than ten entries activityEntity is not touched. A non-numeric entry makes
        // Integer.parseInt throw NumberFormatException.
        if (allows.length >= 10) {
            boolean realname = Integer.parseInt(allows[1]) == 1;
            boolean mobile = Integer.parseInt(allows[2]) == 1;
            boolean gender = Integer.parseInt(allows[7]) == 1;
            boolean qq = Integer.parseInt(allows[5]) == 1;
            boolean wechat = Integer.parseInt(allows[4]) == 1;
            // idcard is true when either entry 3 or entry 8 is 1.
            boolean idcard =
                    Integer.parseInt(allows[3]) == 1 || Integer.parseInt(allows[8]) == 1;
            boolean shirt = Integer.parseInt(allows[9]) == 1;
            // The sixth and eighth constructor arguments are always passed as true.
            activityEntity =
                    new BbsActivityDialogFragment.BbsActivityEntity(
                            realname, mobile, gender, qq, wechat, true, idcard, true, shirt);
        }
    }

    private void showApplyDialog() {
        // The host context must be an AccountActivity; any other host throws ClassCastException
        // here.
        AccountActivity context = (AccountActivity) getContext();
        String tid = wrap.detailInfo.getThreadId();
        // Nothing is shown when checkLogin returns false.
        if (context.checkLogin()) {
            // The thread's author gets a toast instead of the apply dialog.
            if (TextUtils.equals(wrap.detailInfo.getAuthorid(), LoginManager.getInstance().getUserId())) {
                ToastUtil.show("您是活动发起人^_^");
            } else {
                // The thread id must be numeric, or Integer.parseInt throws. activityEntity may be
                // null if no bind has parsed an allowed field with ten or more entries.
                ForumActivityApplyFragment fragment =
                        (new ForumActivityApplyFragment.BbsActivityDialogFragmentBuilder())
                                .setExtraInfo(activityEntity)
                                .setTid(Integer.parseInt(tid))
                                .create();
                fragment.setStyle(0, R.style.CustomDialog);
                fragment.show(context.getSupportFragmentManager(), "BbsActivitySubmitDialog");
                // Registers this row, so the dialog's result comes back through onSuccess or
                // onFailed.
                fragment.setFragDialogDataListener(this);
            }
        }
    }

    @Override
    public void onSuccess() {
        // After a successful application the button shows the enrolled label and stops taking
        // taps. onFailed leaves the button as it is.
        submitButton.setText("已报名");
        submitButton.setEnabled(false);
    }

    @Override
    public void onFailed() {}
}
