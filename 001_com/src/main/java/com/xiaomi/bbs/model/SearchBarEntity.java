/*
 * Reads a search bar setup from one JSON object: actions from "sign" and "editor" and a name from
 * "search". The constructor fills the fields once, and the getters only read them.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class SearchBarEntity {

    private DispatchActionEntity signAction;
    private DispatchActionEntity editorAction;
    private String searchName;

    /**
     * A null argument or a missing sub-object leaves its field null, so each getter can return
     * null. A "search" object without "name" gives an empty string.
     */
    public SearchBarEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.optJSONObject("sign") != null) {
                signAction = new DispatchActionEntity(jsonObject.optJSONObject("sign").optJSONObject("action"));
            }
            if (jsonObject.optJSONObject("editor") != null) {
                editorAction = new DispatchActionEntity(jsonObject.optJSONObject("editor").optJSONObject("action"));
            }
            if (jsonObject.optJSONObject("search") != null) {
                searchName = jsonObject.optJSONObject("search").optString("name");
            }
        }
    }

    public DispatchActionEntity getSignAction() {
        return signAction;
    }

    public DispatchActionEntity getEditorAction() {
        return editorAction;
    }

    public String getSearchName() {
        return searchName;
    }
}
