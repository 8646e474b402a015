/*
 * Lets the user pick one of the inserted SIM cards and register a phone account through it. The
 * SIM list is built from the slots that report a card, and the chosen row is kept in mSimPosition.
 * Confirm launches an external prompt activity; its OK result starts ActivatePhoneTask in the
 * background. When that task succeeds it chains into VerifyActivatePhoneTask, passing the phone
 * number and hashed SIM id it stored in the shared fields. The "other ways" link instead replaces
 * this fragment with a phone-entry or email-entry fragment in the same container.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.CloudServiceFailureException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSimFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SelectSimFragment.class.getSimpleName();

    /**
     * Intent action for the activation prompt, sent only to the package returned by
     * getActivatePackageName().
     */
    private static final String ACTION_ACTIVATE_SIM = "com.xiaomi.action.PROMPT_ACTIVATE_SIM";

    /**
     * Request code that onActivityResult matches to recognise the prompt's result.
     */
    private static final int START_PROMPT_ACTIVATE = 100;

    /**
     * Region from the arguments, handed on to the verify task and from there to the next
     * fragments.
     */
    private String mRegion;
    /**
     * Package name from the arguments, used here only as a value in mLogParams.
     */
    private String mPackageName;

    /**
     * mPhone and mSimId are first filled from the prompt result, then overwritten with the values
     * ActivatePhoneTask gets back, and read by asyncVerifyPhone.
     */
    private String mPhone;
    private String mSimId;
    /**
     * Activation method returned by the prompt; it defaults to 2 when the extra is missing.
     */
    private int mActivateMethod;
    private TextView mOtherWaysRegisterView;
    private CheckBox mLicenseCheckBox;
    private Button mConfirmBtn;

    /**
     * At most one task of each kind is referenced; starting a new one cancels the one held before.
     */
    private ActivatePhoneTask mActivatePhoneTask;
    private VerifyActivatePhoneTask mVerifyPhoneTask;

    private SimIndexAdapter mSimIndexAdapter;
    /**
     * mSimPosition is the selected list row, not a slot number; mSimIndices maps each row to its
     * slot. With two slots and a card only in slot 1, mSimIndices is [1], so row 0 means slot 1.
     */
    private int mSimPosition;
    private int[] mSimIndices;

    /**
     * Only the package name is ever put in here, and only when arguments exist.
     */
    private Map<String, Object> mLogParams = new HashMap<String, Object>();

    private AnalyticsTracker mAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, mPackageName and mRegion stay null and no log parameter is added.
        Bundle args = getArguments();
        if (args != null) {
            mPackageName = args.getString("androidPackageName");
            mRegion = args.getString("extra_build_region_info");

            mLogParams.put("package_name", mPackageName);
        }

        mAnalytics = AnalyticsTracker.getInstance();
        // The session started here is ended in onDestroy.
        mAnalytics.startSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.passport_select_sim, container, false);

        mOtherWaysRegisterView = (TextView) mView.findViewById(R.id.tv_register_by_other_ways);
        int otherWaysRegisterTextId = R.string.passport_reg_using_other_phone;
        // The link text follows the same check that onClick uses to choose between the dialog and
        // direct phone entry.
        if (supportEmailRegistration()) {
            otherWaysRegisterTextId = R.string.passport_reg_type_other_ways;
        }
        mOtherWaysRegisterView.setText(otherWaysRegisterTextId);
        mLicenseCheckBox = (CheckBox) mView.findViewById(R.id.license);
        mConfirmBtn = (Button) mView.findViewById(R.id.btn_confirm);

        mOtherWaysRegisterView.setOnClickListener(this);

        // The SIM rows and the row-to-slot mapping are built before any click can read
        // mSimPosition or mSimIndices.
        processMultiSimsForRegister(mView);

        SysHelper.setLicense(getActivity(), mLicenseCheckBox);
        // The confirm button's enabled state tracks every later change of the license checkbox.
        mLicenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfirmBtn.setEnabled(isChecked);
            }

        });

        mConfirmBtn.setOnClickListener(this);

        return mView;
    }


    @Override
    public void onDestroy() {
        // Both background tasks are cancelled and released when the fragment is destroyed, and
        // only then is the analytics session ended.
        if (mVerifyPhoneTask != null) {
            mVerifyPhoneTask.cancel(true);
            mVerifyPhoneTask = null;
        }

        if (mActivatePhoneTask != null) {
            mActivatePhoneTask.cancel(true);
            mActivatePhoneTask = null;
        }

        mAnalytics.endSession();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case START_PROMPT_ACTIVATE: {
            // Any result other than OK leaves the fields unchanged and starts nothing.
            if (resultCode == Activity.RESULT_OK) {
                mActivateMethod = data.getIntExtra("extra_activate_method", 2);
                mPhone = data.getStringExtra("extra_activate_phone");
                mSimId = data.getStringExtra("extra_simId");
                asyncActivatePhone();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Cancels any earlier activation first, so a repeated prompt result never leaves two
     * activations running side by side.
     */
    private void asyncActivatePhone() {
        if (mActivatePhoneTask != null) {
            mActivatePhoneTask.cancel(true);
        }
        mActivatePhoneTask = new ActivatePhoneTask();
        mActivatePhoneTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    private void asyncVerifyPhone() {
        if (mVerifyPhoneTask != null) {
            mVerifyPhoneTask.cancel(true);
        }
        // The ticket argument is passed as null. In VerifyPhoneTask an invalid-phone error with an
        // empty ticket therefore gives code 8 rather than 7.
        mVerifyPhoneTask = new VerifyActivatePhoneTask(getActivity(), mAnalytics, getView(), mRegion);
        mVerifyPhoneTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton(), mPhone, null, mSimId);
    }

    private String getSimInfoStr(int simIndex) {
        // A null operator name becomes an empty string, so every inserted SIM still gets a row.
        String simInfoStr = PassportExternal.getPassportInterface().getSimOperatorName(simIndex);
        if (simInfoStr == null) {
            simInfoStr = "";
        }
        return simInfoStr;
    }

    /**
     * Walks every slot and adds a row for each slot with a card, and position counts rows. With
     * slots 0 to 2 and cards in slots 0 and 2, the rows are [name0, name2] and mSimIndices is [0,
     * 2]. The array is sized by getSimCount(), not by the number of slots.
     */
    private void processMultiSimsForRegister(View mView) {
        int simCount = PassportExternal.getPassportInterface().getSimCount();
        int slotCount = PassportExternal.getPassportInterface().getSlotCount();
        ListView SimInfoView = (ListView) mView.findViewById(android.R.id.list);
        // The list is made visible whatever the SIM count.
        SimInfoView.setVisibility(View.VISIBLE);
        ArrayList<String> simInfoStrList = new ArrayList<String>(simCount);
        mSimIndices = new int[simCount];
        int position = 0;
        for (int i = 0; i < slotCount; ++i) {
            if (PassportExternal.getPassportInterface().isSimInserted(i)) {
                simInfoStrList.add(getSimInfoStr(i));
                mSimIndices[position] = i;
                position++;
            }
        }
        mSimIndexAdapter = new SimIndexAdapter(getActivity(), R.layout.passport_sim_list_item, R.id.sim_radio_btn,
                simInfoStrList);
        SimInfoView.setAdapter(mSimIndexAdapter);
        SimInfoView.setOnItemClickListener(this);
    }

    private boolean supportEmailRegistration() {
        // A missing passport interface counts as no email support.
        return PassportExternal.getPassportInterface() != null
                && PassportExternal.getPassportInterface().supportEmailRegistration();
    }

    @Override
    public void onClick(View v) {
        // With email support the user first chooses a route in a dialog; otherwise the phone-entry
        // fragment replaces this one at once.
        if (v == mOtherWaysRegisterView) {
            if (supportEmailRegistration()) {
                processOtherWaysRegister();
            } else {
                onOtherPhoneReg();
            }
        } else if (v == mConfirmBtn) {
            AccountStatInterface.getInstance().statCountEvent("phone_reg", "click_upLink_reg_btn");

            // Builds a prompt-only activation request for the slot behind the selected row. The
            // answer arrives in onActivityResult under START_PROMPT_ACTIVATE.
            Intent intent = new Intent(ACTION_ACTIVATE_SIM);
            intent.setPackage(PassportExternal.getPassportInterface().getActivatePackageName());
            intent.putExtra("extra_sim_index", getSimIndexForRegister(mSimPosition));
            intent.putExtra("extra_activate_reason", 2);
            intent.putExtra("extra_activate_source", "Xmsf_Registration");
            intent.putExtra("extra_activate_prompt_only", true);
            startActivityForResult(intent, START_PROMPT_ACTIVATE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Stores the row and redraws the list, because each row's radio button is checked in
        // getView by comparing with mSimPosition.
        mSimPosition = position;
        if (mSimIndexAdapter != null) {
            mSimIndexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a dialog with two routes, other phone or email. Each button replaces this fragment and
     * then dismisses the dialog.
     */
    private void processOtherWaysRegister() {

        final Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.passport_reg_by_other_ways_dialog, null);
        builder.setView(v);
        builder.setTitle(R.string.passport_reg_type_other_ways_title);
        final AlertDialog dialog = builder.create();

        v.findViewById(R.id.reg_by_other_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherPhoneReg();
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.reg_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountStatInterface.getInstance().statCountEvent("email_reg", "visit_email_reg_page");
                InputEmailFragment f = new InputEmailFragment();
                // The next fragment gets the same arguments, so package and region carry over.
                f.setArguments(getArguments());
                // The replacement goes into the container that holds this fragment's view.
                SysHelper.replaceToFragment(getActivity(), f, false, ((ViewGroup) getView().getParent()).getId());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void onOtherPhoneReg() {
        AccountStatInterface.getInstance().statCountEvent("phone_reg", "visit_downLink_reg_page");
        InputRegisterPhoneFragment f = new InputRegisterPhoneFragment();
        f.setArguments(getArguments());
        // Forwards this fragment's arguments and replaces it in its parent container.
        SysHelper.replaceToFragment(getActivity(), f, false, ((ViewGroup) getView().getParent()).getId());
    }

    private int getSimIndexForRegister(int simPosition) {
        // Turns a list row into a slot index; the row must be below the number of rows filled in.
        return mSimIndices[simPosition];
    }

    /**
     * Activates the selected SIM in the background and returns -1 on success or a numeric error
     * code. onPostExecute either chains into verification or hands the code to handleRegFailed.
     */
    private class ActivatePhoneTask extends RegTask {

        private DialogFragment sendSmsProgressDialog;

        protected ActivatePhoneTask() {
            super(null, getActivity());
        }

        @Override
        protected Integer doInBackground(String... unused) {
            Context context = getActivity();
            ActivateManager cm = ActivateManager.get(context);

            // Blocks on the worker thread for the activation of the selected slot, using the
            // method and phone from the prompt.
            ActivateManager.ActivateManagerFuture<Bundle> future = cm.blockingActivateSim(
                    getSimIndexForRegister(mSimPosition), mActivateMethod, mPhone, false, null,
                    32);
            Bundle result = null;
            try {
                result = future.getResult();
                AnalyticsHelper.trackEvent(mAnalytics, "reg_by_phone_success");
                AccountStatInterface.getInstance().statCountEvent("phone_reg", "upLink_activate_success");
            } catch (IOException e) {
                Log.e(TAG, "RegBySmsTask error", e);
                AnalyticsHelper.trackEvent(mAnalytics, "reg_by_phone_error_network");
                return 2;
            } catch (OperationCancelledException e) {
                Log.e(TAG, "RegBySmsTask error", e);
                return 5;
            } catch (CloudServiceFailureException e) {
                Log.e(TAG, "RegBySmsTask error", e);
                switch (e.getErrorCode()) {
                case 3:
                    AnalyticsHelper.trackEvent(mAnalytics, "reg_by_phone_error_sim_absent");
                    return 4;
                case 11:
                    AnalyticsHelper.trackEvent(mAnalytics, "reg_by_phone_error_phone_error");
                    return 8;
                default:
                    return 5;
                }
            }

            // A missing result bundle is treated like an unknown failure.
            if (result == null) {
                return 5;
            }

            // These values replace what the prompt returned, and asyncVerifyPhone reads them after
            // this task ends.
            mPhone = result.getString("activate_phone");
            mSimId = result.getString("activate_hashed_sim_id");

            // -1 is the success marker that onPostExecute checks.
            return -1;
        }

        @Override
        protected void onPreExecute() {
            // A dialog that cannot be cancelled stays up while activation runs and is dismissed in
            // onPostExecute.
            sendSmsProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(getActivity().getString(R.string.passport_reging))
                    .setCancelable(false).create();
            sendSmsProgressDialog.show(getActivity().getFragmentManager(), "RegisterProgress");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissal allows state loss because the result may arrive after the activity has
            // saved its state.
            sendSmsProgressDialog.dismissAllowingStateLoss();
            sendSmsProgressDialog = null;

            if (result.intValue() == -1) {
                asyncVerifyPhone();
            } else {
                handleRegFailed(mActivity, result);
            }
        }
    }

    /**
     * Runs the shared phone verification with its last constructor flag set to true. It adds one
     * more success stat and supplies the button listener for the restricted-registration dialog.
     */
    private class VerifyActivatePhoneTask extends VerifyPhoneTask {
        protected VerifyActivatePhoneTask(Activity activity, AnalyticsTracker analyticsTracker, View view,
                String region) {
            super(activity, analyticsTracker, view, region, true);
        }

        @Override
        protected void statSucceedToVerifyPhone() {
            super.statSucceedToVerifyPhone();
            AccountStatInterface.getInstance().statCountEvent("phone_reg", "up_verify_phone_success");
        }

        @Override
        protected DialogInterface.OnClickListener getClickChangePhoneNumListener() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button only switches to entering another phone when the list has at most
                    // one SIM row; otherwise this listener does nothing.
                    if (mSimIndices.length <= 1) {
                        onOtherPhoneReg();
                        dialog.dismiss();
                    }
                }
            };
        }
    }

    /**
     * ArrayAdapter over operator names whose text view is the radio button itself. It checks only
     * the selected row and puts a SIM icon on the left.
     */
    private class SimIndexAdapter extends ArrayAdapter<String> {
        public SimIndexAdapter(Context context, int layoutId, int textViewId, List<String> list) {
            super(context, layoutId, textViewId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg = (ViewGroup) super.getView(position, convertView, parent);
            RadioButton radioButton = (RadioButton) vg.findViewById(R.id.sim_radio_btn);
            // The check state is set on every bind, so recycled row views never keep a stale
            // selection.
            radioButton.setChecked(position == mSimPosition);
            Drawable simIconDrawable = getSimIconDrawable(position);
            if (simIconDrawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum width and height.
                simIconDrawable.setBounds(0, 0, simIconDrawable.getMinimumWidth(), simIconDrawable.getMinimumHeight());
                radioButton.setCompoundDrawables(simIconDrawable, null, null, null);
            }
            return vg;
        }

        private Drawable getSimIconDrawable(int position) {
            // With one SIM a plain icon is shown; otherwise rows 0 and 1 get numbered icons, and
            // any later row gets none.
            if (mSimIndices.length == 1) {
                return getResources().getDrawable(R.drawable.passport_sim_icon);
            } else if (position == 0) {
                return getResources().getDrawable(R.drawable.passport_sim_icon_1);
            } else if (position == 1) {
                return getResources().getDrawable(R.drawable.passport_sim_icon_2);
            } else {
                return null;
            }
        }
    }

}
