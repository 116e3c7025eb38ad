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
	/** Server root ending in "/", read from R.string.server_root. */
	private static String serverRoot = null;

	/**
	 * Called from SmartHomeApplication.init. Cookies are kept across runs, and the server root is
	 * read from the resources.
	 */
	public static void initCookieStore(Context cxt) {
		context = cxt.getApplicationContext();
		serverRoot = context.getResources().getString(R.string.server_root);
		client.setCookieStore(new PersistentCookieStore(context));
	}

	/**
	 * A request can come before init (an alarm can start the process without the splash screen),
	 * so the root is then read through the application.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		if (serverRoot == null && SmartHomeApplication.thisApp != null) {
			serverRoot = SmartHomeApplication.thisApp.getResources().getString(R.string.server_root);
		}
		return serverRoot + relativeUrl;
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
		client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
	}
}
