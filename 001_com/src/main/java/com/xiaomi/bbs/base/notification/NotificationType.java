/*
 * Notification kinds; a lower ordinal means a higher display priority.
 */
package com.xiaomi.bbs.base.notification;

/**
 * 通知条的类型枚举类，类型的优先级，是与声明的顺序成反比.
 */
public enum NotificationType {
	NETWORK,
	FAKE_STATUS,
	VIEW_HISTORY_RECORD,
	DEFAULT
}
