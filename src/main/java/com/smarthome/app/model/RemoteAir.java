/*
 * Wraps a key id as a JSON object whose one field, "aircacuid", holds the id as a string.
 */
package com.smarthome.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAir {
	/*
	 * 空调控制按键命令
	 * */
	public static JSONObject RemoteAir(int id){
		JSONObject params = new JSONObject();
		try {
			params.put("aircacuid", id+"");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		return params;
	}

}
