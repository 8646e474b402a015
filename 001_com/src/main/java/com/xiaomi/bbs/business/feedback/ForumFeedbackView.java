/*
 * Shows one bug report's phone model, version, stage, probability, description and retest text as
 * a forum list row. bind takes the report from the row, then gets the option map from the hosting
 * ForumViewerActivity. initFeedbackOptions keeps four select options found by numeric key, and
 * setOptions turns the report's stored values into labels through FeedbackSelectOption.get. Fields
 * are filled only once the report and all four options are present. Since initFeedbackOptions also
 * calls setOptions with the stored report, a map that arrives later still fills the row.
 */
package com.xiaomi.bbs.business.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.feedback.BugInfo;
import com.xiaomi.bbs.business.feedback.detail.Feedback;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackOption;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackSelectOption;
import com.xiaomi.bbs.util.StringUtils;

import java.util.Map;

public class ForumFeedbackView extends LinearLayout implements ForumViewItem {

    private TextView phoneModelView;
    private TextView versionView;
    private TextView stageView;
    private TextView probabilityView;
    private TextView descriptionView;
    private TextView retestView;
    private Feedback feedback;

    private BugInfo bugInfo;

    public ForumFeedbackView(Context context) {
        super(context);
        initView(context);
    }

    public ForumFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ForumFeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here; inflate attaches feedback_view to this layout, and the text
     * views are then found inside it.
     */
    private void initView(Context context){
        inflate(context, R.layout.feedback_view, this);
        phoneModelView = (TextView)findViewById(R.id.phone_model);
        versionView = (TextView)findViewById(R.id.version);
        stageView = (TextView)findViewById(R.id.stage);
        probabilityView = (TextView)findViewById(R.id.probability);
        descriptionView = (TextView)findViewById(R.id.description);
        retestView = (TextView)findViewById(R.id.retest);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap forumRowWrap) {

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        bugInfo = forumRowWrap.content.bugInfo;
        // The cast requires the view's context to be a ForumViewerActivity; any other context
        // throws ClassCastException.
        initFeedbackOptions(((ForumViewerActivity) getContext()).getFeedbackOpitions());
        // Runs again so the row still fills when the map passed just now is null but options were
        // kept from an earlier call.
        setOptions(bugInfo);
    }

    /**
     * If a later map lacks a key, the option fields keep the values from earlier maps.
     */
    private Map<Integer, FeedbackOption> feedbackOptions;
    private FeedbackSelectOption phoneModelOption;
    private FeedbackSelectOption versionOption;
    private FeedbackSelectOption miuiVersionOption;
    private FeedbackSelectOption probabilityOption;

    public void initFeedbackOptions(Map<Integer, FeedbackOption> options) {
        // A null map is ignored and the earlier options stay in place. The casts assume each of
        // these keys holds a FeedbackSelectOption.
        if (options != null) {
            feedbackOptions = options;

            if (feedbackOptions.containsKey(69)) {
                phoneModelOption = (FeedbackSelectOption) feedbackOptions.get(69);
            }


            if (feedbackOptions.containsKey(70)) {
                versionOption = (FeedbackSelectOption) feedbackOptions.get(70);
            }

            if (feedbackOptions.containsKey(81)) {
                probabilityOption = (FeedbackSelectOption) feedbackOptions.get(81);
            }

            if (feedbackOptions.containsKey(103)) {
                miuiVersionOption = (FeedbackSelectOption) feedbackOptions.get(103);
            }

            setOptions(bugInfo);
        }
    }


    /**
     * Text that StringUtils.isEmpty rejects shows as "--"; any other text passes through
     * unchanged.
     */
    private String valueOrDash(String key) {
        return StringUtils.isEmpty(key) ? "--" : key;
    }


    private void setOptions(BugInfo bugInfo) {
        if (bugInfo == null){
            return;
        }
        // If any option is missing, the views keep whatever they showed before.
        if (phoneModelOption == null ||  versionOption == null ||
                probabilityOption == null || miuiVersionOption == null){
            return;
        }
        // Each lookup matches the report's stored value against that option's items to get the
        // label text.
        String phoneModel = FeedbackSelectOption.get(phoneModelOption.items, bugInfo.getPhoneModels());
        String miuiVersion = FeedbackSelectOption.get(versionOption.items, bugInfo.getVersionNumber());
        // The stage label comes from the option under key 103, looked up with the report's
        // getMiuiVersion value.
        String stage = FeedbackSelectOption.get(miuiVersionOption.items, bugInfo.getMiuiVersion());
        String probability = FeedbackSelectOption.get(probabilityOption.items,
                bugInfo.getBugProbability());

        // 值为空时显示 "--"
        final String phone_model_str = valueOrDash(phoneModel);
        final String version_str = valueOrDash(miuiVersion);
        final String machine_stage_str = valueOrDash(stage);
        final String probability_str = valueOrDash(probability);

        phoneModelView.setText(phone_model_str);
        versionView.setText(version_str);
        stageView.setText(machine_stage_str);
        probabilityView.setText(probability_str);
        // Description and retest text are shown as stored, with no "--" fallback.
        descriptionView.setText(bugInfo.getBugDescription());
        retestView.setText(bugInfo.getBugRetest());
    }
}
