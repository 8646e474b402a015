/*
 * Q&A screen with a tab strip over a ViewPager, holding one QAndAFragment per page type from
 * FragmentTypeManager, plus a floating button that opens the posting page. createView inflates the
 * layout and binds the views, and bbsCreate then fills the pager, so the views must exist before
 * setupActionBar runs. A "page" query parameter in the launching intent's URI selects the starting
 * page once the tab strip is attached.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.base.activity.BBSBaseActivity;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.qanda.util.UriUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class QAndAActivity extends BBSBaseActivity {
    private static final String TAG = "QAndAActivity";

    /**
     * 回复帖子
     */
    public static final int REQUEST_REPLY_POST = 1;
    /**
     * 登录
     */
    public static final int REQUEST_LOGIN_IN = 2;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout container;
    /**
     * This is the same list, in the same order, that is handed to the pager adapter, so a page
     * position indexes it directly.
     */
    private List<QAndAFragment> fragments = new ArrayList<>();
    private FloatingActionButton floatingButton;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected View createView(ViewGroup parent, Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_q_and_a, parent, false);
        initViews(view);
        return view;
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        setupActionBar();
    }

    @Override
    protected void onClickEmptyLayout() {

    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setTitle(getString(R.string.ask_and_answer));
        customActionBar.showLeftBlackIcon();
    }

    private void initViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.rlContainer);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        floatingButton = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is cast to AccountActivity, so this screen must be one or the click
                // throws ClassCastException.
                openPostPage((AccountActivity) getContext());
            }
        });
    }

    private void openPostPage(AccountActivity activity) {
        // checkLogin runs first, so the user info and its rights are read only after it passes. A
        // logged-in user without post rights gets a toast, and the remaining case shows nothing
        // here.
        if(activity.checkLogin()&&LoginManager.getInstance().mBbsUserInfo.rights.allowpost){
            Bundle bundle = new Bundle();
            bundle.putInt("special_value", 10);
            new UIHelper.PluginBuilder("100001", 1)
                    .withExtBundle(bundle).startActivity(getContext());
        }else if(LoginManager.getInstance().hasLogin()){
            ToastUtil.show(activity.getResources().getString(R.string.rights_allowpost_false1));
        }
    }
    private void setupWindowStyle() {
    }

    private void setupActionBar() {
        // Creates one fragment per type in the manager's order, so pager positions match
        // FragmentTypeManager indices.
        for (FragmentTypeManager.FragmentAttributes fragmentAttributes : FragmentTypeManager.getInstance(getApplicationContext()).getFragmentTypes()) {
            fragments.add(QAndAFragment.newInstance(fragmentAttributes.type));
        }
        viewPager.setAdapter(new QAndAFragmentPagerAdapter(
                getApplicationContext(), getSupportFragmentManager(), fragments));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on the fragment at the new position each time a page becomes selected.
                fragments.get(position).setViewCanScrollTop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posting runs the tab wiring later on the UI thread through the view's message queue, and
        // the page jump happens only after the tabs are attached.
        tabLayout.post(new Runnable() {
            @Override public void run() {
                tabLayout.setupWithViewPager(viewPager);
                if (getIntent() != null && getIntent().getData() != null) {
                    // For example, a URI with page=1 opens the second page, which is the
                    // high-reward list under the current type order.
                    viewPager.setCurrentItem(FormatUtil.parseInt(UriUtil.parseValueFromUri(getIntent().getData(), "page")));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful reply result is handled here and not forwarded, and every other result goes
        // to the base class.
        if (REQUEST_REPLY_POST == requestCode && Activity.RESULT_OK == resultCode) {
            setupWindowStyle();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
