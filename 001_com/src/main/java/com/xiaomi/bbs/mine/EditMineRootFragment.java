/*
 * Hosts the profile editing screens in one container view. It first shows either the profile
 * screen or, when the launch arguments name the nickname action, the nickname editor. After that
 * it swaps in an edit screen whenever a matching local broadcast arrives. The receiver is
 * registered in onAttach and unregistered in onDestroy, but a broadcast only takes effect while
 * the view exists, because replaceFragment needs both the fragment manager from onCreateView and a
 * live view. Each edit screen goes on the back stack, and a back stack listener calls
 * onFragmentResume on whichever BaseFragment ends up in the container so it can restore its title
 * bar.
 */
package com.xiaomi.bbs.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.util.LogUtil;

public class EditMineRootFragment extends Fragment {
    public static final String ACTION = "action";
    public static final String NAME_EDIT_ACTION = "name_edit_action";
    //手机
    public static final String MOBILE_EDIT_ACTION = "mobile_edit_action";
    //地址
    public static final String ADDRESS_EDIT_ACTION = "address_edit_action";
    //生日
    public static final String BIRTHDAY_EDIT_ACTION = "birthday_edit_action";
    //真实姓名
    public static final String REALNAME_EDIT_ACTION = "realname_edit_action";
    //邮箱
    public static final String EMAIL_EDIT_ACTION = "email_edit_action";
    //qq
    public static final String QQ_EDIT_ACTION = "qq_edit_action";
    //个性签名
    public static final String SIGN_EDIT_ACTION = "sign_edit_action";

    /**
     * Set in onAttach before the receiver registers; the receiver looks up the
     * LocalBroadcastManager from it.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private ActionReceiver actionReceiver = new ActionReceiver();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        actionReceiver.registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionReceiver.unregisterReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root, container, false);
        fragmentManager = getFragmentManager();
        // Created once and kept, so the same instance added here is the one removed in
        // onDestroyView.
        if (backStackListener == null) {
            backStackListener = createBackStackListener();
        }
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        showRootFragment(getArguments());
        return view;
    }

    private void showRootFragment(Bundle vb) {
        Fragment targetFragment = null;
        if (vb != null) {
            // The action is read from a nested bundle under "extra_string_array", not from the
            // arguments themselves. For example, arguments holding {extra_string_array: {action:
            // "name_edit_action"}} open the nickname editor directly, while null arguments, a
            // missing nested bundle or any other action fall through to the profile screen.
            Bundle bundle = vb.getBundle("extra_string_array");
            if (bundle != null) {
                String action = bundle.getString(ACTION);
                if (TextUtils.equals(action, NAME_EDIT_ACTION)) {
                    targetFragment = new NickNameFragment();
                }
            }
        }
        if (targetFragment == null) {
            targetFragment = new MineFragment();
        }
        // The whole outer arguments bundle, possibly null, is handed to the chosen screen.
        targetFragment.setArguments(vb);
        // Not added to the back stack, so back from this first screen leaves the host instead of
        // emptying the container; allowing state loss lets the commit run even after state is
        // saved.
        fragmentManager.beginTransaction().replace(R.id.fragment_root_content, targetFragment).commitAllowingStateLoss();
    }

    private FragmentManager.OnBackStackChangedListener backStackListener;

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fetched fresh on each change; when it is null because this fragment is detached,
                // nothing is done.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // After a pop this is the screen that became visible again, for example the
                    // profile screen after the email editor calls onBackPressed, and it gets the
                    // same refresh as in its own onResume.
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_root_content);
                    if (currentFragment instanceof BaseFragment) {
                        ((BaseFragment) currentFragment).onFragmentResume();
                    }
                }
            }
        };
    }

    /**
     * While this fragment's view exists, every edit screen is pushed onto the back stack with
     * slide animations; the last two animation ids play when it is popped.
     */
    private void replaceFragment(Bundle bundle, Fragment destFragment) {
        // Before onCreateView or after the view is gone, requests are dropped silently, so
        // broadcasts received then have no effect.
        if (fragmentManager == null || getView() == null) {
            return;
        }
        destFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                        R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.fragment_root_content, destFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading is paused while this host is not in the foreground and resumed in
        // onResume.
        ImageLoader.getInstance().pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; nothing is passed on to the child screens.
        LogUtil.d("mine", requestCode + "\t" + resultCode);
    }

    private  class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context , Intent intent) {
            String action = intent.getAction();
            intent.getExtras();
            // Broadcasts with no action are ignored; each of the eight registered actions maps to
            // one edit screen.
            if(action != null){
                if(action.equals(NAME_EDIT_ACTION)){
                    showNickNameFragment();
                }else if(action.equals(MOBILE_EDIT_ACTION)){
                    showMyPhoneFragment();
                }else if(action.equals(ADDRESS_EDIT_ACTION)){
                    showAddressFragment();
                }else if(action.equals(BIRTHDAY_EDIT_ACTION)){
                    showBirthdayFragment();
                }else if(action.equals(REALNAME_EDIT_ACTION)){
                    showRealNameFragment();
                }else if(action.equals(EMAIL_EDIT_ACTION)){
                    showEmailFragment();
                }else if(action.equals(QQ_EDIT_ACTION)){
                    showQQFragment();
                }else if(action.equals(SIGN_EDIT_ACTION)){
                    showSignFragment();
                }
            }
        }

        public void registerReceivers() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(NAME_EDIT_ACTION);
            filter.addAction(MOBILE_EDIT_ACTION);
            filter.addAction(ADDRESS_EDIT_ACTION);
            filter.addAction(BIRTHDAY_EDIT_ACTION);
            filter.addAction(REALNAME_EDIT_ACTION);
            filter.addAction(EMAIL_EDIT_ACTION);
            filter.addAction(QQ_EDIT_ACTION);
            filter.addAction(SIGN_EDIT_ACTION);
            // Local broadcasts stay inside the app's process, so only senders in this app reach
            // the receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        public void unregisterReceivers() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };

    /**
     * Every show method passes an empty bundle, so the edit screens start without arguments and
     * load their own data.
     */
    private void showNickNameFragment() {
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new NickNameFragment());
    }

    private void showMyPhoneFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new MyPhoneFragment());
    }

    private void showAddressFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new AddressFragment());
    }

    private void showBirthdayFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new BirthdayFragment());
    }

    private void showRealNameFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new RealNameFragment());
    }

    private void showEmailFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new EmailFragment());
    }

    private void showQQFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new QQFragment());
    }

    private void showSignFragment(){
        Bundle bundle = new Bundle();
        replaceFragment(bundle, new SignFragment());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the listener added in onCreateView, so a destroyed view leaves no listener
        // calling into old child screens.
        if (backStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
    }
}
