/*
 * Lets the user set the real name held in their forum profile. The current name comes from
 * LoginManager's cached user detail and is shown above the edit box. On each resume the shared
 * title-bar send button is rebound. Its click checks the typed name with
 * ValidateUtil.checkRealName and either toasts the reason or starts ModifyRealNameTask. That task
 * sends the field "realname" and, on success, updates the cached detail.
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

public class RealNameFragment extends BaseFragment {

    private View rootView;
    private EditText realNameEdit;
    private BbsUserInfoDetail userInfo;
    private TextView titleSendView;
    /**
     * Kept non-null so that initViews can compare it with equals.
     */
    private String realName = "";
    private String newRealName = "";
    private TextView realNameText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_realname_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        realNameEdit = (EditText) rootView.findViewById(R.id.edit_realname);
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if(userInfo != null) {
            // Null and empty stored names both become the empty string, which leaves the label
            // blank.
            realName = TextUtils.isEmpty(userInfo.realname) ? "" : userInfo.realname;
        }
        realNameText = (TextView) rootView.findViewById(R.id.my_realname);
        if(realName.equals("")) {
            realNameText.setText("");
        } else {
            realNameText.setText("当前真实姓名为： " + realName);
            realNameText.setBackgroundResource(R.color.mine_background_color);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_realname_title);
        // The title-bar button is shared with the other profile screens, so the listener must be
        // set again on every resume to point at this screen.
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideSoftInput(BbsApp.getContext(), realNameEdit);
                newRealName = realNameEdit.getText().toString();
                int result = ValidateUtil.checkRealName(newRealName);
                // 1 starts the request, -1 means empty, -2 a bad length and -3 illegal characters.
                // The switch has no default, so any other code leaves the click with no visible
                // response beyond the closed keyboard.
                switch (result) {
                    case 1 :
                        AsyncTaskUtils.exeNetWorkTask(new ModifyRealNameTask());
                        break;
                    case -1 :
                        ToastUtil.show("真实姓名不能为空");
                        break;
                    case -3 :
                        ToastUtil.show("含有非法字符");
                        break;
                    case -2 :
                        ToastUtil.show("长度不符合规则");
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        KeyBoardUtils.hideSoftInput(BbsApp.getContext(), realNameEdit);
        super.onDestroyView();
    }

    private class ModifyRealNameTask extends AsyncTask<Object, Integer, ApiManager.ModifyProfileResult> {

        @Override
        protected ApiManager.ModifyProfileResult doInBackground(Object... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyProfileResult modifyProfileResult) {
            applyResult(modifyProfileResult);
        }

        protected ApiManager.ModifyProfileResult requestModify(Object... params) {
            // params is unused; the name sent is the field newRealName as set by the most recent
            // click.
            return ApiManager.modifyProfileResult("realname", newRealName);
        }

        protected void applyResult(ApiManager.ModifyProfileResult result) {
            // Results arriving after the user left the screen are ignored, because the code below
            // needs the attached activity.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                return;
            }
            if(result == null) {
                return;
            }
            if(result.code == ApiManager.CODE_SUCCESS) {
                // Only with a cached detail is the new name stored and the screen popped; without
                // one the success toast still shows and the screen stays open.
                if(userInfo != null) {
                    userInfo.realname = newRealName;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                    getActivity().onBackPressed();
                }
                ToastUtil.show("修改成功");
            } else {
                ToastUtil.show("修改失败");
            }

        }
    }
}
