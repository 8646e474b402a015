/*
 * Lets an administrator change a forum user's status. It reads the user id from the fragment
 * arguments, shows a radio group of actions with checkboxes for sub-options, and posts the chosen
 * values to a server endpoint through the shared request queue. The view is wired up only when the
 * id is present, so the submit path always has a non-empty id and an initialized queue. A success
 * code in the JSON reply closes the host activity, and a pending request is cancelled when the
 * view is destroyed.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.plugin.admin.user.R;
import com.xiaomi.bbs.plugin.admin.user.RequestQueueManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户组权限页,依据用户id进行群组管理,id为空的话，提示非法的用户ID
 */
public class GroupRightsFragment extends Fragment {
    private final static String TAG = GroupRightsFragment.class.getSimpleName();

    /**
     * Value of the reply's "code" field that counts as success; any other value shows the reply's
     * "data" text instead.
     */
    private static final int CODE_SUCCESS = 200;

    private TextView mActionTitleTv;
    // 操作选项
    private RadioGroup mActionGroupRg;
    private RadioButton mActionBtnNormal;
    private RadioButton mActionBtnLock;
    private RadioButton mActionBtnFvisit;
    private RadioButton mActionBtnFtalk;

    private View mActionExtraView;
    private CheckBox mExtraThread;
    private CheckBox mExtraPost;
    private CheckBox mExtraComment;
    private CheckBox mExtraReward;
    private CheckBox mExtraAvatar;

    private Button mSubmitBtn;

    /**
     * User id read from the nested arguments bundle and sent as the "miid" parameter.
     */
    private String miid;
    /**
     * Kept only so onDestroyView can cancel the latest submission; each submit replaces it.
     */
    private StringRequest mChangeUserStatusRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        ((BaseActivity) getActivity()).setTitle(R.string.rights_user_group);
        Bundle bundle = getArguments();

