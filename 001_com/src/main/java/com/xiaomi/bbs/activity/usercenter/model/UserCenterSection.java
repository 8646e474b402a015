/*
 * Plain data holder for one user center entry: name, body, type, picture and icon strings, an int
 * extra1 and a DispatchActionEntity action. No field carries @SerializedName, so any JSON mapping
 * goes by the field names as written. hasUnRead is a public flag that callers set directly rather
 * than through an accessor.
 */
package com.xiaomi.bbs.activity.usercenter.model;

import com.xiaomi.bbs.model.DispatchActionEntity;

public class UserCenterSection {
    private String name;
    private String mainBody;
    private String type;
    private String pic;
    private String icon;
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int extra1;
    private DispatchActionEntity action;

    /**
     * Stays false until a caller assigns it; toString reports it with the other fields.
     */
    public boolean hasUnRead;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Read-only: mainBody has no setter and is left out of toString.
     */
    public String getMainBody() {
        return mainBody;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getExtra1() {
        return extra1;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
    }

    public DispatchActionEntity getAction() {
        return action;
    }

    public void setAction(DispatchActionEntity action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "UserCenterSection{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", pic='" + pic + '\'' +
                ", icon='" + icon + '\'' +
                ", extra1=" + extra1 +
                ", action=" + action +
                ", hasUnRead=" + hasUnRead +
                '}';
    }
}
