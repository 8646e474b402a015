/*
 * Shared base for yellow-bar strategies: it keeps the bar it drives and hides it by setting it
 * GONE. Update and click callbacks do nothing here. Subclasses can register an intent-event
 * listener, and their onDestroy must unregister it.
 */
package com.xiaomi.bbs.base.notification;

import android.view.View;

import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEventListener;

abstract class BaseYellowBarStrategy implements YellowBarStrategy {
	/**
	 * Set once in the constructor; every callback acts on this view.
	 */
	protected YellowBar bar;

	public BaseYellowBarStrategy(YellowBar bar) {
		this.bar = bar;
	}

	@Override
	public abstract void show(boolean animate);

	@Override
	public void hide() {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void update(boolean isNetworkConnected) {

	}

	@Override
	public void onTitleClick(View v) {
	}

	@Override
	public void onRightIconClick(View view) {

	}

	protected void registerListener(IntentResultEventListener networkListener) {
		IntentMessageManager.getInstance().registerEvent(networkListener);
	}

	public abstract NotificationType getNotificationType();

	public abstract void onDestroy();
}
