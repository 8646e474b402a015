/*
 * Shows the user's birthday and lets it be changed with a date picker, then saves it to the
 * server. initView splits the stored year-month-day string into birthArray. The picker listener
 * keeps birthArray, the display text and the request body postBirthData in step on every change.
 * The title bar's save button starts ModifyBirthdayTask, which sends postBirthData and, on
 * success, writes the date back into the cached user record and leaves the page.
 */
package com.xiaomi.bbs.plugin.mine;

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

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.api.ApiManager;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;

import java.lang.reflect.Field;

/**
 * 生日页面
 */
public class BirthdayFragment extends BaseFragment {
    private View viewRoot;
    //修改用户信息
    private BbsUserInfoDetail mUserDetailData;
    private TextView titleRightIcon;
    //生日控件
    private DatePicker datePicker;
    //生日显示框
    private TextView birthdayShow;
    //生日
    private int[] birthArray = new int[3];
    //显示用生日中文
    private String birthdayString;
    //上传用生日格式
    private String postBirthData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.my_birthday_fragment, container, false);
        initView();
        return viewRoot;
    }

    /**
     * Sets up the title bar before reading the user record; the record's birthday decides the
     * picker's starting date.
     */
    private void initView() {
        onFragmentResume();

        mUserDetailData = getUserInfo(getActivity());

        //初始化用户个性数据
        if (mUserDetailData.birthday.equals("0-0-0")) {
            // "0-0-0" marks an unset birthday. The picker then starts at the first day of 1985
            // while the label asks the user to choose. postBirthData is still built from these
            // defaults, so saving without touching the picker sends 1985, 1, 1.
            birthArray[0] = 1985;
            birthArray[1] = 1;
            birthArray[2] = 1;
            birthdayString = "请选择";
        } else {
            // The stored string is split on "-" into year, month and day, with the month counted
            // from 1.
            String stringBirthArray[] = mUserDetailData.birthday.split("-");
            birthArray[0] = Integer.parseInt(stringBirthArray[0]);
            birthArray[1] = Integer.parseInt(stringBirthArray[1]);
            birthArray[2] = Integer.parseInt(stringBirthArray[2]);
            birthdayString = birthArray[0] + "年" + birthArray[1] + "月" + birthArray[2] + "日";
        }
        // Built here as well as in the listener, so the save button always has a body to send even
        // if the date never changes.
        postBirthData = "{" + "\"birthyear\":" + "\"" + birthArray[0] + "\"" + "," + "\"birthmonth\":" +
                        "\"" + birthArray[1] + "\"" + "," + "\"birthday\":" + "\"" + birthArray[2] + "\"" + "}";
        birthdayShow = (TextView) viewRoot.findViewById(R.id.my_birthday_show);
        birthdayShow.setText(birthdayString);

        //初始化生日选择器
        datePicker = (DatePicker) viewRoot.findViewById(R.id.birthday_datepicker);

        //自定义生日框焦点色
        setDatePickerDividerColor(datePicker);

        //默认日期，DatePicker的月份从0开始
        datePicker.init(birthArray[0], (birthArray[1] - 1), birthArray[2],
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthArray[0] = year;
                        birthArray[1] = monthOfYear + 1;
                        birthArray[2] = dayOfMonth;
                        birthdayString = birthArray[0] + "年" + birthArray[1] + "月" + birthArray[2] + "日";
                        postBirthData = "{" + "\"birthyear\":" + "\"" + birthArray[0] + "\"" + "," +
                                        "\"birthmonth\":" + "\"" + birthArray[1] + "\"" + "," + "\"birthday\":"
                                        + "\"" + birthArray[2] + "\"" + "}";
                        birthdayShow.setText(birthdayString);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_birthday_title);
        titleRightIcon = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag
                ("title_bar_menu_send");
        titleRightIcon.setBackgroundDrawable(getResources().getDrawable
                (R.drawable.nickname_send_bg));
        titleRightIcon.setText("保存");
        titleRightIcon.setVisibility(View.VISIBLE);

        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task reads postBirthData when it runs, so it sends the latest picker value.
                AsyncTaskUtils.exeNetWorkTask(new ModifyBirthdayTask(), new Object[0]);
            }
        });
    }

    //自定义生日框焦点色
    @SuppressWarnings("deprecation")
    private void setDatePickerDividerColor(DatePicker datePicker) {
        //DatePicker的第一个子布局
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        //年月日选择器所在的布局
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // Assumes the DatePicker's first child holds a layout whose children are all
        // NumberPickers, one per field. Each picker's private mSelectionDivider drawable is
        // replaced by reflection with a solid color.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            //通过反射设置每个NumberPicker的分割线颜色
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // Stops scanning the fields once the divider field has been set.
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color
                                .nickname_dialog_button_confirm)));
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

    //修改生日
    private class ModifyBirthdayTask extends AsyncTask<Object, Void, ApiManager.MultiModifyProfileResult> {

        @Override
        protected ApiManager.MultiModifyProfileResult doInBackground(Object... objects) {
            return ApiManager.multiModifyProfileResult(postBirthData);
        }

        @Override
        protected void onPostExecute(ApiManager.MultiModifyProfileResult result) {
            // Also skips the result when this fragment is no longer visible, so no toast or
            // navigation happens after the user has left.
            if (getActivity() == null || getActivity().isFinishing() || !BirthdayFragment.this.isVisible()) {
                return;
            }

            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {
                    // Rebuilt in the same unpadded year-month-day form that initView splits.
                    mUserDetailData.birthday = birthArray[0] + "-" + birthArray[1] + "-" + birthArray[2];
                    updateBbsUserInfoDetail(getActivity(), mUserDetailData);
                    getActivity().onBackPressed();
                    ToastUtil.show("修改成功");
                } else {
                    ToastUtil.show("修改失败");
                }
            }
        }
    }
}
