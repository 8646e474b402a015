/*
 * Hosts the profile-editing pages in one container and switches between them when a local
 * broadcast names a page. The receiver is registered on attach and removed on destroy, so a page
 * that sends one of the eight actions while this fragment lives gets a new page put over it.
 * onCreateView adds MineFragment only when the container is empty, so a restored page is kept.
 * Every switch goes on the back stack, so back returns to the page underneath.
 */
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

import com.xiaomi.bbs.mine.EmailFragment;
import com.xiaomi.bbs.mine.MyPhoneFragment;
import com.xiaomi.bbs.mine.QQFragment;
import com.xiaomi.bbs.mine.RealNameFragment;
import com.xiaomi.bbs.mine.SignFragment;

/**
 * The plug-in's root: its pages stand in fragment_root_content, the profile first. A profile row
 * asks for its edit page by a local broadcast; the address and birthday pages open over the
 * profile, on the back stack, and so does the nickname page. The real-name, phone, e-mail, QQ and
 * signature rows open the app's own pages for them (com.xiaomi.bbs.mine), as the success page is.
 */
public class EditMineRootFragment extends Fragment {
    /**
     * Each action string is matched both by the IntentFilter built in onAttach and by onReceive,
     * so a new page needs its action added in both places.
     */
    public static final String NAME_EDIT_ACTION = "name_edit_action";
    public static final String ADDRESS_EDIT_ACTION = "address_edit_action";
    public static final String BIRTHDAY_EDIT_ACTION = "birthday_edit_action";
    public static final String REALNAME_EDIT_ACTION = "realname_edit_action";
    public static final String MOBILE_EDIT_ACTION = "mobile_edit_action";
    public static final String EMAIL_EDIT_ACTION = "email_edit_action";
    public static final String QQ_EDIT_ACTION = "qq_edit_action";
    public static final String SIGN_EDIT_ACTION = "sign_edit_action";

    /**
     * Kept from onAttach so that onDestroy unregisters with the same context it registered with.
     */
    private Context context;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every match builds a fresh page instance; an action that matches none of these does
            // nothing.
            if (NAME_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new NickNameFragment());
            } else if (ADDRESS_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new AddressFragment());
            } else if (BIRTHDAY_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new BirthdayFragment());
            } else if (REALNAME_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new RealNameFragment());
            } else if (MOBILE_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new MyPhoneFragment());
            } else if (EMAIL_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new EmailFragment());
            } else if (QQ_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new QQFragment());
            } else if (SIGN_EDIT_ACTION.equals(intent.getAction())) {
                replaceFragment(new SignFragment());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Registration runs from attach to destroy, longer than the view exists, so
        // replaceFragment must cope with broadcasts that arrive while there is no view.
        IntentFilter filter = new IntentFilter(ADDRESS_EDIT_ACTION);
        filter.addAction(BIRTHDAY_EDIT_ACTION);
        filter.addAction(NAME_EDIT_ACTION);
        filter.addAction(REALNAME_EDIT_ACTION);
        filter.addAction(MOBILE_EDIT_ACTION);
        filter.addAction(EMAIL_EDIT_ACTION);
        filter.addAction(QQ_EDIT_ACTION);
        filter.addAction(SIGN_EDIT_ACTION);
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
        // After recreation the FragmentManager has already restored the last page into the
        // container, and replacing it unconditionally would throw that page away.
        // getFragmentManager() is the manager this fragment itself is in, so the pages sit beside
        // it rather than in a child manager.
        if (getFragmentManager().findFragmentById(R.id.fragment_root_content) == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, new MineFragment())
                    .commitAllowingStateLoss();
        }
        return view;
    }

    private void replaceFragment(Fragment page) {
        // Without a view there is no fragment_root_content to replace into, so the broadcast is
        // dropped.
        if (getView() == null) {
            return;
        }
        // Each page is given an empty Bundle, so its getArguments() is never null.
        page.setArguments(new Bundle());
        // replace removes the current page and addToBackStack(null) lets back restore it;
        // commitAllowingStateLoss commits even after state is saved, at the cost of the
        // transaction not surviving a restore.
        getFragmentManager().beginTransaction().replace(R.id.fragment_root_content, page)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
