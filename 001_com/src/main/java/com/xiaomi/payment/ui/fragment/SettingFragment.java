/*
 * Builds the payment security settings screen from a preference XML and keeps it in step with the
 * lock-pattern and no-password-pay values stored through MibiLockPatternUtils for the current
 * Session. mSession is taken from the host BaseActivity in onActivityCreated, and onStart, the
 * click handler and the threshold listener all read it, so they rely on that step having run
 * first. Visibility and no-password toggles write straight to storage. Enabling, disabling or
 * modifying the pattern goes through PatternActivity with startActivityForResult, and a successful
 * result restarts the LockPatternObserver tick. onStart re-reads the stored flags, so the
 * checkboxes show what is stored rather than what was clicked.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.LockPatternObserver;
import com.xiaomi.payment.data.MibiLockPatternUtils;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.ui.PatternActivity;

import braneto.app.ActionBar;
import braneto.preference.MiuiCheckBoxPreference;
import braneto.preference.MiuiListPreference;
import braneto.preference.MiuiPreferenceCategory;
import braneto.preference.PreferenceFragment;

public class SettingFragment extends PreferenceFragment {
    private static final String TAG = "SettingFragment";
    /**
     * Each pattern flow uses its own request code so onActivityResult can tell which flow has
     * returned and which result code counts as success.
     */
    private static final int CHOOSE_PATTERN_REQUEST = 100;
    private static final int DISABLE_PATTERN_REQUEST = 101;
    private static final int MODIFY_PATTERN_REQUEST = 102;
    private static final String DEFAULT_THRESHOLD_VALUE = "10000";
    protected Session mSession;
    /**
     * These keys are passed to findPreference in onCreate, so each must match the key of its
     * preference in the loaded XML.
     */
    private String PREF_ENABLE_PATTERN = "enable_pattern";
    private String PREF_VISIBLE_PATTERN = "visible_pattern";
    private String PREF_MODIFY_PATTERN = "modify_pattern";
    private String PREF_CATEGORY_PASSWORD = "category_password";
    private String PREF_ENABLE_NOPASSWORDPAY = "enable_no_password";
    private String PREF_NOPWD_THRESHOLD = "password_threshold";
    private MiuiCheckBoxPreference mPatternEnabled;
    private MiuiCheckBoxPreference mPatternVisibled;
    private MiuiCheckBoxPreference mPayNoPasswordEnabled;
    private MiuiListPreference mNoPasswordThresholds;
    private MiuiPreferenceCategory mPasswordCategory;

    /**
     * Stores the chosen threshold and relabels the list with the matching entry text; returning
     * true lets the ListPreference accept the new value.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == mNoPasswordThresholds) {
                String thresholdValue = String.valueOf(newValue);
                MibiLockPatternUtils.setMibiNoPwdThresholdValue(mSession, thresholdValue);
                mNoPasswordThresholds.setDefaultValue(thresholdValue);
                String entry = getListEntryOfValue(mNoPasswordThresholds, thresholdValue);
                mNoPasswordThresholds.setTitle(getString(R.string.mibi_title_password_threshold, entry));
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts below need the XML to declare each key with the matching Miui preference type,
        // or onCreate fails with a ClassCastException.
        addPreferencesFromResource(R.xml.mibi_security_setting);
        mPatternEnabled = (MiuiCheckBoxPreference) findPreference(PREF_ENABLE_PATTERN);
        mPatternVisibled = (MiuiCheckBoxPreference) findPreference(PREF_VISIBLE_PATTERN);
        mPayNoPasswordEnabled = (MiuiCheckBoxPreference) findPreference(PREF_ENABLE_NOPASSWORDPAY);
        mNoPasswordThresholds = (MiuiListPreference) findPreference(PREF_NOPWD_THRESHOLD);
        mPasswordCategory = (MiuiPreferenceCategory) findPreference(PREF_CATEGORY_PASSWORD);
    }

    protected String getFragmentTitle() {
        return getResources().getString(R.string.mibi_security_setting);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpActionBar();
        // The host must be a BaseActivity; mSession is set here and every later read of stored
        // settings goes through it.
        mSession = ((BaseActivity) getActivity()).getSession();

        boolean enabledNoPwd = MibiLockPatternUtils.isMibiNoPwdPayEnabled(mSession);
        mPayNoPasswordEnabled.setChecked(enabledNoPwd);

        // An empty stored threshold is replaced by "10000" and written back, so the list and later
        // reads both see that value.
        String value = MibiLockPatternUtils.getMibiNoPwdThresholdValue(mSession);
        String nopwdValue = value;
        if (TextUtils.isEmpty(nopwdValue)) {
            nopwdValue = DEFAULT_THRESHOLD_VALUE;
            MibiLockPatternUtils.setMibiNoPwdThresholdValue(mSession, DEFAULT_THRESHOLD_VALUE);
        }
        mNoPasswordThresholds.setOnPreferenceChangeListener(mPreferenceChangeListener);
        // The stored value is mapped to its index in the list's values, and the same value
        // supplies the entry text shown in the title.
        mNoPasswordThresholds.setValueIndex(mNoPasswordThresholds.findIndexOfValue(nopwdValue));
        String entry = getListEntryOfValue(mNoPasswordThresholds, nopwdValue);
        mNoPasswordThresholds.setTitle(getString(R.string.mibi_title_password_threshold, entry));

        // The password category is removed from the screen only after the other preferences are
        // bound, and its field keeps the reference found in onCreate.
        getPreferenceScreen().removePreference(mPasswordCategory);
    }

    /**
     * On a pad, a custom bar shows the title and a cancel button that finishes the activity, and
     * the right button is hidden. Elsewhere the standard bar shows the title with home-as-up,
     * which onOptionsItemSelected handles.
     */
    protected void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        if (PaymentUtils.isPad()) {
            actionBar.setCustomView(R.layout.mibi_custom_action_bar);
            // show custom view only
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            title.setText(getFragmentTitle());

            Button left = (Button) actionBar.getCustomView().findViewById(R.id.buttonLeft);
            left.setText(getResources().getString(R.string.mibi_cancel));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   getActivity().finish();
                }
            });

            Button right = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
            right.setVisibility(View.GONE);
        } else {
            // home-as-up, masked with use-logo, show-home and home-as-up
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_HOME_AS_UP,
                    android.app.ActionBar.DISPLAY_USE_LOGO | android.app.ActionBar.DISPLAY_SHOW_HOME
                            | android.app.ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setTitle(getFragmentTitle());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, including the return from PatternActivity, so a cancelled
        // pattern flow leaves the enable box showing the stored state.
        boolean enabled = MibiLockPatternUtils.isMibiLockPatternEnabled(mSession);
        boolean visibled = MibiLockPatternUtils.isMibiVisiblePatternEnabled(mSession);
        mPatternEnabled.setChecked(enabled);
        mPatternVisibled.setChecked(visibled);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // The enable checkbox does not toggle directly. Turning the pattern on or off must pass
        // through PatternActivity, where the disable type disables and the enable type chooses.
        if (TextUtils.equals(PREF_ENABLE_PATTERN, key)) {
            boolean enabled = MibiLockPatternUtils.isMibiLockPatternEnabled(mSession);
            if (enabled) {
                startPatternActivity(DISABLE_PATTERN_REQUEST, PatternActivity.PATTERN_TYPE_DISABLE);
            } else {
                startPatternActivity(CHOOSE_PATTERN_REQUEST, PatternActivity.PATTERN_TYPE_ENABLE);
            }
        } else if (TextUtils.equals(PREF_VISIBLE_PATTERN, key)) {
            // The new flag is the inverse of the stored value, not of the checkbox's checked
            // state.
            boolean enabled = MibiLockPatternUtils.isMibiVisiblePatternEnabled(mSession);
            MibiLockPatternUtils.setMibiLockPatternVisible(mSession, !enabled);
        } else if (TextUtils.equals(PREF_MODIFY_PATTERN, key)) {
            startPatternActivity(MODIFY_PATTERN_REQUEST, PatternActivity.PATTERN_TYPE_MODIFY);
        } else if (TextUtils.equals(PREF_ENABLE_NOPASSWORDPAY, key)) {
            boolean enabled = MibiLockPatternUtils.isMibiNoPwdPayEnabled(mSession);
            MibiLockPatternUtils.setMibiNoPwdPayEnabled(mSession, !enabled);
        }
        // Every click is reported as handled, including clicks on keys not matched above.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PaymentUtils.DEBUG) {
            Log.v(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
        }
        // Request codes other than the three pattern codes are ignored.
        switch (requestCode) {
            case CHOOSE_PATTERN_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    LockPatternObserver.startTick();
                }
                break;
            case DISABLE_PATTERN_REQUEST:
                // Disable success is signalled by RESULT_VERIFIED_OK, not RESULT_OK.
                if (resultCode == PatternActivity.RESULT_VERIFIED_OK) {
                    LockPatternObserver.startTick();
                }
                break;
            case MODIFY_PATTERN_REQUEST:
                // Modify accepts either result, since both RESULT_OK and RESULT_VERIFIED_OK restart
                // the tick.
                if (resultCode == Activity.RESULT_OK || resultCode == PatternActivity.RESULT_VERIFIED_OK) {
                    LockPatternObserver.startTick();
                }
                break;
        }
    }

    /**
     * Finds the value's position in the list's values and returns the entry text at that position.
     * A null value gives null. For example, if "10000" is the third value, the third entry's text
     * is returned.
     */
    private String getListEntryOfValue(ListPreference list, String value) {
        String entry = null;
        if (value != null) {
            CharSequence[] entries = list.getEntries();
            int index = list.findIndexOfValue(value);
            entry = entries[index].toString();
        }
        return entry;
    }

    /**
     * Sends PatternActivity the flow type together with the session's uuid and account.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing PatternActivity in the task and clears any
     * activities above it. The request code comes back in onActivityResult.
     */
    private void startPatternActivity(int requestCode, int patternType) {
        Intent intent = new Intent(getActivity(), PatternActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payment_pattern_type", patternType);
        intent.putExtra("payment_session", mSession.getUuid());
        intent.putExtra("payment_account", mSession.getAccount());
        startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled: it closes the activity. Any other item returns false and
        // is left to other handlers.
        if ((item.getItemId() == android.R.id.home)) {
            getActivity().finish();
            return true;
        }
        return false;
    }
}
