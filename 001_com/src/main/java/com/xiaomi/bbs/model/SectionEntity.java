package com.xiaomi.bbs.model;

/**
 * One entry of the home header's section row ("section_list"), read by Gson: a title, an icon
 * address and the action a tap dispatches.
 */
public class SectionEntity {
    private String title;
    private String icon;
    /**
     * Null when the entry has no action.
     */
    private HomePageDispatchActionEntity action;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public HomePageDispatchActionEntity getAction() {
        return action;
    }
}
