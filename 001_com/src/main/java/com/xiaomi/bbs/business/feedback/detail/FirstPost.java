/*
 * Wraps a list of image URLs and converts it to and from a JSON array string; packFirstPost and
 * parseFirstPost map null to null.
 */
package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.base.asynctask.NoProguard;

import org.json.JSONArray;
import org.json.JSONException;

public class FirstPost implements NoProguard{

    private String[] imgUrls;

    /**
     * The no-argument constructor leaves imgUrls null until setImgUrls is called.
     */
    public FirstPost(){

    }

    /**
     * Copies each array element as a string; getString throws JSONException for an element that
     * cannot be read as one.
     */
    public FirstPost(JSONArray imgurls) throws JSONException{
        imgUrls = new String[imgurls.length()];
        for(int i =0;i<imgurls.length();i++){
            imgUrls[i] = imgurls.getString(i);
        }
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    public static String packFirstPost(FirstPost firstPost) throws JSONException{
        if(firstPost == null){
            return null;
        }

        JSONArray jsonArray = firstPost.toJson();
        return jsonArray.toString();
    }

    public JSONArray toJson() throws JSONException{
        JSONArray jsonArray = new JSONArray();
        // The order of imgUrls is kept in the array.
        for(String imgUrl : imgUrls){
            jsonArray.put(imgUrl);
        }
        return jsonArray;
    }

    public static FirstPost parseFirstPost(String firstpostFromServer) throws JSONException{
        if(firstpostFromServer == null){
            return null;
        }

        // Throws JSONException when the text is not a JSON array, for example a JSON object.
        JSONArray imgurls = new JSONArray(firstpostFromServer);
        return new FirstPost(imgurls);
    }
}
