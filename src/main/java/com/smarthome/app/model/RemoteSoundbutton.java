/*
 * Returns a new object after a put of null for each key name "0" to "12"; under Android's org.json
 * a null put leaves that name unmapped rather than storing a value.
 */
package com.smarthome.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSoundbutton {
	public static JSONObject Soundremotebutton(){
		JSONObject	params = new JSONObject();
		try {
			params.put("1", null);
			params.put("2", null);
			params.put("3", null);
			params.put("4", null);
			params.put("5", null);
			params.put("6", null);
			params.put("7", null);
			params.put("8", null);
			params.put("9", null);
			params.put("10", null);
			params.put("11", null);
			params.put("12", null);
			params.put("0", null);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
