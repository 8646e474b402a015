/*
 * Confirms or reports a nickname change in a dialog whose text and buttons are set by the caller
 * before showing. setDialogContent must run before onCreateView builds the view, and the
 * three-argument show stores the nickname that the confirm button sends through
 * ModifyNicknameTask. On success the dialog closes, the cached username is updated, the activity
 * gets result code 1 with the new name, and the registered listener is called. On failure the
 * server's error text replaces the message and the button row is hidden.
 */
package com.xiaomi.bbs.plugin.mine.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.R;
import com.xiaomi.bbs.plugin.mine.api.ApiManager;
import com.xiaomi.bbs.plugin.mine.api.ApiManager.ModifyNickNameResult;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.util.AsyncTaskUtils;

public class NicknameConfirmDialogFragment extends DialogFragment{

    private View rootView;
    public TextView mContent;
    /**
     * Set only by the three-argument show; the plain show leaves it null for the request.
     */
    private String nickname;//记录用于提交修改的用户名
    private LinearLayout linearLayoutButton;

    private IModifyNickNameSuccessListener mListener;
    //dialog 显示的内容 + 一个记录是否有按键没有的boolean，如果没有按键就加一个控件隐藏
    public String sContent = "initialize";
    public boolean isPass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the other dialogs, a touch outside does not close it; only the close, cancel or
        // confirm paths do.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.my_profile_nickname_dialog, null);
        initView();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.nickname_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.nickname_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.nickname_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncTaskUtils.exeNetWorkTask(new ModifyNicknameTask());
            }
        });

        //设置显示文字内容，判断隐藏一个按钮
        mContent = (TextView) rootView.findViewById(R.id.dialog_content);
        mContent.setText(sContent);
        // With isPass false the button row is made INVISIBLE, so it keeps its layout space and
        // only the close control can be used. Its top margin is reset to 1 pixel.
        if (isPass == false) {
            linearLayoutButton = (LinearLayout) rootView.findViewById(R.id.dialog_buttons);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutButton.getLayoutParams();
            params.setMargins(0,1,0,0);
            linearLayoutButton.setLayoutParams(params);
            linearLayoutButton.setVisibility(View.INVISIBLE);
        }
    }

    //综合设置显示内容
    public void setDialogContent(String input, boolean mIsPass) {
        sContent = input;
        isPass = mIsPass;
    }

    public void show(FragmentManager fragmentManager, String tag, String nickname) {
        this.nickname = nickname;
        show(fragmentManager, tag);
    }

    private class ModifyNicknameTask extends AsyncTask<Object, Void, ModifyNickNameResult> {
        @Override
        protected ModifyNickNameResult doInBackground(Object... params) {
            // Reads the field at run time, so the nickname given to show is what gets sent.
            return ApiManager.modifyUserName(nickname);
        }

        @Override
        protected void onPostExecute(ModifyNickNameResult result) {
            super.onPostExecute(result);
            // Returns early when the activity is gone, since the success path needs it for the
            // cache and setResult.
            if (NicknameConfirmDialogFragment.this.getActivity() == null || NicknameConfirmDialogFragment.this.getActivity().isFinishing()) {
                return;
            }

            // A null result leaves the dialog unchanged.
            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {

                    NicknameConfirmDialogFragment.this.dismiss();
                    BbsUserInfoDetail userInfo = BaseFragment.getUserInfo(NicknameConfirmDialogFragment.this.getActivity());
                    userInfo.username = nickname;
                    BaseFragment.updateBbsUserInfoDetail(NicknameConfirmDialogFragment.this.getActivity(), userInfo);
                    Intent intent=new Intent();
                    intent.putExtra("newNickname", nickname);
                    // Result code 1 with extra "newNickname" is what the hosting activity passes
                    // back to its caller.
                    NicknameConfirmDialogFragment.this.getActivity().setResult(1, intent);
                    // Called without a null check, so a listener must be registered before confirm
                    // is tapped.
                    mListener.onModifySuccess();
                } else {
                    // Keeps the dialog open and hides the buttons in the same way as isPass false,
                    // so the user can only close it.
                    mContent.setText(String.format("修改失败, %s", result.errorDescription));
                    linearLayoutButton = (LinearLayout) rootView.findViewById(R.id.dialog_buttons);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutButton.getLayoutParams();
                    params.setMargins(0,1,0,0);
                    linearLayoutButton.setLayoutParams(params);
                    linearLayoutButton.setVisibility(View.INVISIBLE);

                }
            }
        }
    }

    //修改用户名成功后的回调
    public interface IModifyNickNameSuccessListener {
        void onModifySuccess();
    }
    public void setNickNameModifySuccessListener(IModifyNickNameSuccessListener listener) {
        mListener = listener;
    }

}
