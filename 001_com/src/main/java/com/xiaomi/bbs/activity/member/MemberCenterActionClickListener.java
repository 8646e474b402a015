/*
 * Click listener that passes each clicked view, together with the MemberCenterFragment it was
 * created for, to MemberCenterFragment.access$7700.
 */
package com.xiaomi.bbs.activity.member;

import android.view.View;

final class MemberCenterActionClickListener implements android.view.View.OnClickListener {
	
	private final MemberCenterFragment fragment;

	private MemberCenterActionClickListener(MemberCenterFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Each call builds a new listener; nothing is cached.
	 */
	public static android.view.View.OnClickListener create(MemberCenterFragment fragment) {
		return new MemberCenterActionClickListener(fragment);
}

	@Override
	public void onClick(View v) {
		MemberCenterFragment.access$7700(fragment, v);
	}
}
