/*
 * Sends all app HTTP traffic through one static AsyncHttpClient, so every request shares its
 * thread pool and its cookies. initCookieStore must run before postJson, which passes on the
 * stored context; post and getfx do not use that context.
 */
package com.smarthome.app.tools;

import android.content.Context;

import com.altafen.smarthome.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.smarthome.app.ui.SmartHomeApplication;

import org.apache.http.entity.StringEntity;

/**
 * One shared AsyncHttpClient for all server requests. post and postJson take paths relative to
 * the server root (string resource server_root), e.g. "api/login"; getfx takes a full URL.
 */
public class AsyncHttpHelper {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static Context context = null;

	/**
	 * Called from SmartHomeApplication.init. Cookies are kept across runs.
	 */
	public static void initCookieStore(Context cxt) {
		context = cxt.getApplicationContext();
		// PersistentCookieStore saves cookies in the app's preferences, so a server session cookie
		// survives a restart of the process.
		client.setCookieStore(new PersistentCookieStore(context));
	}

	/**
	 * The server root (string resource server_root, ending in "/") is read through the
	 * application, since a request can come before init: an alarm can start the process without
	 * the splash screen.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		// E.g. "api/login" becomes server_root followed by "api/login"; relativeUrl must not start
		// with "/", or the path gets a double slash.
		return SmartHomeApplication.thisApp.getString(R.string.server_root) + relativeUrl;
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * The url is used as given, without the server root.
	 */
	public static void getfx(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void postJson(String url, StringEntity entity,
			JsonHttpResponseHandler responseHandler) {
		// The entity is sent as the request body with content type application/json.
		client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
	}
}
