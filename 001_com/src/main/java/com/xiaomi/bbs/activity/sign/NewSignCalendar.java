/*
 * Shows the sign record for the current month. onViewCreated sets the year and month labels from
 * the device clock and requests that month's record from UserApi. It then passes a list result to
 * NewSignCalendarView on the main thread.
 */
package com.xiaomi.bbs.activity.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.sign.widget.NewSignCalendarView;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.LogUtil;

import java.util.Calendar;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class NewSignCalendar extends SimpleFragment {
    private TextView yearView;
    private TextView monthView;
    private NewSignCalendarView calendarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_sign_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("签到记录");

        calendarView = (NewSignCalendarView) view.findViewById(R.id.calendarView);
        yearView = (TextView) view.findViewById(R.id.yearView);
        monthView = (TextView) view.findViewById(R.id.monthView);

        Calendar rightNow = Calendar.getInstance();
        int year = rightNow.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 and becomes 1 here, which matches both
        // the label and the request.
        int month = rightNow.get(Calendar.MONTH) + 1;

        yearView.setText(year + "年");
        monthView.setText(month + "月");

        // observeOn moves the callbacks to the main thread, where calendarView can be updated.
        UserApi.signrecord(year, month).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed, so the labels stay as they are and the calendar gets no
                // data.
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }

            public void handleResult(BaseResult baseResult) {
                // A null result, or data that is not a List, is ignored. The raw list is passed
                // untyped to setData.
                if (baseResult != null) {
                    if (baseResult.data instanceof List) {
                        LogUtil.d(getClass().getSimpleName(), baseResult.data.toString());
                        calendarView.setData((List) baseResult.data);
                    }
                }
            }
        });
    }
}
