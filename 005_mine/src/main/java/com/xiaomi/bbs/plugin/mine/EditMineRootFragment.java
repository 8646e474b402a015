package com.xiaomi.bbs.plugin.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The plug-in's root: its pages stand in fragment_root_content, the profile first. A profile row
 * asks for its edit page by a local broadcast; the address and birthday pages open over the
 * profile, on the back stack, and so does the nickname page.
 */
public class EditMineRootFragment extends Fragment {
    public static final String NAME_EDIT_ACTION = "name_edit_action";
    public static final String ADDRESS_EDIT_ACTION = "address_edit_action";
    public static final String BIRTHDAY_EDIT_ACTION = "birthday_edit_action";

    private Context context;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NAME_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new NickNameFragment());
            } else if (ADDRESS_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new AddressFragment());
            } else if (BIRTHDAY_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new BirthdayFragment());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        IntentFilter filter = new IntentFilter(ADDRESS_EDIT_ACTION);
        filter.addAction(BIRTHDAY_EDIT_ACTION);
        filter.addAction(NAME_EDIT_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root, container, false);
        if (getFragmentManager().findFragmentById(R.id.fragment_root_content) == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, new MineFragment())
                    .commitAllowingStateLoss();
        }
        return view;
    }

    private void replaceFragment(Fragment page) {
        page.setArguments(new Bundle());
        getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, page)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
