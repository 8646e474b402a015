/*
 * Screen for editing silent hours: a switch and two time rows, one for the start and one for the
 * end. onCreate copies the stored hours into the *_BEFORE keys, then initViews shows the switch
 * state and the stored times. Picking a time saves it at once through PushManager.saveAcceptTime
 * and updates the row. onStop calls updateAcceptTime, so the push window is rebuilt from whatever
 * is stored each time the screen leaves view.
 */
package com.xiaomi.bbs.business.setting.silentmode;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.widget.BbsCheckPreference;
import com.xiaomi.bbs.widget.BbsPreference;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SilentModeActivity extends BaseActivity implements View.OnClickListener {

    private BbsCheckPreference silentModeSwitch;
    private BbsPreference startTimePreference;
    private BbsPreference endTimePreference;

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, SilentModeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_silent_mode);
        setTitle(R.string.silent_mode);

        // Snapshot taken before any edit, so the values as they were on entry stay stored after
        // the pickers overwrite the live keys. The defaults match PushManager's 22:00 and 08:00.
        SharedPreferences sp1 = getSharedPreferences(PushManager.ACCEPT_TIME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp1.edit();
        editor.putInt(PushManager.START_HOUR_BEFORE, sp1.getInt(PushManager.START_HOUR, 22));
        editor.putInt(PushManager.START_MINUTE_BEFORE, sp1.getInt(PushManager.START_MINUTE, 0));
        editor.putInt(PushManager.END_HOUR_BEFORE, sp1.getInt(PushManager.END_HOUR, 8));
        editor.putInt(PushManager.END_MINUTE_BEFORE, sp1.getInt(PushManager.END_MINUTE, 0));
        editor.apply();

        initViews();
    }

    private void initViews() {
        final PushManager pushManager = PushManager.getInstance(getApplicationContext());

        silentModeSwitch = (BbsCheckPreference) findViewById(R.id.bpSilentModeSwitch);
        startTimePreference = (BbsPreference) findViewById(R.id.bpStartTime);
        endTimePreference = (BbsPreference) findViewById(R.id.bpEndTime);

        startTimePreference.setOnClickListener(this);
        endTimePreference.setOnClickListener(this);

        // Only greys out or enables the time rows; this listener does not store the switch value
        // that updateAcceptTime later reads from KEY_SILENT_MODEL_ENABLE.
        silentModeSwitch.setOnCheckedChangedListener(new BbsCheckPreference.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                setTimeItemsEnabled(isChecked);
            }
        });

        // The rows start in the state of the stored switch, which defaults to off.
        boolean slientModeEnable = PreferencesUtil.getBoolean(this, PushManager.KEY_SILENT_MODEL_ENABLE, false);
        setTimeItemsEnabled(slientModeEnable);

        // loadAcceptTime ignores the switch, so the stored times show even while silent mode is
        // off.
        Date startDate = pushManager.loadAcceptTime(PushManager.KEY_START_TIME);
        Date endDate = pushManager.loadAcceptTime(PushManager.KEY_END_TIME);
        showTime(PushManager.KEY_START_TIME, startDate);
        showTime(PushManager.KEY_END_TIME, endDate);
    }

    /**
     * Colour and enabled state change together; disabled rows still show their times.
     */
    private void setTimeItemsEnabled(boolean enabled) {
        int titleColor = enabled ? getResources().getColor(R.color.forum_main_black2)
                : getResources().getColor(R.color.all9);
        startTimePreference.setTitleTextColor(titleColor);
        endTimePreference.setTitleTextColor(titleColor);

        startTimePreference.setEnabled(enabled);
        endTimePreference.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        final PushManager pushManager = PushManager.getInstance(SilentModeActivity.this);
        int id = v.getId();
        switch (id) {
            case R.id.bpStartTime:
                // The dialog starts at getEffectiveTime, not loadAcceptTime, so it opens on the
                // stored start only while silent mode is on; otherwise it opens at 23:59.
                int[] start = FormatUtil.parseDate(pushManager.getEffectiveTime(PushManager.KEY_START_TIME));
                new TimePickerDialog(SilentModeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Date date = FormatUtil.parseDate(hourOfDay, minute);
                        pushManager.saveAcceptTime(date, PushManager.KEY_START_TIME);
                        showTime(PushManager.KEY_START_TIME, date);
                    }
                }, start[0], start[1], true).show();
                break;
            case R.id.bpEndTime:
                // Same as the start row, except that with silent mode off the picker opens at
                // 00:00.
                int[] end = FormatUtil.parseDate(pushManager.getEffectiveTime(PushManager.KEY_END_TIME));
                new TimePickerDialog(SilentModeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Date date = FormatUtil.parseDate(hourOfDay, minute);
                        pushManager.saveAcceptTime(date, PushManager.KEY_END_TIME);
                        showTime(PushManager.KEY_END_TIME, date);
                    }
                }, end[0], end[1], true).show();
                break;
            default:
                break;
        }
    }

    private void showTime(String key, Date date) {
        // HH:mm gives a two-digit, 24-hour time, so 8:05 shows as 08:05. A key other than the two
        // known ones changes no row.
        String timeStr = new SimpleDateFormat("HH:mm").format(date);
        if (PushManager.KEY_START_TIME.equals(key)) {
            startTimePreference.setRightTitle(timeStr);
        } else if (PushManager.KEY_END_TIME.equals(key)) {
            endTimePreference.setRightTitle(timeStr);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final PushManager pushManager = PushManager.getInstance(SilentModeActivity.this);
        pushManager.updateAcceptTime();
    }
}
