/*
 * Shows the no-network notice on the yellow bar and keeps it in step with connectivity. It listens
 * for net_status_change events and checks once after creation, then asks YellowBar to show or hide
 * it. YellowBar calls back show, which re-checks the network before styling the bar or asking to
 * be hidden.
 */
package com.xiaomi.bbs.base.notification;

import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEventListener;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;

import java.util.HashMap;

class NetworkYellowBarStrategy extends BaseYellowBarStrategy {
	private IntentResultEventListener networkListener = new IntentResultEventListener() {
		@Override
		public void handleIntentResult(HashMap<String, String> map) {
			// Only the exact values "connected" and "disconnected" act: reconnecting fades the bar
			// out, disconnecting shows it at once, and any other value is ignored.
			String status = map.get("net_status");
			if ("connected".equals(status)) {
				bar.hide(NetworkYellowBarStrategy.this, true);
			} else if ("disconnected".equals(status)) {
				bar.show(NetworkYellowBarStrategy.this, false);
			}
		}

		@Override
		public String getKeyIdentifier() {
			return "net_status_change";
		}
	};

	NetworkYellowBarStrategy(@NonNull YellowBar bar) {
		super(bar);
		registerListener(networkListener);
		// Posted rather than called directly, so the first check runs on a later pass of the
		// view's message queue, not inside the constructor.
		bar.post(new Runnable() {
			@Override
			public void run() {
				refreshNetworkState();
			}
		});
	}

	/**
	 * 网络状态会在程序运行过程中不断变化，因此需要随时检测，以便同步状态
	 */
	private void refreshNetworkState() {
		boolean isNetworkUnavailable = isNetworkUnavailable();
		if (isNetworkUnavailable) {
			bar.show(this, false);
		}
	}

	@Override
	public void show(boolean animate) {
		boolean isNetworkUnavailable = isNetworkUnavailable();
		if (isNetworkUnavailable) {
			bar.setBackGroundColor(R.color.fake_status_no_network_bg);
			bar.setTitle(R.string.no_network_hint);
			bar.setTitleColor(R.color.white);
			bar.setRightIcon(R.drawable.action_bar_close_white);
			bar.setVisibility(View.VISIBLE);
		} else {
			bar.hide(this, animate);
		}
	}

	@Override
	public void hide() {
		// Re-checks the network instead of hiding, so while still offline the strategy asks the
		// bar to show it again.
		refreshNetworkState();
	}

	@Override
	public void onTitleClick(View v) {
		super.onTitleClick(v);
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		v.getContext().startActivity(intent);
	}

	@Override
	public void onRightIconClick(View view) {
		bar.hide(this, false);
		super.onRightIconClick(view);
	}

	@Override
	public NotificationType getNotificationType() {
		return NotificationType.NETWORK;
	}

	@Override
	public void onDestroy() {
		IntentMessageManager.getInstance().unRegisterEvent(networkListener);
	}

	private boolean isNetworkUnavailable () {
		// Refreshes the shared status first, so the answer reflects connectivity now rather than
		// an older cached value.
		NetWorkStatusManager.getInstance().updateIsNetworkConnected();
		return NetWorkStatusManager.getInstance().isNotNetworkConnected();
	}
}
