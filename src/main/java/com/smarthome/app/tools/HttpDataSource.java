/*
 * Wraps the server's HTTP API so that callers never return a result directly: each method_api
 * method builds an endpoint path and passes the caller's params and HttpDataHandler to one of the
 * private senders. Those senders hand the request to AsyncHttpHelper and later call handler.handle
 * with the reply and a success flag. Callers must therefore act on the data inside handle, not
 * after the call returns. The post and get senders deliver a String to the handler, while postJson
 * delivers a JSONObject, so a handler has to match the sender it is used with.
 */
package com.smarthome.app.tools;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 访问服务器api的函数
 * 
 * 
 */
public class HttpDataSource {

	/**
	 * Sends params as form fields. The handler gets the reply with true, or with false a failed
	 * request's error body, or the error itself when there is no body.
	 */
	private static void post(String url, HashMap<String, String> params,
			final HttpDataHandler handler) {
		// Each map entry becomes a form field; the map itself is not changed or kept by this
		// method.
		RequestParams nParams = new RequestParams(params);
		AsyncHttpHelper.post(url, nParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				handler.handle(content, true);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure still yields a String: the server's error body when it is non-empty,
				// else the throwable's text. TextUtils.isEmpty treats null and "" alike, so both
				// fall back to error.toString().
				handler.handle(TextUtils.isEmpty(content) ? error.toString() : content, false);
			}
		});
	}

	/**
	 * Same callback contract as post (String reply, true or false), but the params go through
	 * AsyncHttpHelper.getfx instead of a form post.
	 */
	private static void get(String url, HashMap<String, String> params,
			final HttpDataHandler handler) {
		RequestParams nParams = new RequestParams(params);
		AsyncHttpHelper.getfx(url, nParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				handler.handle(content, true);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// As in post, an empty or null error body falls back to the throwable's text.
				handler.handle(TextUtils.isEmpty(content) ? error.toString() : content, false);
			}
		});
	}

	/**
	 * Sends the JSON text as the request body. The handler gets a JSONObject here, not a String;
	 * with false a failed request's error body when that is a JSON object, else an empty one. If
	 * the entity cannot be built, this returns without calling the handler.
	 */
	private static void postJson(String url, JSONObject params,
			final HttpDataHandler handler) {
		StringEntity se = null;
		try {
			// The whole object is serialized into one string and sent as the raw body rather than
			// split into form fields.
			se = new StringEntity(params.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		AsyncHttpHelper.postJson(url, se, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject content) {
				handler.handle(content, true);
			}

			@Override
			public void onFailure(Throwable error, JSONObject content) {
				handler.handle(content, false);
			}

			// The String-body failure overload is overridden too, so a failure whose body comes as
			// text still reaches the handler, with an empty JSONObject in place of that text.
			@Override
			public void onFailure(Throwable error, String content) {
				handler.handle(new JSONObject(), false);
			}
		});
	}

	/**
	 * One static method per server endpoint. Each joins BASE_URL and the endpoint name and posts
	 * form fields; for example, login posts to "api/login".
	 */
	public static class method_api {

		/**
		 * The prefix is shared by every method below except fenxiangxz. It is a non-final static,
		 * so reassigning it changes the path of every later request.
		 */
		private static String BASE_URL = "api/";

		public static void register(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "register", params, handler);
		}

		public static void login(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "login", params, handler);
		}

		public static void send_feedback(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "send_feedback", params, handler);
		}

		public static void get_last_version(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "get_last_version", params, handler);
		}

		public static void get_verify_code(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "get_verify_code", params, handler);
		}

		public static void check_verify_code(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "check_verify_code", params, handler);
		}

		public static void update_user(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "update_user", params, handler);
		}

		public static void sync(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "sync", params, handler);
		}

		public static void check_switch(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "check_switch", params, handler);
		}

		public static void set_switch(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "set_switch", params, handler);
		}

		public static void share_remote(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "share_remote", params, handler);
		}

		public static void download_share_remote(
				HashMap<String, String> params, HttpDataHandler handler) {
			post(method_api.BASE_URL + "download_share_remote", params, handler);
		}

		public static void search_remote(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "search_remote", params, handler);
		}

		public static void get_match_remote_data(
				HashMap<String, String> params, HttpDataHandler handler) {
			post(method_api.BASE_URL + "get_match_remote_data", params, handler);
		}

		public static void get_temperature(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "get_temperature", params, handler);
		}

		/**
		 * The index becomes a path segment, so index 3 posts to "api/update_remote/3"; the params
		 * are still sent as form fields.
		 */
		public static void update_remote(HashMap<String, String> params,
				int index, HttpDataHandler handler) {
			post(method_api.BASE_URL + "update_remote/"+index, params, handler);
		}
		
		public static void set_remote(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "set_remote", params, handler);
		}
		
		/**
		 * The method name and the endpoint differ: this posts to "api/TestRemoteData".
		 */
		public static void airtest(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "TestRemoteData", params, handler);
		}

		/**
		 * The userid goes into the path, so 42 gives "api/upload/42".
		 */
		public static void upload(HashMap<String, String> params,
				int userid,  HttpDataHandler handler) {
			post(method_api.BASE_URL + "upload/"+userid, params, handler);
		}
		
		public static void getdata(HashMap<String, String> params,
				HttpDataHandler handler) {
			post(method_api.BASE_URL + "getdata", params, handler);
		}
		/**
		 * This is the only method here that skips BASE_URL. The url is used exactly as given, and
		 * the request goes through get rather than post.
		 */
		public static void fenxiangxz(String url,HashMap<String, String> params,
				HttpDataHandler handler) {
			get(url, params, handler);
		}
	}
}
