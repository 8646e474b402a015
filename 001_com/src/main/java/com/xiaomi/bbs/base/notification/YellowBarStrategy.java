/*
 * Contract between YellowBar and each notification: drawing, hiding, clicks, priority through
 * getNotificationType, and cleanup on detach.
 */
package com.xiaomi.bbs.base.notification;

import android.view.View;

/**
 * Yellow Bar（黄条）业务策略类
 */
public interface YellowBarStrategy {
	/**
	 * 展示时调用
	 * @param animate 是否展示动画
	 */
	void show(boolean animate);

	/**
	 * 隐藏是调用
	 */
	void hide();

	void update(boolean isNetworkConnected);

	void onTitleClick(View v);

	void onRightIconClick(View view);

	NotificationType getNotificationType();

	void onDestroy();
}
