/*
 * Edits the user's birthday with a DatePicker. The starting date comes from the cached profile's
 * "year-month-day" string; if there is none, it starts at 1985-1-1 with a placeholder label. Every
 * change in the picker updates the birthday array, the label and the prebuilt requestArgs JSON
 * together. The title-bar save button starts ModifyProfileTask, which sends requestArgs and, on
 * success, writes the date into the cached profile and navigates back.
 */
package com.xiaomi.bbs.mine;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.lang.reflect.Field;

/**
 * Description:生日编辑页面
 */

public class BirthdayFragment extends BaseFragment {

    private View rootView;
    private TextView birthdayShow;
    private TextView saveButton;
    private BbsUserInfoDetail userInfo;
    private DatePicker datePicker;

    private String birthdayText;
    /**
     * Month is held as 1 to 12, unlike the picker's 0-based month.
     */
    private int[] birthday = new int[3];//year month day
    private String requestArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_birthday_fragment, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        onFragmentResume();//在代码中处理标题栏
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        // "0-0-0" is treated as unset; any other value is split on "-" and must yield three
        // integers.
        if (userInfo != null && userInfo.birthday != null && !"0-0-0".equals(userInfo.birthday)) {
            String[] tempDate = userInfo.birthday.split("-");
            birthday[0] = Integer.parseInt(tempDate[0]);
            birthday[1] = Integer.parseInt(tempDate[1]);
            birthday[2] = Integer.parseInt(tempDate[2]);
            birthdayText = birthday[0] + "年" + birthday[1] + "月" + birthday[2] + "日";
        } else {
            birthday[0] = 1985;
            birthday[1] = 1;
            birthday[2] = 1;
            birthdayText = "请选择";
        }
        // Built here as well as in the listener, so saving without touching the picker sends the
        // initial date, which is 1985-1-1 when no birthday was cached.
        requestArgs   = "{"                +
                "\"birthyear\":\""   + birthday[0] + "\","          +
                "\"birthmonth\":\""     + birthday[1] + "\","      +
                "\"birthday\":\""    + birthday[2] + "\""             +
                "}";
        birthdayShow = (TextView) rootView.findViewById(R.id.my_birthday_show);
        birthdayShow.setText(birthdayText);

        datePicker = (DatePicker) rootView.findViewById(R.id.birthday_datepicker);
        tintPicker(datePicker);
        // The picker's month is 0-based, so it is passed minus one and read back plus one; for
        // example, stored month 3 is shown as picker month 2.
        datePicker.init(birthday[0], birthday[1]-1, birthday[2], new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthday[0] = year;
                birthday[1] = monthOfYear+1;
                birthday[2] = dayOfMonth;
                birthdayText = birthday[0] + "年" + birthday[1] + "月" + birthday[2] + "日";
                requestArgs   = "{"                +
                        "\"birthyear\":\""   + birthday[0] + "\","          +
                        "\"birthmonth\":\""     + birthday[1] + "\","      +
                        "\"birthday\":\""    + birthday[2] + "\""             +
                        "}";
                birthdayShow.setText(birthdayText);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();//在代码中处理标题栏
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_birthday_title);

        //保存按钮
        saveButton = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncTaskUtils.exeNetWorkTask(new ModifyProfileTask());
            }
        });

    }

    // 通过反射修改日期选择器的分割线颜色
    private void tintPicker(DatePicker datePicker) {
        // Assumes the picker's first child holds a LinearLayout whose children are the number
        // pickers. For each child it finds NumberPicker's declared field mSelectionDivider, sets
        // it to a solid color drawable, and stops scanning fields at the first match. Reflection
        // errors are only printed.
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout firstDateLayout = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < firstDateLayout.getChildCount(); i++) {
            View npChild = firstDateLayout.getChildAt(i);
            Field[] npPickerFields = NumberPicker.class.getDeclaredFields();
            for (Field tempField : npPickerFields
            ) {
                if (tempField.getName().equals("mSelectionDivider")) {
                    tempField.setAccessible(true);
                    try {
                        tempField.set(npChild, new ColorDrawable(getResources().getColor(R.color.nickname_dialog_button_confirm)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 提交修改
     */
    private class ModifyProfileTask extends AsyncTask<Object, Integer, ApiManager.MultiModifyProfileResult> {

        @Override
        protected ApiManager.MultiModifyProfileResult doInBackground(Object... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.MultiModifyProfileResult result) {
            handleResult(result);
        }

        protected ApiManager.MultiModifyProfileResult requestModify(Object... params) {
            // Ignores its arguments and sends the requestArgs field as it is when the background
            // step runs.
            return ApiManager.multiModifyProfileResult(requestArgs);
        }

        protected void handleResult(ApiManager.MultiModifyProfileResult result) {
            // Unlike the address page, this also stops when the fragment is not visible.
            if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                return;
            }
            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {//修改成功
                    // Fetches the cached profile again if none was loaded at start, so a success
                    // can still be stored.
                    if(userInfo == null) {
                        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
                    }
                    if (userInfo != null) {
                        // Written without zero padding, for example 1990-3-7, which is the form
                        // initView splits and parses.
                        userInfo.birthday = birthday[0] + "-" + birthday[1] + "-" + birthday[2];
                        LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                    }
                    getActivity().onBackPressed();
                    ToastUtil.show("修改成功");
                } else {//修改失败
                    ToastUtil.show("修改失败");
                }
            }
        }
    }

}
