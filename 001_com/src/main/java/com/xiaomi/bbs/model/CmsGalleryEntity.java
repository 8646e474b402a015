/*
 * Holds one gallery item read from a JSON object: its image string and the action to run when the
 * item is picked.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class CmsGalleryEntity extends GalleryEntity {
    private static final String TAG = CmsGalleryEntity.class.getSimpleName();
    private String image;
    private DispatchActionEntity actionEntity;

    /**
     * A null object leaves both fields null. Otherwise a missing "image" becomes an empty string,
     * and an action entity is still built, with its fields at their defaults when "action" is
     * absent.
     */
    public CmsGalleryEntity(JSONObject jsonObject){
        if(jsonObject != null){
            this.image = jsonObject.optString("image");
            actionEntity = new DispatchActionEntity(jsonObject.optJSONObject("action"));
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public DispatchActionEntity getActionEntity() {
        return actionEntity;
    }

    public void setActionEntity(DispatchActionEntity actionEntity) {
        this.actionEntity = actionEntity;
    }

    @Override
    public String toString() {
        return "CmsGalleryEntity{" +
                "image='" + image + '\'' +
                ", actionEntity=" + actionEntity +
                '}';
    }
}
