/*
 * Holds one grid or section item read once from a JSON object: a title, an icon string and the
 * action attached to it.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class CmsGridEntity {
    private static final String TAG = CmsGridEntity.class.getSimpleName();
    private String title;
    private String icon;
    private DispatchActionEntity actionEntity;

    /**
     * With a null object every field stays null. Otherwise absent "title" or "icon" keys become
     * empty strings. actionEntity is created even without an "action" key, so callers get a
     * non-null action whose action_type is null.
     */
    public CmsGridEntity(JSONObject jsonObject){
        if(jsonObject != null){
            this.title = jsonObject.optString("title");
            this.icon = jsonObject.optString("icon");
            actionEntity = new DispatchActionEntity(jsonObject.optJSONObject("action"));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public DispatchActionEntity getActionEntity() {
        return actionEntity;
    }

    public void setActionEntity(DispatchActionEntity actionEntity) {
        this.actionEntity = actionEntity;
    }

    @Override
    public String toString() {
        return "CmsGridEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", actionEntity=" + actionEntity +
                '}';
    }
}
