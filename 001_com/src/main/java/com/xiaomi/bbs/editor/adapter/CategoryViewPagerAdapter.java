/*
 * Pages through board categories with one BoardListFragment per category, and gives each fragment
 * that category's forum list and its page index when the pager instantiates it. setPosition marks
 * a page whose list should jump back to the top the next time that fragment reports it is visible.
 * Any visibility report that carries a content view clears the mark, even when it comes from a
 * different page.
 */
package com.xiaomi.bbs.editor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.editor.ui.BoardListFragment;
import com.xiaomi.bbs.model.BbsBoardInfo;

import java.util.ArrayList;

public class CategoryViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Replaced as a whole by setData; getCount and instantiateItem both read it, so a new list
	 * reaches the pager only after notifyDataSetChanged.
	 */
	private ArrayList<BbsBoardInfo> data = new ArrayList<BbsBoardInfo>();
	/**
	 * Index of the page still waiting to scroll to the top; -1 means no page is waiting.
	 */
	private int position;

	public CategoryViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(ArrayList<BbsBoardInfo> data) {
		this.data = data;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public Fragment getItem(int position) {
		BoardListFragment fragment = new BoardListFragment();
		fragment.setLifeCycleCallback(new BoardListFragment.FragmentLifeCycleCallback() {
			@Override
			public void onFragmentVisibleToUser(View contentView, int disPalyPosition) {

				if (contentView != null) {
					ListView listView = (ListView) contentView.findViewById(R.id.board_pager_list_view);
					if (listView != null) {
						if (CategoryViewPagerAdapter.this.position == disPalyPosition) {
							listView.setSelectionAfterHeaderView();
						}
					}
					CategoryViewPagerAdapter.this.position = -1;
				}
			}
		});
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns either a restored fragment or a new one from getItem, so data and
		// index are set here to cover both cases.
		BoardListFragment fragment = (BoardListFragment) super.instantiateItem(container, position);
		fragment.setData(data.get(position).getForumsList());
		fragment.setPositionInViewPager(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return data.size();
	}
}
