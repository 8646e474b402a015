/*
 * A confirmation dialog for changing the nickname. Callers set the message and a pass flag with
 * setDialogContent, then open the dialog through the three-argument show, which stores the
 * nickname. When the flag is false, the button row is hidden and only the close control stays.
 * Confirm sends the nickname in a background task. On success the dialog closes, the cached user
 * info gets the new name, the activity result carries it, and the success listener is called. On
 * failure the message shows the server's error and the buttons are hidden.
 */
package com.xiaomi.bbs.mine.dialog;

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

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class NicknameConfirmDialogFragment extends DialogFragment {

    private View rootView;
    private String nickname;
    private LinearLayout buttonLayout;
    private IModifyNickNameSuccessListener successListener;

    public boolean isPass;
    public TextView mContent;
    /**
     * Shown in the content view. setDialogContent replaces it.
     */
    public String sContent = "initialize";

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
        // Unlike the gender dialog, a touch outside does not close this one.
        getDialog().setCanceledOnTouchOutside(false);

        rootView = inflater.inflate(R.layout.my_profile_nickname_dialog, null);
        initViews();

        return rootView;
    }

    private void initViews() {

        rootView.findViewById(R.id.nickname_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.nickname_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.nickname_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTaskUtils.exeNetWorkTask(new ModifyNicknameTask());
            }
        });

        mContent = (TextView)rootView.findViewById(R.id.dialog_content);
        mContent.setText(sContent);

        // isPass and sContent are read only here, so setDialogContent has to be called before the
        // view is created.
        if(!isPass) {
            buttonLayout = (LinearLayout) rootView.findViewById(R.id.dialog_buttons);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            // A 1-pixel top margin. INVISIBLE hides the buttons but keeps their space in the
            // layout.
            params.setMargins(0,1,0,0);
            buttonLayout.setLayoutParams(params);
            buttonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Call before show. Later calls do not change a view that is already built.
     */
    public void setDialogContent(String str,boolean pass){
        sContent = str;
        isPass = pass;
    }

    /**
     * Stores the nickname that ModifyNicknameTask sends. The inherited two-argument show leaves it
     * null.
     */
    public void show(FragmentManager manager, String tag, String nickname) {
        this.nickname = nickname;
        show(manager, tag);
    }

    public void setNickNameModifySuccessListener(IModifyNickNameSuccessListener listener) {
        this.successListener = listener;
    }

    public interface IModifyNickNameSuccessListener {
        public void onModifySuccess();
    }

    private class ModifyNicknameTask extends AsyncTask<Object, Void, ApiManager.ModifyNickNameResult> {
        @Override
        protected ApiManager.ModifyNickNameResult doInBackground(Object... params) {
            return sendNicknameRequest(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyNickNameResult result) {
            handleResult(result);
        }

        protected ApiManager.ModifyNickNameResult sendNicknameRequest(Object... params) {
            // The task parameters are ignored; the nickname field is sent instead.
            return ApiManager.modifyUserName(nickname);
        }

        protected void handleResult(ApiManager.ModifyNickNameResult result) {
            super.onPostExecute(result);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            // The cached info may be null. Only its username field is changed, in place.
            BbsUserInfoDetail info = LoginManager.getInstance().getBbsUserInfoDetail();
            if (result.code == ApiManager.CODE_SUCCESS) {
                dismiss();
                if (info != null) {
                    info.username = nickname;
                }
                Intent intent = new Intent();
                intent.putExtra("newNickname", nickname);
                // Sets result code 1 on the hosting activity, with the new name under
                // "newNickname".
                getActivity().setResult(1, intent);
                // successListener is called without a null check, so it must be set before
                // confirming.
                successListener.onModifySuccess();

            } else {
                // The server's error description is put into the Chinese failure message.
                mContent.setText(String.format("修改失败, %s",result.errorDescription));
                // The buttons are hidden the same way as in initViews, so after a failure only the
                // close control is left.
                buttonLayout = (LinearLayout)rootView.findViewById(R.id.dialog_buttons);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
                params.setMargins(0,1,0,0);
                buttonLayout.setLayoutParams(params);
                buttonLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
