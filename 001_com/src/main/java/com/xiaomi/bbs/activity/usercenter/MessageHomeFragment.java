package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Utils;
import com.astuetz.PagerSlidingTabStrip;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The message home: an entry to the system notices, marked while one is unread, and three tabs,
 * the replies to my posts, their likes and my private dialogues. Each resume reloads the shown tab
 * and the unread marks.
 */
public class MessageHomeFragment extends SimpleFragment {
    private View rootView;
    private View systemUnreadView;
    private View privateUnreadView;
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.message_home_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.message_home_title);
        // Views are built on the first resume only; every resume reloads the shown tab and the
        // marks.
        if (rootView == null) {
            initViews();
            hideCover();
        }
        // getItem returns the cached page, so this reloads the tab on screen.
        loadPage(pagerAdapter.getItem(viewPager.getCurrentItem()));
        loadUnread();
    }

    private void initViews() {
        rootView = getRootView();
        rootView.findViewById(R.id.systemEntry).setOnClickListener(MessageHomeClickListener.create(this));
        systemUnreadView = rootView.findViewById(R.id.systemUnreadView);
        privateUnreadView = rootView.findViewById(R.id.privateUnreadView);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPage(pagerAdapter.getItem(position));
            }
        });
    }

    private void loadPage(Fragment fragment) {
        SimpleListFragmentPresenter presenter = ((SimpleListFragment2) fragment).getPresenter();
        // A page with no presenter yet is skipped.
        if (presenter != null) {
            presenter.loadData();
        }
    }

    private void loadUnread() {
        // zip waits for both replies and emits one pair. The private request is a one-row first
        // page, since only its new count is used.
        Observable.zip(UserApi.getSystemMsgList(1, 20, UserApi.MSG_SYSTEM, 1),
                UserApi.getMyPrivateMsgList(1, 1), MessageHomeCombineFunc.getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure leaves both marks as they were.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        boolean[] unread = (boolean[]) o;
                        // Index 0 is the system flag and index 1 the private flag, in the order
                        // combineResults builds them.
                        systemUnreadView.setVisibility(unread[0] ? View.VISIBLE : View.GONE);
                        privateUnreadView.setVisibility(unread[1] ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Whether a system notice and a private dialogue are unread: a notice whose status is not 2
     * (read), and a dialogue page that counts new messages.
     */
    static boolean[] combineResults(BaseResult systemResult, BaseResult privateResult) {
        boolean systemUnread = false;
        // A null result, or data of another type, counts as nothing unread.
        if (systemResult != null && systemResult.data instanceof SystemMsgInfo) {
            SystemMsgInfo info = (SystemMsgInfo) systemResult.data;
            if (info.messageInfoList != null) {
                // Only the notices of the first page of 20 are checked; one unread notice among
                // them is enough.
                for (SystemMsgInfo.SystemMessage message : info.messageInfoList) {
                    if (message.status != UserApi.FLAG_READ) {
                        systemUnread = true;
                        break;
                    }
                }
            }
        }
        // The && checks run in order, so the cast happens only after the type check.
        boolean privateUnread = privateResult != null && privateResult.data instanceof PrivateMsgInfo
                && ((PrivateMsgInfo) privateResult.data).getNewCount() > 0;
        return new boolean[]{systemUnread, privateUnread};
    }

    static void handleClick(MessageHomeFragment fragment, View view) {
        if (view.getId() == R.id.systemEntry) {
            Utils.DispatchAction.toFragment(view, SystemMessageListFragment.class.getName(), null);
        }
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter {
        private final Context context;
        /**
         * Three slots, one per title; a new tab needs both a slot and a title.
         */
        private final SimpleListFragment2[] pages = new SimpleListFragment2[3];
        private final String[] titles;

        MessagePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.titles = new String[]{getString(R.string.message_reply), getString(R.string.message_like),
                    getString(R.string.message_private)};
        }

        /**
         * One list fragment per tab, made once, with the presenter of its tab.
         */
        @Override
        public Fragment getItem(int position) {
            // Each page is made once; later calls return the same fragment and presenter.
            if (pages[position] == null) {
                SimpleListFragment2 page = (SimpleListFragment2) Fragment.instantiate(context,
                        SimpleListFragment2.class.getName());
                // Positions follow the titles: replies, likes, private dialogues.
                if (position == 0) {
                    page.setPresenter(new ReplyListPresenter(context, page));
                } else if (position == 1) {
                    page.setPresenter(new LikeListPresenter(context, page));
                } else {
                    page.setPresenter(new MessageListPresenter(context, page));
                }
                pages[position] = page;
            }
            return pages[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
