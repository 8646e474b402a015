/*
 * Holds an action, an extra URI and a version number, converting them to and from a JSON object
 * string under the keys "action", "extraUri" and "availableVersion".
 */
package com.xiaomi.channel.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MLExtraInfo {
	
	public String action = "";
	public String extraUri = "";
	public int availableVersion = 0;
	
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
			json.put("extraUri", extraUri);
			json.put("availableVersion", availableVersion);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// Reached only if a put throws; callers then get an empty string rather than partial JSON.
		return "";
	}
	
	public void parseFromJson(String extra){
		JSONObject json = null;
		if (!TextUtils.isEmpty(extra)) {
			try {
				json = new JSONObject(extra);
			
				// Missing keys overwrite fields with "" or 0; null, empty or malformed input
				// leaves every field unchanged.
				action = json.optString("action");
				extraUri = json.optString("extraUri");
				availableVersion	= json.optInt("availableVersion");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}		
	}
}
