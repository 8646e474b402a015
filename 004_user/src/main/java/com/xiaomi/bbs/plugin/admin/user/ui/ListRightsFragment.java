/*
 * Shows a two-entry menu of user rights pages and, when an entry is tapped, sends a local
 * broadcast with the action constant for the matching page. The fragment's own arguments are
 * forwarded in the intent, so the user data the caller supplied travels on with the request. For
 * the group page, that bundle must carry the nested "extra_string_array" bundle from which the
 * group page reads the user id. The action constants are defined on RootFragment.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.plugin.admin.user.R;
import com.xiaomi.bbs.plugin.admin.user.model.UserCentralData;

import java.util.ArrayList;

/**
 * 用户权限分发列表页
 */
public class ListRightsFragment extends Fragment {
    private ListView mListView;
    private ListAdapter mListAdapter;
    private ArrayList<UserCentralData> mUserCentralDatas;

    private Bundle mBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Kept for forwarding on item taps; if it is null, taps do nothing.
        mBundle = getArguments();
        ((BaseActivity) getActivity()).setTitle(R.string.rights_manager_user);
        mListView = (ListView) view.findViewById(R.id.list_list);
        // Clears any padding the layout set on the list.
        mListView.setPadding(0, 0, 0, 0);
        setupListView();
        return view;
    }

    private void setupListView() {
        // Titles come from the same string resources the click listener compares against, so each
        // entry maps to exactly one branch.
        mUserCentralDatas = new ArrayList<UserCentralData>(2);
        mUserCentralDatas.add(new UserCentralData(1, R.drawable.admin_user_drawable_3771,  getString(R.string.rights_user_group), 0));
        mUserCentralDatas.add(new UserCentralData(2, R.drawable.admin_user_drawable_3775,  getString(R.string.rights_user_thread), 0));

        mListAdapter = new ListAdapter(getActivity());
        mListAdapter.updateData(mUserCentralDatas);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title string, not the position or numeric id, decides the target page. The two
            // titles must therefore stay distinct, and each branch's resource must match an entry
            // built in setupListView.
            if (parent == mListView) {
                Object itemData = parent.getItemAtPosition(position);
                if (itemData instanceof UserCentralData) {
                    UserCentralData data = (UserCentralData) itemData;
                    String functionStr = data.mTitle;
                    if(getString(R.string.rights_user_group).equals(functionStr)) {
                        // isAdded guards getActivity, which the broadcast manager needs; a null
                        // bundle skips the broadcast.
                        if(isAdded() && mBundle != null) {
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
                            Intent intent = new Intent();
                            intent.setAction(RootFragment.ACTION_GOTO_GROUP_RIGHTS);
                            // The argument entries are copied into the intent extras, so a
                            // receiver sees the same keys the caller passed, including the nested
                            // user-id bundle.
                            intent.putExtras(mBundle);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else if(getString(R.string.rights_user_thread).equals(functionStr)) {
                        if(isAdded() && mBundle != null) {
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
                            Intent intent = new Intent();
                            intent.setAction(RootFragment.ACTION_GOTO_THREAD_RIGHTS);
                            intent.putExtras(mBundle);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };
}
