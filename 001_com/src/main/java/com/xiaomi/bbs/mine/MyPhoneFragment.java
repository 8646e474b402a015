/*
 * Lets the signed-in user replace the phone number bound to their forum account. initViews reads
 * the cached user detail from LoginManager to show the current number, and a text watcher keeps
 * newPhone in step with the edit box. onResume then claims the shared title-bar send button, whose
 * click validates newPhone and starts ModifyPhoneTask. The task sends newPhone off the main
 * thread. Back on the main thread, it writes the number into userInfo, stores that through
 * LoginManager and leaves the screen. newPhone is the only link between the watcher, the click and
 * the task.
 */
package com.xiaomi.bbs.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

public class MyPhoneFragment extends BaseFragment {


    private View rootView;
    private EditText phoneEdit;
    private BbsUserInfoDetail userInfo;
    private TextView titleSendView;
    /**
     * Empty when no detail or no mobile is cached; the equals("") check in initViews relies on it
     * never being null.
     */
    private String phone = "";
    private String newPhone = "";
    private TextView phoneText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_phone_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the changed slice, so newPhone always holds the
                // full current text that the click later validates.
                newPhone = phoneEdit.getText().toString();
                // Eleven characters, e.g. 13800000000, count as a complete number, so the keyboard
                // closes as soon as the last digit is typed; a shorter or longer entry leaves it
                // open.
                if(newPhone.length() == 11) {
                    KeyBoardUtils.hideSoftInput(phoneEdit.getContext(), phoneEdit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if(userInfo != null) {
            phone = TextUtils.isEmpty(userInfo.mobile) ? "" : userInfo.mobile;
        }
        phoneText = (TextView) rootView.findViewById(R.id.my_phone);
        if(phone.equals("")) {
            phoneText.setText("");
        } else {
            phoneText.setText("你目前绑定的手机号为 " + phone + "， 可以在此更换新的手机号");
            phoneText.setBackgroundResource(R.color.mine_background_color);
        }
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_phone_title);
        // The send button belongs to the activity's title bar and is shared by every profile
        // screen; setting the listener here replaces the previous screen's one, so this must run
        // on each resume.
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ValidateUtil.isPhoneNumber(newPhone)) {
                    AsyncTaskUtils.exeNetWorkTask(new ModifyPhoneTask());
                } else {
                    ToastUtil.show("请输入正确的手机号");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onDestroyView() {
        KeyBoardUtils.hideSoftInput(phoneEdit.getContext(),phoneEdit);
        super.onDestroyView();
    }

    private class ModifyPhoneTask extends AsyncTask<Object, Integer, ApiManager.ModifyPhoneResult> {

        @Override
        protected ApiManager.ModifyPhoneResult doInBackground(Object... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyPhoneResult modifyPhoneResult) {
            applyResult(modifyPhoneResult);
        }

        protected ApiManager.ModifyPhoneResult requestModify(Object... params) {
            return ApiManager.modifyPhone(newPhone);
        }

        protected void applyResult(ApiManager.ModifyPhoneResult result) {
            // Drops the result if the user has already left, since getActivity, onBackPressed and
            // the toast below need an attached, running activity.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                return;
            }
            if(result == null) {
                return;
            }
            if(result.code == ApiManager.CODE_SUCCESS) {
                if(userInfo != null) {
                    userInfo.mobile = newPhone;
                }
                LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                getActivity().onBackPressed();
                ToastUtil.show("修改成功");
            } else {
                ToastUtil.show("修改失败");
            }
        }
    }
}
