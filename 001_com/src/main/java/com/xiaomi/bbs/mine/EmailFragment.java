/*
 * Lets the user replace the account email: the screen shows the cached current email, validates
 * what is typed and submits it in a background task. onFragmentResume, called from onResume and by
 * the host's back stack listener, rebinds the shared title bar send button to this screen's submit
 * logic. On success the cached user info is updated and saved through LoginManager, and the screen
 * pops back to the previous one.
 */
package com.xiaomi.bbs.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.util.ValidateUtil;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class EmailFragment extends BaseFragment {

    private View rootView;
    private TextView emailHint;
    private EditText emailEdit;
    private TextView titleSendView;

    private BbsUserInfoDetail userInfo;
    /**
     * Stays empty when there is no cached user info or no email, which leaves the hint blank.
     */
    private String currentEmail = "";
    /**
     * Set on each click and read by the background task, so the request sends the text captured at
     * the last click.
     */
    private String inputEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_email_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        emailEdit = (EditText) rootView.findViewById(R.id.edit_email);
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if(userInfo != null){
            currentEmail = TextUtils.isEmpty(userInfo.email) ? "" : userInfo.email;
        }

        emailHint = (TextView) rootView.findViewById(R.id.my_email);
        if(currentEmail.equals("")){
            emailHint.setText("");
        }
        else{
            emailHint.setText("当前邮箱为： " + currentEmail);
            emailHint.setBackgroundResource(R.color.mine_background_color);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_email_title);
        // The title bar and its send button belong to the activity, so text, background and click
        // listener are set again on each resume, replacing those set by the previous screen.
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.hideSoftInput(BbsApp.getContext(),emailEdit);
                inputEmail = emailEdit.getText().toString();
                // Empty input shows an empty-field toast, and input failing ValidateUtil.isEmail
                // shows a format error; only valid input starts the request.
                if(!TextUtils.isEmpty(inputEmail)){
                    if(ValidateUtil.isEmail(inputEmail)){
                        AsyncTaskUtils.exeNetWorkTask(new ModifyEmailTask());
                    }
                    else{
                        ToastUtil.show("邮箱格式有误");
                    }
                }
                else{
                    ToastUtil.show("邮箱不能为空");
                }
            }
        });
    }
//  修改邮箱数据请求
    private class ModifyEmailTask extends AsyncTask<Object, Void, ApiManager.ModifyProfileResult> {

        @Override
        protected ApiManager.ModifyProfileResult doInBackground(Object... params) {
            return requestModifyProfile(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyProfileResult result) {
            handleModifyResult(result);
        }

        protected ApiManager.ModifyProfileResult requestModifyProfile(Object... params) {
            return ApiManager.modifyProfileResult("email", inputEmail);
        }

        protected void handleModifyResult(ApiManager.ModifyProfileResult result) {
            // If the activity is gone or finishing, the fragment is not visible, or the call
            // returned null, nothing happens: no toast is shown and the back stack is left as it
            // is.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible() || result == null) {
                return;
            }
            if (result.code == ApiManager.CODE_SUCCESS) {
                // With no cached user info, the server value changes but no local copy is updated.
                if (userInfo != null) {
                    userInfo.email = inputEmail;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                }
                // Pops this editor off the host's back stack, returning to the previous screen and
                // triggering its onFragmentResume through the host's listener.
                getActivity().onBackPressed();
                ToastUtil.show("修改成功");
            } else {
                ToastUtil.show("修改失败");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view, and with it the edit field, is torn down.
        KeyBoardUtils.hideSoftInput(BbsApp.getContext(),emailEdit);
        super.onDestroyView();
    }
}
