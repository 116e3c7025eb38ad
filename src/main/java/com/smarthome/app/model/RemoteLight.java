/*
 * Packs one light command into an org.json object: the id goes in as a decimal string under
 * "lighttmstp", and the other four values go under their own keys unchanged.
 */
package com.smarthome.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLight {
	public static JSONObject Lightremotebutton(long id,int zt,int listzt,int lightgradflag,String lightdevmac){
		JSONObject params = new JSONObject();
		
		try {
			params.put("lighttmstp", ""+id);
			params.put("lightstate", zt);
			params.put("lightstatelist", listzt);
			params.put("lightgradflag", lightgradflag);
			params.put("lightdevmac", lightdevmac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
