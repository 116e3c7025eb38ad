/*
 * Base callback with two handle overloads, one for parsed JSON and one for raw text; both do
 * nothing unless overridden.
 */
package com.smarthome.app.tools;

import org.json.JSONObject;

public class HttpDataHandler
{
	public void handle (JSONObject response, boolean goon) {
	}
	public void handle (String content, boolean goon) {
	}
}
