/*
 * Shows the current nickname and, on each resume, sets the host's shared title-bar button to run
 * the check. The typed nickname is checked with ValidateUtil.checkUserName, and every result still
 * opens NicknameConfirmDialogFragment with a message picked from it. Only result 1 is marked as
 * confirmable. The dialog gets the typed nickname and this fragment as its listener. On success it
 * calls onModifySuccess, which swaps a SuccessFragment into fragment_root_content.
 */
package com.xiaomi.bbs.plugin.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.mine.SuccessFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.plugin.mine.dialog.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.util.ValidateUtil;

/**
 * The nickname page, opened by the profile's nickname row: the title bar's button checks the new
 * nickname with the app's check and shows the confirm dialog with its answer; the dialog sends a
 * valid one and calls back here, and the success page takes this page's place.
 */
public class NickNameFragment extends BaseFragment implements NicknameConfirmDialogFragment.IModifyNickNameSuccessListener {

    private View viewRoot;
    private EditText nicknameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.my_profile_nickname_edit, container, false);
        nicknameEdit = (EditText) viewRoot.findViewById(R.id.edit_nickname);
        // Without user info the label keeps its prefix and shows an empty name.
        BbsUserInfoDetail userInfo = getUserInfo(getActivity());
        ((TextView) viewRoot.findViewById(R.id.nickname)).setText("您目前的昵称为：" + (userInfo != null ? userInfo.username : ""));
        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routing onResume through onFragmentResume sets the title bar each time this page comes
        // back to the front.
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_nickname_title);
        // The host activity must be a BaseActivity whose title bar has a TextView tagged
        // title_bar_menu_send. Each resume overwrites that shared view's background, text and
        // listener with this page's.
        TextView titleSendView = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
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

    /** The dialog opens for any input: 1 offers the change, -1 empty, -2 length, -3 special characters only tell. */
    private void checkAndShowDialog() {
        String nickname = nicknameEdit.getText().toString();
        int result = ValidateUtil.checkUserName(nickname);
        String message;
        switch (result) {
            case 1:
                message = "确定修改昵称？";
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
        NicknameConfirmDialogFragment confirmDialog = new NicknameConfirmDialogFragment();
        // The second argument is true only for result 1. Every other code, including ones caught
        // by default, shows its message with false.
        confirmDialog.setDialogContent(message, result == 1);
        confirmDialog.setNickNameModifySuccessListener(this);
        // Shown under the tag dialog, with the typed nickname handed over for the dialog to send
        // if confirmed.
        confirmDialog.show(getFragmentManager(), "dialog", nickname);
    }

    @Override
    public void onModifySuccess() {
        SuccessFragment fragment = new SuccessFragment();
        Bundle arg = new Bundle();
        arg.putString(SuccessFragment.TITLE, "昵称");
        arg.putString(SuccessFragment.SUB_TITLE, "恭喜你的新昵称已修改成功");
        arg.putBoolean(SuccessFragment.SHOW_INFO, true);
        fragment.setArguments(arg);
        // Committed without addToBackStack, so this transaction adds no back-stack entry that
        // would return to the nickname page.
        getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, fragment).commit();
    }
}
