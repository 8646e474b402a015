/*
 * Lets the user choose a new nickname. The current name is read from LoginManager's cached user
 * detail and shown in a label. On confirm, popConfirm validates the typed text with
 * ValidateUtil.checkUserName and always opens NicknameConfirmDialogFragment with a message
 * matching the status code. The dialog gets the typed name and this activity as listener, and
 * onModifySuccess closes the screen when it reports success.
 */
package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.ui.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.util.ValidateUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class NickNameActivity extends BaseActivity implements NicknameConfirmDialogFragment.IModifyNickNameSuccessListener {

    private TextView mTitle;
    private TextView nickName;
    private TextView titleRightIcon;
    private EditText editTextNickName;
    private NicknameConfirmDialogFragment nicknameConfirmDialogFragment;
    private String dialogContent;
    private BbsUserInfoDetail mUserDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.my_profile_nickname_activity);

        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mTitle.setText(R.string.my_nickname_title);

        editTextNickName = (EditText) findViewById(R.id.edit_nickname);

        titleRightIcon = (TextView) findViewById(R.id.title_bar_menu_send);
        titleRightIcon.setBackgroundResource(R.drawable.nickname_send_bg);
        titleRightIcon.setText("确定");
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popConfirm();
            }
        });

        mUserDetailData = LoginManager.getInstance().mBbsUserInfoDetail;
        nickName = (TextView) findViewById(R.id.nickname);
        nickName.setText("您目前的昵称为：" + mUserDetailData.username);


    }

    private void popConfirm() {

        // Every branch below reassigns this flag, so it is true only when the check returns 1.
        boolean showRed = true;
        /**
         * 检查昵称
         * -1: 昵称为空
         * -2： 字数不合规范
         * -3： 不能使用特殊字符
         * 1:   昵称符合规范
         */
        int modifyNickNameStatus = ValidateUtil.checkUserName(editTextNickName.getText().toString());
        switch (modifyNickNameStatus) {
            case -1:
                dialogContent = "昵称不能为空";
                showRed = false;
                // 昵称为空
                break;
            case -2:
                dialogContent = "昵称须为3-15个字符";
                showRed = false;
                // 字数不合规范
                break;
            case -3:
                dialogContent = "不能使用特殊字符";
                showRed = false;
                // 不能使用特殊字符
                break;
            case 1:
                // 昵称符合规范
                dialogContent = "确定花费20金币更改昵称吗？";
                showRed = true;
                break;
            // Any status outside -1, -2, -3 and 1 gets a generic rejection message.
            default:
                dialogContent = "昵称不符合规范";
                showRed = false;
                break;
        }


        // The dialog opens even for invalid names; only the message and showRed distinguish the
        // cases.
        nicknameConfirmDialogFragment = new NicknameConfirmDialogFragment();
        nicknameConfirmDialogFragment.setDialogContent(dialogContent, showRed);
        // The text is read again here; because this runs synchronously on the main thread, it
        // matches the validated value.
        nicknameConfirmDialogFragment.show(getSupportFragmentManager(), "dialog", editTextNickName.getText().toString());
        // The listener is attached right after show, so a success reported by the dialog reaches
        // onModifySuccess.
        nicknameConfirmDialogFragment.setNickNameModifySuccessListener(this);


    }

    @Override
    public void onModifySuccess() {
        // Only finishes; no result code or intent is set here before the screen closes.
        finish();
    }
}
