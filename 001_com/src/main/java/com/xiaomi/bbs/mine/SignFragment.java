/*
 * Lets the user edit their personal signature, stored in the profile field sent as "signhtml".
 * initViews shows the signHtml value from LoginManager's cached user detail. Each resume rebinds
 * the shared title-bar send button, whose click rejects an empty entry or runs ModifySignTask. The
 * task makes the request in the background. Back on the main thread, it writes newSign into the
 * cached detail and leaves the screen.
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
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class SignFragment extends BaseFragment {

    private View rootView;
    private EditText signEdit;
    private TextView titleSendView;
    private BbsUserInfoDetail userInfo;
    private String sign = "";
    private String newSign = "";
    private TextView signText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_sign_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        signEdit = (EditText) rootView.findViewById(R.id.edit_sign);
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if (userInfo != null) {
            // signHtml is shown as plain text in the label after a fixed prefix; null or empty
            // becomes the empty string.
            sign = TextUtils.isEmpty(userInfo.signHtml) ? "" : userInfo.signHtml;
        }
        signText = (TextView) rootView.findViewById(R.id.my_sign);
        // Empty means the label is cleared and left without the highlight background.
        if (sign.equals("")) {
            signText.setText("");
        } else {
            signText.setText("当前个人签名为： " + sign);
            signText.setBackgroundResource(R.color.mine_background_color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_sign_title);
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating, so it closes even when the entry is
                // rejected.
                KeyBoardUtils.hideSoftInput(BbsApp.getContext(), signEdit);
                newSign = signEdit.getText().toString();
                // Whitespace counts as content here: e.g. a single space passes TextUtils.isEmpty
                // and is sent.
                if (!TextUtils.isEmpty(newSign)) {
                    AsyncTaskUtils.exeNetWorkTask(new ModifySignTask());
                } else {
                    ToastUtil.show("个人签名不能为空");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Uses the application context rather than the view's context; the edit box was found in
        // initViews, so it exists whenever a view was created.
        KeyBoardUtils.hideSoftInput(BbsApp.getContext(), signEdit);
        super.onDestroyView();
    }

    private class ModifySignTask extends AsyncTask<Object, Integer, ApiManager.ModifyProfileResult> {

        @Override
        protected ApiManager.ModifyProfileResult doInBackground(Object... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyProfileResult modifyProfileResult) {
            applyResult(modifyProfileResult);
        }

        protected ApiManager.ModifyProfileResult requestModify(Object... params) {
            // Called from doInBackground, so this network call stays off the main thread; params
            // is ignored.
            return ApiManager.modifyProfileResult("signhtml", newSign);
        }

        protected void applyResult(ApiManager.ModifyProfileResult result) {
            // Guards the UI work below: once the activity is gone or finishing, or the fragment is
            // hidden, the result is discarded without a toast.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.code == ApiManager.CODE_SUCCESS) {
                // Success from the server with no cached detail shows an error toast and keeps the
                // screen open, since there is nothing to update locally.
                if (userInfo != null) {
                    userInfo.signHtml = newSign;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                    getActivity().onBackPressed();
                    ToastUtil.show("修改成功");
                }else {
                    ToastUtil.show("出现错误");
                }
            } else {
                ToastUtil.show("修改失败");
            }

        }
    }
}