        // Arguments must hold a bundle under "extra_string_array" whose "AuthorId" string names
        // the target user. If any level is missing, only a toast is shown and the bare layout is
        // returned with no click listener, so nothing can be submitted.
        if (null == bundle) {
            ToastUtil.show("bundle null!");
        } else {
            Bundle extraStringArray = bundle.getBundle("extra_string_array");
            if(null == extraStringArray) {
                ToastUtil.show("extra null!");
            } else {
                miid = extraStringArray.getString("AuthorId");
                if (TextUtils.isEmpty(miid)) {
                    ToastUtil.show("非法的用户ID!");
                } else {
                    // The queue is initialized before the views are wired, so a click can never
                    // reach doChangeUserStatus with an uninitialized queue.
                    RequestQueueManager.getInstance().init(getActivity());
                    initView(view);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the Volley reply handlers from running after the view is gone, since
        // the success path calls getActivity().finish().
        if (mChangeUserStatusRequest != null) {
            mChangeUserStatusRequest.cancel();
        }
    }

    private void initView(View view) {
        // The tip text sits inside the group_titlte container, so it is looked up within that
        // child view.
        mActionTitleTv = (TextView)(view.findViewById(R.id.group_titlte).findViewById(R.id.group_title_tip));
        mActionTitleTv.setText("请选择需要的操作选项");
        mActionGroupRg = (RadioGroup) view.findViewById(R.id.group_action);
        mActionBtnNormal = (RadioButton) view.findViewById(R.id.group_normal);
        mActionBtnLock = (RadioButton) view.findViewById(R.id.group_lock);
        mActionBtnFvisit = (RadioButton) view.findViewById(R.id.group_fvisit);
        mActionBtnFtalk = (RadioButton) view.findViewById(R.id.group_ftalk);

        mActionExtraView = view.findViewById(R.id.group_extra);
        mExtraThread = (CheckBox) view.findViewById(R.id.group_thread);
        mExtraPost = (CheckBox) view.findViewById(R.id.group_post);
        mExtraComment = (CheckBox) view.findViewById(R.id.group_comment);
        mExtraReward = (CheckBox) view.findViewById(R.id.group_reward);
        mExtraAvatar = (CheckBox) view.findViewById(R.id.group_avatar);

        mSubmitBtn = (Button) view.findViewById(R.id.group_submit);
        mSubmitBtn.setOnClickListener(mOnClickListener);
        // Checking NORMAL up front means the group already reports a checked button id when submit
        // is first pressed.
        mActionBtnNormal.setChecked(true);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doSubmitAction();
        }
    };

    /**
     * Maps the checked radio button to an action. For LOCK only, it joins the ticked sub-options
     * into a comma-separated list; the other actions send no subtype.
     */
    protected void doSubmitAction() {

        ActionOperation actionOp = null;
        String extraOp = null;

        int resId = mActionGroupRg.getCheckedRadioButtonId();
        switch(resId) {
            case R.id.group_normal:
                actionOp = ActionOperation.NORMAL;
                break;
            case R.id.group_lock:
                actionOp = ActionOperation.LOCK;
                // 收集多选框的值
                StringBuffer sb = new StringBuffer();
                // Each ticked box adds a comma and its ExtraOperation ordinal, so ticking thread
                // and comment builds ",1,3".
                if (mExtraThread.isChecked()) {
                    sb.append(",");
                    sb.append(ExtraOperation.THREAD.ordinal());
                }

                if (mExtraPost.isChecked()) {
                    sb.append(",");
                    sb.append(ExtraOperation.POST.ordinal());
                }

                if (mExtraComment.isChecked()) {
                    sb.append(",");
                    sb.append(ExtraOperation.COMMENT.ordinal());
                }

                if (mExtraReward.isChecked()) {
                    sb.append(",");
                    sb.append(ExtraOperation.REWARD.ordinal());
                }

                if (mExtraAvatar.isChecked()) {
                    sb.append(",");
                    sb.append(ExtraOperation.AVATAR.ordinal());
                }
                // With nothing ticked the buffer is empty and extraOp stays null. Otherwise the
                // leading comma is dropped, turning ",1,3" into "1,3".
                if(sb.toString().length() > 1) {
                    extraOp = sb.toString();
                    extraOp = extraOp.substring(1, extraOp.length());
                }
                break;
            case R.id.group_fvisit:
                actionOp = ActionOperation.FVISIT;
                break;
            case R.id.group_ftalk:
                actionOp = ActionOperation.FTALK;
                break;
        }

        // The wire value is the enum ordinal, so NORMAL sends "1", LOCK "2", FVISIT "3" and FTALK
        // "4". Reordering or inserting constants changes what the server receives.
        doChangeUserStatus(String.valueOf(actionOp.ordinal()), extraOp);
    }

    private void doChangeUserStatus(String action, String extra) {
        LogUtil.d(TAG, String.format("miid:%s, action:%s, extra:%s", miid, action, extra));
        Map<String, String> params = new HashMap<String, String>();
        params.put("miid", miid);
        params.put("type", action);
        // subtype is left out entirely when there are no sub-options, rather than sent as an empty
        // value.
        if(!TextUtils.isEmpty(extra)) {
            params.put("subtype", extra);
        }

        mChangeUserStatusRequest = RequestQueueManager.getInstance().postStringRequest(this,
                "https://api.bbs.example/bbsapp/manage/changeuserstatus/v/3",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d(TAG, "response:" + response);

                        try {
                            JSONObject root = new JSONObject(response);

                            // optInt yields 0 for a missing or non-numeric code, so such a reply
                            // is treated as a failure and its "data" text is shown.
                            if (root.optInt("code") == CODE_SUCCESS) {
                                ToastUtil.show("更改成功!");
                                getActivity().finish();
                            } else {
                                ToastUtil.show(root.optString("data"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; the user gets no
                            // message and the page stays open.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged, so the page stays open with no
                        // feedback to the user.
                        LogUtil.d(TAG, "error:" + error);
                    }
                });
    }

    /**
     * NONE takes ordinal 0, so the real actions are numbered from 1; this class never sends NONE.
     */
    enum ActionOperation {
        NONE,
        NORMAL,
        LOCK,
        FVISIT,
        FTALK
    }

    /**
     * Numbered the same way as ActionOperation: NONE takes 0 and the sub-options count from 1 in
     * declaration order.
     */
    enum ExtraOperation {
        NONE,
        THREAD,
        POST,
        COMMENT,
        REWARD,
        AVATAR
    }
}
