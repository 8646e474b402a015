/*
 * Shows an existing account's avatar, name and id, and lets the user either log into that account
 * or go on registering a new one. The static factory packs six values into the argument Bundle.
 * onCreate reads them back into fields, and onCreateView binds them to views and wires the two
 * buttons. The confirm button starts the login activity inside this app. The register button
 * replaces this fragment with a password-entry fragment built from the stored phone, token, region
 * and uplink flag. Back presses open the restart-registration dialog.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.SysHelper;

public class AccountRecycleFragment extends BaseFragment {
    private static final String TAG = AccountRecycleFragment.class.getSimpleName();

    private ImageView mAvatarView;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private Button mButtonConfirm;
    private Button mButtonRegister;

    private String mUserId;
    private String mUserName;
    private String mTicketToken;
    private String mPhoneNumber;
    private String mRegion;
    private boolean mIsUplinkReg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match the ones written in getAccountRecycleFragment. Without arguments every
        // field keeps its default: the strings stay null and mIsUplinkReg stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString("extra_user_id");
            mUserName = bundle.getString("extra_username");
            mTicketToken = bundle.getString("extra_ticket_token");
            mPhoneNumber = bundle.getString("extra_phone");
            mRegion = bundle.getString("extra_build_region_info");
            mIsUplinkReg = bundle.getBoolean("extra_is_uplink_reg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_account_recycle, container, false);

        mAvatarView = (ImageView) view.findViewById(R.id.avatar);
        mUserNameView = (TextView) view.findViewById(R.id.user_name);
        mUserIdView = (TextView) view.findViewById(R.id.user_id);
        mButtonConfirm = (Button) view.findViewById(R.id.btn_confirm_account);
        mButtonRegister = (Button) view.findViewById(R.id.btn_reg_account);

        mUserNameView.setText(mUserName);
        mUserIdView.setText(mUserId);
        // The avatar bitmap is looked up by user id through SysHelper, using the host activity as
        // context.
        mAvatarView.setImageBitmap(SysHelper.getAvatarBitmap(getActivity(), mUserId));

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountStatInterface.getInstance().statCountEvent("phone_reg",
                        "recycled_page_click_login_btn");
                Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                // Limiting the intent to this app's own package stops the action from resolving to
                // another app's component.
                intent.setPackage(getActivity().getPackageName());
                // The fragment arguments are added after the host activity's extras, so on any
                // shared key the fragment's value overwrites the activity's value.
                intent.putExtras(getActivity().getIntent());
                intent.putExtras(getArguments());
                // This extra is set last so it wins over any same-named value copied from either
                // bundle above.
                intent.putExtra("extra_restart_verify_on_back", false);
                startActivity(intent);
            }
        });
        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountStatInterface.getInstance().statCountEvent("phone_reg",
                        "recycled_page_click_reg_btn");
                // The container id comes from the parent of this fragment's root view, so the
                // password fragment is placed in the same container this fragment occupies.
                SysHelper.replaceToFragment(getActivity(),
                        InputPasswordFragment.getInputPasswordFragment(mPhoneNumber, mTicketToken, mRegion, false, mIsUplinkReg),
                        false, ((ViewGroup) getView().getParent()).getId());
            }
        });
        return view;
    }

    /**
     * Builds the fragment through its arguments Bundle rather than constructor fields, because
     * Android keeps arguments when it recreates a fragment. Null strings are stored as they are,
     * and onCreate reads them back as null.
     */
    public static AccountRecycleFragment getAccountRecycleFragment(String userId, String userName, String ticketToken
            , String phoneNumber, String region, boolean isUplinkReg) {
        AccountRecycleFragment fragment = new AccountRecycleFragment();
        Bundle args = new Bundle();
        args.putString("extra_user_id", userId);
        args.putString("extra_username", userName);
        args.putString("extra_ticket_token", ticketToken);
        args.putString("extra_phone", phoneNumber);
        args.putString("extra_build_region_info", region);
        args.putBoolean("extra_is_uplink_reg", isUplinkReg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // The method always returns true after opening the restart-registration dialog.
        SysHelper.showRestartRegisterDialog(getActivity());
        return true;
    }
}
