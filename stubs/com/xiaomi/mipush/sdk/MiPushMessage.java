// Stand-in for the vendor's push SDK message (com.xiaomi.mipush.sdk.MiPushMessage), which is not
// served: the content a push carries, with its topic or alias and whether it came as a notification.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;
    private boolean notified;

    public MiPushMessage(String content, String topic, String alias, boolean notified) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias
                + ", notified=" + notified + "}";
    }
}
