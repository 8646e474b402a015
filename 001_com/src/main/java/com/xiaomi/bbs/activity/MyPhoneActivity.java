/*
 * Lets the user replace the bound phone number. The current number arrives in the "phone" extra
 * and is shown in a label, while newPhoneNumber tracks the edit box as the user types. The confirm
 * button runs ModifyPhoneTask, which sends newPhoneNumber to the server. On success the task
 * writes the number into LoginManager's cached user detail, returns result code 1 with a
 * "newMobile" extra, and finishes; on any other code it shows a toast.
 */
package com.xiaomi.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class MyPhoneActivity extends BaseActivity {
    private TextView mTitle;
    private TextView myPhone;
    private TextView titleRightIcon;
    private EditText editTextPhone;
    /**
     * Both fields start empty, so the label shows no number when no "phone" extra arrives, and a
     * tap on confirm before any typing sends an empty string.
     */
    private String oldPhoneNumber = "";
    private String newPhoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.my_phone_activity);

        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mTitle.setText(R.string.my_phone_title);

        editTextPhone = (EditText) findViewById(R.id.edit_phone);
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPhoneNumber = editTextPhone.getText().toString();

                // This length check only hides the keyboard, for example when the eleventh digit
                // is typed; the confirm button sends whatever text is present.
                if (newPhoneNumber.length() == 11) {
                    KeyBoardUtils.hideSoftInput(MyPhoneActivity.this, editTextPhone);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleRightIcon = (TextView) findViewById(R.id.title_bar_menu_send);
        titleRightIcon.setBackgroundResource(R.drawable.nickname_send_bg);
        titleRightIcon.setText("确定");
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap starts its own task, and the task reads newPhoneNumber when it runs
                // rather than when the button was pressed.
                AsyncTaskUtils.exeNetWorkTask(new ModifyPhoneTask());
            }
        });

        // 获取通过intent传递过来的bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("phone")) {
                oldPhoneNumber = bundle.getString("phone");
            }
        }
        myPhone = (TextView) findViewById(R.id.my_phone);
        myPhone.setText("你目前绑定的手机号为 " + oldPhoneNumber + "， 可以在此更换新的手机号");
    }


    private class ModifyPhoneTask extends AsyncTask<Object, Void, BbsApiManager.ModifyPhoneResult> {

        @Override
        protected BbsApiManager.ModifyPhoneResult doInBackground(Object... params) {
            return BbsApiManager.modifyPhone(newPhoneNumber);
        }

        @Override
        protected void onPostExecute(BbsApiManager.ModifyPhoneResult result) {
            super.onPostExecute(result);

            // A null result or a finishing screen returns here without any toast.
            if (isFinishing() || result == null) {
                return;
            }

            if (result.code == BbsApiManager.CODE_SUCCESS) {
                LoginManager.getInstance().mBbsUserInfoDetail.mobile = newPhoneNumber;
                // The caller accepts any positive code as success, so 1 passes while a back press,
                // which yields RESULT_CANCELED (0), does not.
                int resultCode = 1;// 改变结果集
                Intent intent = new Intent();
                intent.putExtra("newMobile", newPhoneNumber);
                MyPhoneActivity.this.setResult(resultCode, intent);

                finish();
            } else {
                ToastUtil.show("修改失败");
            }
        }
    }
}
