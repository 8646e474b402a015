package com.xiaomi.bbs.model;

import org.json.JSONObject;

/**
 * One entry of the user centre (a banner cell or a section item): the name of a local drawable
 * as icon, a title and a tap action. A null object leaves every field null.
 */
public class UserCentralCell {
    /**
     * The name of a local drawable, looked up by name, so renaming the drawable breaks the match.
     */
    private String icon;
    private String name;
    private DispatchActionEntity actionEntity;

    public UserCentralCell(JSONObject jsonObject) {
        if (jsonObject != null) {
            icon = jsonObject.optString("icon");
            name = jsonObject.optString("name");
            // Created even when "action" is absent, in which case it receives null.
            actionEntity = new DispatchActionEntity(jsonObject.optJSONObject("action"));
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public DispatchActionEntity getActionEntity() {
        return actionEntity;
    }
}
