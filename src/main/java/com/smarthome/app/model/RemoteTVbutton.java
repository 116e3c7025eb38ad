/*
 * Returns a new object after a put of null for 41 key names: "1" to "15", "101" to "112", "201" to
 * "212", "1001" and "1002". Under Android's org.json, a null put removes any mapping for the name
 * instead of storing one. The object returned therefore holds no entry for these names from this
 * method alone.
 */
package com.smarthome.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTVbutton {
	public static JSONObject Tvremotebutton(){
		JSONObject params = new JSONObject();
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
			params.put("13", null);
			params.put("14", null);
			params.put("15", null);
			params.put("101", null);
			params.put("102", null);
			params.put("103", null);
			params.put("104", null);
			params.put("105", null);
			params.put("106", null);
			params.put("107", null);
			params.put("108", null);
			params.put("109", null);
			params.put("110", null);
			params.put("111", null);
			params.put("112", null);
			params.put("201", null);
			params.put("202", null);
			params.put("203", null);
			params.put("204", null);
			params.put("205", null);
			params.put("206", null);
			params.put("207", null);
			params.put("208", null);
			params.put("209", null);
			params.put("210", null);
			params.put("211", null);
			params.put("212", null);
			params.put("1001", null);
			params.put("1002", null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
