/*
 * A single bar that several strategies compete for, showing only the one with the highest
 * priority. initYellowBarTypes builds the registered list and an active list seeded with a default
 * strategy. show adds a strategy to the active list, keeps it sorted by NotificationType ordinal
 * and lets the head draw the bar. hide removes the head, at once or after a delayed fade, and
 * hands the bar to the next entry. Title and icon clicks go to whichever strategy is current.
 */
package com.xiaomi.bbs.base.notification;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 本view简单实现不同的notification type的控制方法.
 */
public class YellowBar extends LinearLayout {

	private LinearLayout container;
	private TextView titleView;
	private ImageView rightIcon;
	private FrameLayout floatingContainer;

	private List<NotificationType> notificationTypes;

	/**
	 * Owns the bar's content and receives clicks; never null, falling back to defaultStrategy.
	 */
	private YellowBarStrategy currentStrategy;
	private NotificationType currentType;
	/**
	 * Strategies waiting to be shown, lowest ordinal first, whose head becomes the current
	 * strategy; null until initYellowBarTypes runs.
	 */
	private List<YellowBarStrategy> activeStrategies;
	/**
	 * Strategies allowed to be shown; show ignores any strategy not in this list.
	 */
	private List<YellowBarStrategy> strategies;
	private YellowBarStrategy defaultStrategy;
	private Animation fadeAnimation;
	/**
	 * Current strategy when a delayed hide was scheduled, used to skip the fade if the current
	 * strategy changed before the delay ended.
	 */
	private YellowBarStrategy strategyBeforeHide;

	public YellowBar(Context context) {
		super(context);
		initViews();
	}

