/*
 * Fallback strategy with the lowest priority (DEFAULT): every callback, show included, only sets
 * the bar GONE, so while it is the head strategy nothing is displayed.
 */
package com.xiaomi.bbs.base.notification;

import android.view.View;

class DefaultYellowBarStrategy extends BaseYellowBarStrategy {
	DefaultYellowBarStrategy(YellowBar bar) {
		super(bar);
	}

	@Override
	public void show(boolean animate) {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void hide() {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void update(boolean isNetworkConnected) {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onTitleClick(View v) {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onRightIconClick(View view) {
		bar.setVisibility(View.GONE);
	}

	@Override
	public NotificationType getNotificationType() {
		return NotificationType.DEFAULT;
	}

	/**
	 * It registers no listener, so there is nothing to release.
	 */
	@Override
	public void onDestroy() {

	}
}
