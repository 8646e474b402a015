/*
 * Holds the string keys that pair an IntentResultEvent with the listeners registered for it.
 * Matching uses equals, so sender and receiver must use the same constant.
 */
package com.xiaomi.bbs.base.eventbus.intent;

public interface MessageType {

    String MSG_TYPE_LOGIN = "login";

    String MSG_TYPE_FAKE_STATUS = "fake_status";

    String MSG_TYPE_FOLLOW_SUCCESS = "follow_success";

    String MSG_TYPE_REFRESH_PROMPT = "refresh_prompt";

    /**
     * BBSBaseFragment listens on this key and reads a net_status parameter whose value is
     * connected or disconnected.
     */
    String MSG_TYPE_NET_STATUS_CHANGE = "net_status_change";

    String MSG_TYPE_MAIN_TAB_RED_DOT_STATUS_CHANGE = "red_dot_status_change";

    String MSG_REFRESH_HEADER = "refresh_header";

    String MSG_TYPE_SHARE_FINISH = "share_finish";

    String MSG_CLICK_LIKE_SUCCESS = "click_like_success";

    String MSG_MANAGE_CIRCLE = "manage_circle_click";

    String MSG_FOLLOW_CIRCLE_SUCCESS = "follow_circle_success";

    String MSG_FOLLOW_CIRCLE = "follow_circle";

    String MSG_SEND_TOPIC = "send_topic";
}
