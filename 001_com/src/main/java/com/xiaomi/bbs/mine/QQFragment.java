/*
 * Lets the user change the QQ number stored in their forum profile. initViews shows the number
 * cached in LoginManager's user detail. Each resume rebinds the shared title-bar send button; its
 * click reads the edit box into newQq and, if that is not empty, runs ModifyQQTask. The task sends
 * the field name "qq" with newQq through ApiManager.modifyProfileResult. On success it copies the
 * number into the cached detail and closes the screen.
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

public class QQFragment extends BaseFragment {

    private View rootView;
    private EditText qqEdit;
    private TextView titleSendView;
    private BbsUserInfoDetail userInfo;
    /**
     * Never null: stays empty when no detail or no QQ is cached, which the equals check in
     * initViews relies on.
     */
    private String qq = "";
    private String newQq = "";
    private TextView qqText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_qq_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        qqEdit = (EditText) rootView.findViewById(R.id.edit_qq);
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if(userInfo != null) {
            qq = TextUtils.isEmpty(userInfo.qq) ? "" : userInfo.qq;
        }
        qqText = (TextView) rootView.findViewById(R.id.my_qq);
        // With nothing cached the label is cleared and keeps its layout background; only a known
        // number gets the highlighted background.
        if(qq.equals("")) {
            qqText.setText("");
        } else {
            qqText.setText("当前QQ号为： " + qq);
            qqText.setBackgroundResource(R.color.mine_background_color);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_qq_title);
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard on every click, whether or not the request starts.
                KeyBoardUtils.hideSoftInput(BbsApp.getContext(), qqEdit);
                newQq = qqEdit.getText().toString();
                // Only emptiness is checked locally; e.g. "abc" still goes to the server, and a
                // non-success code then shows the failure toast.
                if(!TextUtils.isEmpty(newQq)) {
                    AsyncTaskUtils.exeNetWorkTask(new ModifyQQTask());
                } else {
                    ToastUtil.show("QQ号不能为空");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        KeyBoardUtils.hideSoftInput(BbsApp.getContext(), qqEdit);
        super.onDestroyView();
    }

    private class ModifyQQTask extends AsyncTask<Object, Integer, ApiManager.ModifyProfileResult> {

        @Override
        protected ApiManager.ModifyProfileResult doInBackground(Object... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyProfileResult modifyProfileResult) {
            applyResult(modifyProfileResult);
        }

        protected ApiManager.ModifyProfileResult requestModify(Object... params) {
            // params is unused; the value sent is whatever newQq holds when the background work
            // runs.
            return ApiManager.modifyProfileResult("qq", newQq);
        }

        protected void applyResult(ApiManager.ModifyProfileResult result) {
            // Skips all UI work once the screen is gone or hidden, since onBackPressed and the
            // toast need an attached, running activity.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                return;
            }
            // A null result gives no toast at all, unlike a non-success code.
            if(result == null) {
                return;
            }
            if(result.code == ApiManager.CODE_SUCCESS) {
                // As on the other screens, a missing login detail is skipped on success.
                if (userInfo != null) {
                    userInfo.qq = newQq;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                }
                getActivity().onBackPressed();
                ToastUtil.show("修改成功");
            } else {
                ToastUtil.show("修改失败");
            }

        }
    }
}
