/*
 * Lets the user pick a new nickname, checking it locally and handing confirmation and the actual
 * change to NicknameConfirmDialogFragment. The title-bar send button opens the dialog with a
 * message chosen from ValidateUtil.checkUserName, and only a result of 1 lets the dialog go ahead.
 * When the dialog reports success through IModifyNickNameSuccessListener, this screen swaps itself
 * for SuccessFragment in the activity's content container.
 */
package com.xiaomi.bbs.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.mine.dialog.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.ValidateUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class NickNameFragment extends BaseFragment implements NicknameConfirmDialogFragment.IModifyNickNameSuccessListener{

    private View rootView;
    private TextView nicknameText;
    private BbsUserInfoDetail userInfo;
    private EditText nicknameEdit;
    private TextView titleSendView;
    /**
     * Text for the dialog, rewritten on each send click by checkAndShowDialog.
     */
    private String message;
    private NicknameConfirmDialogFragment confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_profile_nickname_edit, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_nickname_title);
        // nicknameEdit is assigned only here, so initViews must call this before anything touches
        // the edit box, including onDestroyView.
        nicknameEdit = (EditText) rootView.findViewById(R.id.edit_nickname);
        titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        titleSendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleSendView.setText("确定");
        titleSendView.setVisibility(View.VISIBLE);
        titleSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndShowDialog();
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
        KeyBoardUtils.hideSoftInput(nicknameEdit.getContext(),nicknameEdit);
        super.onDestroyView();
    }

    private void initViews() {
        // Runs before the fragment resumes so that nicknameEdit and the title-bar button exist
        // right after the view is created; onResume runs it again.
        onFragmentResume();
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        nicknameText = (TextView) rootView.findViewById(R.id.nickname);
        if(userInfo != null) {
            nicknameText.setText("您目前的昵称为：" + userInfo.username);
        } else {
            nicknameText.setText("您目前的昵称为：");
        }
    }

    private void checkAndShowDialog() {
        String newNickName = nicknameEdit.getText().toString();
        boolean canModify = false;
        int result = ValidateUtil.checkUserName(newNickName);
        // Maps checker codes to dialog text: 1 passes, -1 empty, -2 outside 3 to 12 characters, -3
        // special characters, anything else a generic rejection. For example, an empty box gives
        // -1 and a dialog that cannot confirm.
        switch (result) {
            case 1:
                message = "确定修改昵称？";
                canModify = true;
                break;
            case -1:
                message = "昵称不能为空";
                break;
            case -2:
                message = "昵称须为3-12个字符";
                break;
            case -3:
                message = "不能使用特殊字符";
                break;
            default:
                message = "昵称不符合规范";
                break;
        }

        // A new dialog is built on every click, so the text typed at that moment is the one passed
        // to show.
        confirmDialog = new NicknameConfirmDialogFragment();
        confirmDialog.setDialogContent(message, canModify);
        confirmDialog.show(getFragmentManager(), "dialog", nicknameEdit.getText().toString());
        confirmDialog.setNickNameModifySuccessListener(this);
    }

    @Override
    public void onModifySuccess() {
        //it will replace the fragment when modify success
        SuccessFragment fragment = new SuccessFragment();
        // Arguments read by SuccessFragment: the activity title, the line under the username, and
        // SHOW_INFO true to keep its tips visible.
        Bundle arg = new Bundle();
        arg.putString(SuccessFragment.TITLE, "昵称");
        arg.putString(SuccessFragment.SUB_TITLE, "恭喜你的新昵称已修改成功");
        arg.putBoolean(SuccessFragment.SHOW_INFO, true);
        fragment.setArguments(arg);
        getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, fragment).commit();
    }
}
