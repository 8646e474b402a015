/*
 * Hosts the moderator's user-rights screens in a single content container. The list page is shown
 * first with this fragment's arguments. Local broadcasts then swap in the group-rights or
 * topic-rights page, using the broadcast's extras as that page's arguments. The receiver is
 * registered when the view is created and unregistered when it is destroyed, so it listens only
 * while the view exists.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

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

import com.xiaomi.bbs.plugin.admin.user.R;

/**
 * 在这里进行用户权限列表页和用户组、用户话题页的切换
 */
public class RootFragment extends Fragment {

    public static final String ACTION_GOTO_GROUP_RIGHTS = "action_goto_group_rights";
    public static final String ACTION_GOTO_THREAD_RIGHTS = "action_goto_thread_rights";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_root, null);
        setupViews(view);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GOTO_GROUP_RIGHTS);
        intentFilter.addAction(ACTION_GOTO_THREAD_RIGHTS);
        // Registered here and unregistered in onDestroyView. Each view creation registers the
        // receiver once, and each view destruction removes it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mChangeFragmentReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChangeFragmentReceiver);
    }

    private void setupViews(View view) {
        Bundle bundle = getArguments();

        ListRightsFragment fragment = new ListRightsFragment();
        fragment.setArguments(bundle);
        // The first page is not put on the back stack, so pressing back from it leaves this screen
        // instead of showing an empty container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, fragment).commit();
    }

    private BroadcastReceiver mChangeFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions are handled; any other broadcast is ignored.
            if(ACTION_GOTO_GROUP_RIGHTS.equals(intent.getAction())) {
                GroupRightsFragment fragment = new GroupRightsFragment();
                fragment.setArguments(intent.getExtras());
                // Added to the back stack so back returns to the list. commitAllowingStateLoss
                // lets the swap go ahead even after the state has been saved, but it may be lost
                // on restore.
                getFragmentManager().beginTransaction().replace(R.id.fragment_root_content,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
            } else if(ACTION_GOTO_THREAD_RIGHTS.equals(intent.getAction())) {
                ThreadRightsFragment fragment = new ThreadRightsFragment();
                fragment.setArguments(intent.getExtras());
                getFragmentManager().beginTransaction().replace(R.id.fragment_root_content,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    };
}