	public YellowBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public YellowBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public YellowBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews() {
		// Gives currentStrategy a value before initYellowBarTypes runs, so the click listeners
		// never hit null.
		defaultStrategy = new DefaultYellowBarStrategy(this);
		currentStrategy = defaultStrategy;
		currentType = NotificationType.DEFAULT;
		strategies = new ArrayList<>(4);
		// initYellowBarTypes must be called
		container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.yellow_bar, this, true);
		titleView = (TextView) container.findViewById(R.id.tvFloatingHintText);
		rightIcon = (ImageView) container.findViewById(R.id.ivFloatingHintButton);

		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStrategy.onTitleClick(v);
			}
		});
		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentStrategy.onRightIconClick(v);
			}
		});
		setVisibility(GONE);
	}

	/**
	 * Must run before show or hide, since both use activeStrategies. A fresh default strategy
	 * replaces the one from initViews and goes into both lists; being DEFAULT, it sorts after
	 * every other type.
	 */
	public void initYellowBarTypes(NotificationType[] types) {
		notificationTypes = new ArrayList<>(Arrays.asList(types));
		for (NotificationType type : notificationTypes) {
			strategies.add(strategyFor(type));
		}
		defaultStrategy = new DefaultYellowBarStrategy(this);
		activeStrategies = new LinkedList<>();
		activeStrategies.add(defaultStrategy);
		strategies.add(defaultStrategy);
	}

	public void show(YellowBarStrategy strategy, boolean animate) {
		// Unregistered strategies are ignored, and a strategy already active is not added twice.
		if (strategies.contains(strategy)) {
			if (!activeStrategies.contains(strategy)) {
				activeStrategies.add(strategy);
				sortActiveStrategies();
			}
			// 取出当前优先级最高的strategy
			currentStrategy = getHighestLevelStrategy();
			// Example: the active list holds FAKE_STATUS (1) and DEFAULT (3). Showing a
			// VIEW_HISTORY_RECORD strategy (2) places it between them, the head stays FAKE_STATUS,
			// and since 1 >= 2 is false nothing is redrawn.
			if (currentStrategy.getNotificationType().ordinal() >= strategy.getNotificationType().ordinal()) {
				currentStrategy.show(animate);
			}
		}
	}

	public void hide(YellowBarStrategy strategy, boolean animate) {
		hide(strategy, animate, 0);
	}

	/**
	 * animate为true时，延时delayTime后以渐隐动画隐藏，否则直接隐藏
	 * @param strategy 要隐藏的strategy
	 * @param animate 是否延时并展示隐藏动画
	 * @param delayTime 延时（毫秒）
	 */
	public void hide(final YellowBarStrategy strategy, boolean animate, long delayTime) {
		if (animate) {
			hideStrategyDelayed(strategy, delayTime);
		} else {
			hideStrategy(strategy);
		}
	}

	private void hideStrategy(YellowBarStrategy strategy) {
		// Only the current strategy can be hidden. A call for any other strategy is ignored and
		// leaves it in the active list, so it is shown once it reaches the head.
		if (strategy == currentStrategy) {
			// 如果一定要隐藏当前策略，必须调用云此策略的hide方法，以便使用该策略者能及时感知
			currentStrategy.hide();
			activeStrategies.remove(currentStrategy);
			currentStrategy = getHighestLevelStrategy();
			// The next strategy in priority order takes over, or defaultStrategy when the list is
			// empty, which keeps the bar GONE.
			currentStrategy.show(false);
		}
	}

	private void hideStrategyDelayed(final YellowBarStrategy strategy, long delayTime) {
		// Each call replaces the shared fadeAnimation and strategyBeforeHide. Removal waits for
		// delayTime plus the 1000 ms fade, so a 500 ms delay hides after about 1.5 s.
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(1000);
		strategyBeforeHide = currentStrategy;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// 此处防止currentStrategy因动画的启动到结束的时间段变更问题
				if (fadeAnimation != null && checkEqualsActiveStrategy(strategyBeforeHide)) {
					fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							hideStrategy(strategy);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					YellowBar.this.startAnimation(fadeAnimation);
				}
			}
		}, delayTime);
	}

	/**
	 * 获取优先级最高的strategy
	 * @return NotNull
	 */
	private YellowBarStrategy getHighestLevelStrategy() {
		// Falls back to defaultStrategy when the list is missing or emptied by hides, so callers
		// never get null.
		if (activeStrategies == null || activeStrategies.size() == 0) {
			return defaultStrategy;
		} else {
			return activeStrategies.get(0);
		}
	}

	/**
	 * 按照优先级排序
	 * @return 可null
	 */
	private List<YellowBarStrategy> sortActiveStrategies() {
		// 此处排序采取降序排序
		if (activeStrategies == null) {
			return null;
		}
		// Ascending ordinal puts NETWORK (0) first and DEFAULT (3) last; Collections.sort is
		// stable, so equal types keep their insertion order.
		Collections.sort(activeStrategies, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareStrategies((YellowBarStrategy) o1, (YellowBarStrategy) o2);
			}

			public int compareStrategies(YellowBarStrategy first, YellowBarStrategy second) {
				int firstOrdinal = first.getNotificationType().ordinal();
				int secondOrdinal = second.getNotificationType().ordinal();
				return firstOrdinal == secondOrdinal ? 0 : (firstOrdinal > secondOrdinal ? 1 : -1);
			}
		});
		return activeStrategies;
	}

	private YellowBarStrategy strategyFor(NotificationType type) {
		if (type == null) {
			return defaultStrategy;
		}
		switch (type) {
			// add new strategy
			case NETWORK:
			case FAKE_STATUS:
			case VIEW_HISTORY_RECORD:
			default:
				return defaultStrategy;
		}
	}

	/**
	 * 检测传入strategy是否是当前strategy
	 */
	public boolean checkEqualsActiveStrategy(YellowBarStrategy strategy) {
		return strategy == currentStrategy;
	}

	public void setBackGroundColor(@DrawableRes int bgColor) {
		setBackgroundResource(bgColor);
	}

	public void setTitle(String title) {
		titleView.setText(StringUtils.isEmpty(title) ? "" : title);
	}

	public void setTitle(@StringRes int title) {
		titleView.setText(title);
	}

	public void setTitleColor(@ColorRes int color) {
		titleView.setTextColor(getContext().getResources().getColor(color));
	}

	public void setTitleTextSize(@DimenRes int textSize) {
		// Reads the dimension as whole pixels and applies it in px units, so the user's font scale
		// does not change it again.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSize));
	}

	public void setRightIcon(@DrawableRes int resId) {
		// A resource id of 0 or less hides the icon, which lets a strategy show the bar without a
		// close button.
		if (resId > 0) {
			rightIcon.setImageResource(resId);
			rightIcon.setVisibility(VISIBLE);
		} else {
			rightIcon.setVisibility(GONE);
		}
	}

	public void update() {
		// Acts only while the bar is visible: it refreshes connectivity and, if the network is
		// back while the network strategy is current, removes that strategy at once without a
		// fade.
		if (getVisibility() != GONE) {
			NetWorkStatusManager.getInstance().updateIsNetworkConnected();
			if (!NetWorkStatusManager.getInstance().isNotNetworkConnected() && currentStrategy instanceof NetworkYellowBarStrategy) {
				hide(currentStrategy, false);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Strategies in the registered list get onDestroy here, so listeners they hold are
		// released when the bar leaves the window.
		destroyStrategies();
		super.onDetachedFromWindow();
	}

	private void destroyStrategies() {
		if (strategies != null && strategies.size() > 0) {
			for (YellowBarStrategy strategy : strategies) {
				strategy.onDestroy();
			}
		}
	}
}
