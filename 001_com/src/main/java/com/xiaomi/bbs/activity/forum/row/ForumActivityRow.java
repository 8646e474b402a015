/*
 * Renders a forum thread's event card. The card shows the cover, type, place, times, cost,
 * supplies and a status line, plus an enrollment button whose label and enabled state come from
 * the event's status code and whether the user already enrolled. The layout is inflated
 * asynchronously, so bind stores the row data and bindViews binds it once the views exist,
 * whichever of the two happens last. Pressing the button runs enroll, which checks the end time,
 * login, authorship and network, then fetches the user's experience. It opens an apply dialog when
 * that experience exceeds the digits of the credit cost, or when the cost has no digits. The
 * dialog reports back through onSuccess and onOvertime, which update the button in place.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.forum.ForumActivityApplyFragment;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ForumActivityData;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.BbsActivityDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ForumActivityRow extends RelativeLayout implements ForumActivityApplyFragment.IFragDialogDataListener, ForumViewItem {
    private final static int ENROLLING_STATUS_CODE = 1;
    private final static int ENDED_STATUS_CODE = 2;

    /**
     * Status codes read from the event data; only STATUS_ENROLLING can leave the enrollment button
     * clickable, and then only if the user has not enrolled yet.
     */
    private static final int STATUS_ENROLLING = 1; // 报名中
    private static final int STATUS_ENDED = 2; // 已结束
    private static final int STATUS_REVIEWING = 3; // 审核中
    /**
     * Codes 4 and 5 show the same ended status and enrollment-closed label; enroll and onOvertime
     * write code 4 locally once the end time has passed.
     */
    private static final int STATUS_ENDED_FULL = 4;
    private static final int STATUS_ENDED_LATE = 5;
    private static final int STATUS_REJECTED = 6; // 审核未通过
    private static final int STATUS_UNKNOWN = -1;
    private static final int STATUS_NONE = 0;

    private SimpleDraweeView coverImage; // 封面
    private TextView typeView; // type
    private TextView statusView; // 活动状态
    private TextView unusedTextView;
    private TextView addressView; // address
    private TextView startTimeView; // starttime
    private TextView endTimeView; // endtime
    private TextView usersView;
    private TextView guestsView;
    private TextView costView;
    private TextView awardView;
    private Button   submitButton; // 报名按钮

    private final String tag = getClass().getSimpleName();

    /* 数据绑定状态 */
    private boolean dataBound = false;

    /**
     * Holds the context passed to the constructor, used for the asynchronous inflation and for the
     * network check in enroll.
     */
    private Context appContext;

    /**
     * Last data handed to bind; kept so bindViews can bind it after inflation, and so enroll and
     * the dialog callbacks can read the event.
     */
    private ForumRowFactory.ForumRowWrap rowWrap;

    public ForumActivityRow(Context context) {
        this(context, null);
    }

    public ForumActivityRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumActivityRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        appContext = context;
        inflateLayout(appContext);
    }

    /**
     * AsyncLayoutInflater builds the layout off the UI thread and runs the callback on it; views
     * are attached and looked up only there, so every view field stays null until then.
     */
    private void inflateLayout(Context context) {
        new AsyncLayoutInflater(context).inflate(R.layout.new_forum_activity_topic, this,
                (view, resid, parent) -> {
                    parent.addView(view);
                    inflated = true;
                    bindViews();
                });
    }

    /**
     * Set once the views are attached; bind binds immediately only when this is true, otherwise
     * binding waits for bindViews.
     */
    boolean inflated;
    final void bindViews() {
        coverImage  = (SimpleDraweeView) findViewById(R.id.bbs_newsreader_activity_topic_cover);
        typeView    = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_type_content);
        statusView  = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_status);
        addressView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_address_content);
        startTimeView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_starttime_content);
        endTimeView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_endtime_content);
        costView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_cost_content);
        usersView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_users_content);
        guestsView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_guests_content);
        awardView = (TextView)findViewById(R.id.bbs_newsreader_activity_topic_award_content);
        submitButton = (Button)findViewById(R.id.bbs_newsreader_activity_topic_submit);

        inflated = true;
        // Catches up on data that bind received while inflated was still false.
        if (!dataBound && rowWrap != null) {
            bindData(rowWrap);
        }
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap rowWrap) {
        // Keeps the row at least 100dp tall, with no top padding and the default forum padding on
        // the other sides.
        setMinimumHeight(Coder.dip2px(100));
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, 0, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap rowWrap) {
        this.rowWrap = rowWrap;
        // Before inflation, only stores the data and clears dataBound so bindViews binds it later.
        if (inflated) bindData(this.rowWrap);
        else dataBound = false;
    }

    /**
     * Precondition: inflated is true and data.content carries activity data, since every view is
     * written without checks.
     */
    private void bindData(ForumRowFactory.ForumRowWrap data) {
        dataBound = true;

        BbsThreadDetailInfo detailInfo = data.detailInfo;
        final ForumActivityData activityData = data.content.getActivityData();

        int coverUnitSize = Coder.dip2px(100);
        // Requests the cover through ImageUtil at the 100dp box size in pixels, then stretches it
        // with FIT_XY to fill the view regardless of aspect ratio.
        coverImage.setImageURI(ImageUtil.xmTFSCompressWithQa(activityData.getCover(), coverUnitSize, 70));
        coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        typeView.setText(activityData.getType());
        addressView.setText(activityData.getAddress());
        startTimeView.setText(activityData.getStarttime());
        endTimeView.setText(activityData.getEndtime());
        awardView.setText(activityData.getSupplies());
        costView.setText(activityData.getCost());

        String status = "";
        String submitContent = "";
        boolean clickable = false;
        // Maps the status code to a status line and a button label; for example, code 3 gives the
        // reviewing status and a waiting-for-admin label, with the button disabled.
        switch (activityData.getStatus()) {
            case STATUS_ENROLLING:
                status = "状态：报名中";
                // The label appends the credit cost verbatim in parentheses, so a credit of "10"
                // ends with 10 inside the parentheses.
                submitContent = "我要报名" + String.format("(消耗：%s)", activityData.getCredit());
                clickable = true;
                break;
            case STATUS_ENDED:
                status = "状态：已结束";
                submitContent = "活动已结束";
                break;
            case STATUS_REVIEWING:
                status = "状态：审核中";
                submitContent = "等待管理员审核";
                break;
            case STATUS_ENDED_FULL:
                status = "状态：已结束";
                submitContent = "报名已结束";
                break;
            case STATUS_ENDED_LATE:
                status = "状态：已结束";
                submitContent = "报名已结束";
                break;
            case STATUS_REJECTED:
                status = "状态：已结束";
                submitContent = "审核未通过";
                break;
            case STATUS_NONE:
            // Code 0 and any unlisted code only log; the status line and button label become empty
            // and the button is disabled.
            default:
                Log.e(tag, "error status\t" + activityData.getStatus());
        }

        // When the user already enrolled, the enrolled label is applied by the setText(submitContent)
        // below and the button stays disabled.
        if (activityData.getMy()) {
            submitContent = "已报名";
            submitButton.setEnabled(false);
            clickable = false;
        } else {
            submitButton.setText("我要报名");
        }
        usersView.setText(activityData.getUsers());
        submitButton.setText(submitContent);
        // Applies the label and enabled state chosen above; the listener is set on every bind but
        // fires only while the button is enabled.
        submitButton.setEnabled(clickable);
        submitButton.setOnClickListener(v -> enroll());

        statusView.setText(status);

        // A fixed link text with the whole span clickable; LinkMovementMethod must be set on
        // guestsView or the span receives no clicks.
        SpannableString attendRecord = new SpannableString("查看通过名单");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ToastUtil.show("加班啊");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super drops ClickableSpan's default underline and link colour, so
                // only this colour is applied.
                ds.setColor(getResources().getColor(R.color.forum_link_text_color));
            }
        };
        attendRecord.setSpan(clickableSpan, 0, attendRecord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        guestsView.setMovementMethod(LinkMovementMethod.getInstance());
        guestsView.setText(attendRecord);

        // 获取当前版主权限
        setBundleOfActivity(activityData.getAllowed());
    }

    /**
     * Handed to the apply dialog in enroll as its extra info.
     */
    private BbsActivityDialogFragment.BbsActivityEntity activityEntity;
    /**
     * Reads moderator permissions from a comma-separated list in which a field of 1 means granted.
     * Fields 1, 2, 7, 5, 4 and 9 each feed one flag, highlight is set by field 3 or field 8, and
     * fields 0 and 6 are ignored; the sixth and eighth constructor arguments are always true. For
     * example, "0,1,0,0,0,0,0,0,1,0" gives closeThread and highlight true. With fewer than ten
     * fields, activityEntity keeps its previous value, which is null before any longer list. A
     * non-numeric field among the first ten throws NumberFormatException.
     */
    private void setBundleOfActivity(String allowed) {
        String[] strings = allowed.split(",");

        if(strings.length >= 10) {
            boolean closeThread = Integer.parseInt(strings[1]) == 1;
            boolean disallowTopthread = Integer.parseInt(strings[2]) == 1;
            boolean breakThread = Integer.parseInt(strings[7]) == 1;
            boolean delTopPost = Integer.parseInt(strings[5]) == 1;
            boolean bioPaper = Integer.parseInt(strings[4]) == 1;
            boolean highlight = Integer.parseInt(strings[3]) == 1 || Integer.parseInt(strings[8]) == 1;
            boolean giveExp = Integer.parseInt(strings[9]) == 1;

            activityEntity = new BbsActivityDialogFragment.BbsActivityEntity(closeThread, disallowTopthread, breakThread,
                    delTopPost, bioPaper, true, highlight, true, giveExp);
        }
    }

    final void enroll() {
        final ForumActivityData activityData = rowWrap.content.getActivityData();
        // 检查活动是否已结束
        String endTimeText = activityData.getEndtime();
        // An end time that does not parse with this pattern is only logged, and enrollment
        // continues without the time check.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            long endTime = format.parse(endTimeText).getTime();
            // Past the end time, the event is marked with code 4 so a later bind shows it closed,
            // and the button is disabled here without any network call.
            if (System.currentTimeMillis() > endTime) {
                ToastUtil.show("报名已结束");
                activityData.setStatus(STATUS_ENDED_FULL);
                submitButton.setText("报名已结束");
                submitButton.setEnabled(false);
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Precondition: the row's context is an AccountActivity, whose fragment manager later
        // hosts the dialog.
        final AccountActivity activity = (AccountActivity)getContext();
        final String threadId = rowWrap.detailInfo.getThreadId();

        // When checkLogin returns false, nothing further happens here.
        if (activity.checkLogin()) {
            // The event's author cannot enroll in their own event.
            if (TextUtils.equals(rowWrap.detailInfo.getAuthorid(), LoginManager.getInstance().getUserId())) {
                ToastUtil.show("您是活动发起人^_^");
            } else if (Utils.Network.isNetWorkConnected(appContext)) {
                // Results are delivered on the main thread because handleResult touches views and
                // shows a dialog; errors are only logged.
                UserApi.totalcoin()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((BaseResult) o);
                            }

                            public void handleResult(BaseResult result) {
                                if (result == null) return;
                                // Experience must arrive as a Double under "exp" inside a map; any
                                // other shape ends silently.
                                if (result.data instanceof Map) {
                                    Object exp = ((Map) result.data).get("exp");
                                    String credit = activityData.getCredit();
                                    // Strips every non-digit from the credit, e.g. "10经验" becomes
                                    // "10". A credit with no digits gives "", which needs no
                                    // experience check.
                                    String rep = Pattern.compile("[^0-9]").matcher(credit).replaceAll("");
                                    if (exp instanceof Double) {
                                        // Requires strictly more experience than the cost: exp
                                        // 10.0 against rep "10" shows the insufficient-experience
                                        // toast, while 10.5 opens the dialog.
                                        if (rep.isEmpty() || (Double)exp > Double.valueOf(rep)) {
                                            ForumActivityApplyFragment dialogFragment = new ForumActivityApplyFragment.BbsActivityDialogFragmentBuilder()
                                                    .setExtraInfo(activityEntity)
                                                    .setTid(Integer.parseInt(threadId))
                                                    .setEndtime(rowWrap.content.getActivityData().getEndtime())
                                                    .create();
                                            dialogFragment.setStyle(0, R.style.CustomDialog);
                                            dialogFragment.show(activity.getSupportFragmentManager(), "BbsActivitySubmitDialog");
                                            // Registering this row as the listener lets onSuccess
                                            // and onOvertime update the button after the dialog
                                            // finishes.
                                            dialogFragment.setFragDialogDataListener(ForumActivityRow.this);
                                        } else {
                                            ToastUtil.show("经验不足");
                                        }
                                    }
                                }
                            }
                        });
            } else {
                ToastUtil.show(R.string.network_error);
            }
        }
    }

    @Override
    public void onSuccess() {
        submitButton.setText("已报名");
        submitButton.setEnabled(false);
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onOvertime() {
        // Records code 4 in the event data so a rebind also shows enrollment closed, matching the
        // end-time check in enroll.
        rowWrap.content.getActivityData().setStatus(STATUS_ENDED_FULL);
        submitButton.setText("报名已结束");
        submitButton.setEnabled(false);
    }

    public static class CheckActivityResult {
        @Expose
        @SerializedName("my")
        private String mine;
    }
}
