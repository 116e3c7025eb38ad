/*
 * Wraps the app's HTTP API calls and hands their results to the UI. Most methods build a map of
 * string parameters, pass it with a callback to HttpDataSource.method_api, and the callback parses
 * the JSON reply, either with Gson into a small nested ajaxRes class or with org.json. The
 * callbacks copy reply codes into the shared static fields RESPCODE, MAC and STATUS and post a
 * Message to the one Handler set by bindHandler. Message.what carries the reply code; some methods
 * remap success to a distinct value (100, 101, 514, 12345) so that one handler can tell replies
 * apart. Air-conditioner remote data is either cached in static fields or upserted into local
 * SQLite tables and then backed up by beifeninitial. shuxin runs a polling thread that requests
 * temperature readings while shuxinflag stays true.
 */
package com.smarthome.app.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;

import java.lang.reflect.Array;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpModel {
	/**
	 * Holds the RespCode of the last reply parsed with Gson. Each such callback overwrites it, so
	 * it reflects whichever reply arrived last, not the last request sent.
	 */
	public static int RESPCODE;// 接口回应码
	/**
	 * Holds the Mac of the last Gson-parsed switch, remote or temperature reply. It is null when
	 * that reply lacked a Mac.
	 */
	public static String MAC;
	/**
	 * Holds the Status of the last Gson-parsed reply. It is inv when the reply lacked a Status.
	 */
	public static int STATUS;// 指令返回码
	public static RemoteDataType airremotedata = null;// 空调遥控数据对象
	/**
	 * Selects the element of the reply array that Airdataget and Airdatagetauto keep. The default
	 * 0 picks the first element.
	 */
	public static int airindex = 0;// 空调数据索引
	/**
	 * Airdataget writes this only while it is null, so the first successful reply sticks and later
	 * replies are ignored.
	 */
	public static String airdata;// 接口返回数据
	/**
	 * Default for RespCode and Status in every ajaxRes class. A reply that fails to parse, is empty
	 * or lacks those keys therefore reports -1. The classes are static, so that Gson builds them
	 * with these defaults.
	 */
	public static int inv = -1;

	/**
	 * Holds the thread from the most recent shuxin call; each call replaces it.
	 */
	private static Thread newThread;
	public static String DATAURL;// 要访问的数据服务URL地址
	/**
	 * Unlike airdata, this is overwritten by every Airdatagetauto reply that has an element at
	 * airindex.
	 */
	private static String autoairdata;// 自动巡测遥控数据
	/**
	 * The shuxin loop tests this once per cycle. Setting it false ends the thread only after the
	 * cycle in progress finishes its sleeps.
	 */
	public static boolean shuxinflag = true;// 温度刷新总开关
	/**
	 * Every request shares this single receiver. Replacing it redirects replies that are still in
	 * flight.
	 */
	private static Handler handler = null;

	// 请求结果通过handler方式返回UI

	public static void bindHandler(Handler handler1) {
		// Only one handler is kept, so a later call replaces the earlier one. With null, replies
		// still update the static fields but no Message is sent.
		handler = handler1;
	}

	/**
	 * 数据同步
	 */

	public static void Httpsync(int id, int groupid) {
		// All values are sent as strings; OpType is fixed to "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		params.put("OpType", "0");

		HttpDataSource.method_api.sync(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				// Exceptions from Gson are swallowed. Gson returns null for empty input, so the
				// null check below falls back to defaults that report inv.
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				// The reply is parsed a second time with org.json to fill what and obj. If parsing
				// fails, params stays an empty object, so both lookups throw and the message
				// carries what=inv and obj=null.
				JSONObject params = new JSONObject();
				try {
					params = new JSONObject(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (handler != null) {
					Message msg = new Message();

					// A reply that is not JSON or has no RespCode reports inv.
					try {
						msg.what = params.getInt("RespCode");
					} catch (JSONException e1) {
						e1.printStackTrace();
						msg.what = inv;
					}
					try {
						// obj receives Data as whatever JSON type the reply holds: array, object
						// or primitive.
						msg.obj = params.get("Data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("msg.what" + msg.what);
					System.out.println("msg.obj" + msg.obj);
					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				Array Data = null;
			}
		});

	}

	/**
	 * 获取数据
	 */
	public static void Httpgetdata(int id, int groupid, int hao) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		params.put("Id", "" + hao);
		HttpDataSource.method_api.getdata(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				// On a parse failure params stays empty, so both lookups below fail and the
				// message goes out with default fields.
				JSONObject params = new JSONObject();
				try {
					params = new JSONObject(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (handler != null) {
					Message msg = new Message();

					try {
						// what carries the reply's Id, not a response code. If Id is missing, what
						// keeps the Message default 0, which is indistinguishable from Id 0.
						msg.what = params.getInt("Id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// obj is the FileData text, or null when the key is absent.
						msg.obj = params.getString("FileData");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("msg.what" + msg.what);
					System.out.println("msg.obj" + msg.obj);
					handler.sendMessage(msg);
				}
			}
		});

	}

	/*
	 * 查询开关状态
	 */

	public static void Httpcheckswitch(int id, int groupid, int devicetype,
			String addmac, int mask) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		params.put("Device", "" + devicetype);
		params.put("Mac", addmac);
		params.put("Mask", "" + mask);
		Log.v("httpmodel", "Http**查询**发送：" + params);
		HttpDataSource.method_api.check_switch(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;
				Log.v("httpmodel", "HTTP**查询**接收：RESPCODE:" + RESPCODE
						+ "----MAC:" + MAC + "---STATUS:" + STATUS);
				if (handler != null) {
					Message msg = new Message();

					// what is the reply code, obj the Mac, arg1 the constant 511 and arg2 the
					// Status. Httpswichdevice uses the same endpoint but reports 514 instead, so
					// the handler can tell the two replies apart.
					msg.what = RESPCODE;
					msg.obj = MAC;
					msg.arg1 = 511;
					msg.arg2 = res.Status;

					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});

	}

	/*
	 * 控制开关
	 */

	public static void Httpsetswitch(int id, int groupid, int devicetype,
			int opttype, String addmac, int mask) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		// This request uses the key DeviceType, whereas Httpcheckswitch sends the device type
		// under Device.
		params.put("DeviceType", "" + devicetype);
		params.put("OpType", "" + opttype);
		params.put("Mac", addmac);
		params.put("Mask", "" + mask);
		Log.v("httpmodel", "HTTP**控制**发送：" + params);
		HttpDataSource.method_api.set_switch(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {

				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;

				Log.v("httpmodel", "HTTP**控制**接收:RESPCODE:" + RESPCODE + "----MAC:"
						+ MAC + "---STATUS:" + STATUS);

				if (handler != null) {
					Message msg = new Message();

					// Only the code reaches the handler; Mac and Status are visible only through
					// the static fields.
					msg.what = RESPCODE;

					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});

	}

	/*
	 * 控制遥控器
	 */
	public static void Httpsetremote(JSONObject udata, int id, int groupid,
			String addmac, int mask) {
		// A missing OpType or TimeScale leaves null, which is placed in the map as a null value. A
		// missing IRFRQ is sent as "0".
		String optype = null;
		try {
			optype = udata.getString("OpType");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String timescale = null;
		try {
			timescale = udata.getString("TimeScale");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int irfrq = 0;
		try {
			irfrq = udata.getInt("IRFRQ");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		// DeviceType is fixed to "1" for remote control.
		params.put("DeviceType", "1");
		params.put("TimeScale", timescale);
		params.put("IRFRQ", "" + irfrq);
		params.put("OpType", optype);
		params.put("Mac", addmac);
		params.put("Mask", "" + mask);
		HttpDataSource.method_api.set_remote(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;
				// Fasong.flag is set to 1 only when RespCode is 0; nothing here resets it.
				if (RESPCODE == 0)
					Fasong.flag = 1;
				if (handler != null) {
					Message msg = new Message();
					msg.what = RESPCODE;
					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});

	}

	/*
	 * 分享遥控器
	 */

	public static void Httpshareremote(int id, String storagecode,
			String factory, String devicemodel, String irtype, String remotename) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id goes under Id rather than UserID, remotename is sent as Descript and irtype as
		// DeviceType.
		params.put("Id", "" + id);
		params.put("StorageCode", storagecode);
		params.put("Factory", factory);
		params.put("DeviceModel", devicemodel);
		params.put("Descript", remotename);
		params.put("DeviceType", irtype);

		HttpDataSource.method_api.share_remote(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;

				if (handler != null) {
					Message msg = new Message();
					msg.what = RESPCODE;
					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});

	}

	/*
	 * 下载遥控器
	 */
	public static void Httpdownloadremote(int id, String remoteid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("ObjectId", "" + remoteid);
		HttpDataSource.method_api.download_share_remote(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {

				JSONObject params = new JSONObject();
				try {
					params = new JSONObject(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (handler != null) {
					Message msg = new Message();

					try {
						msg.what = params.getInt("RespCode");
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = inv;
					}
					try {
						// Data is read as an object. If it is an array or absent, obj stays null
						// while what still carries the code.
						msg.obj = params.getJSONObject("Data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("msg.what" + msg.what);
					System.out.println("msg.obj" + msg.obj);
					handler.sendMessage(msg);
				}
			}
		});

	}

	/*
	 * 搜索遥控器
	 */
	public static void Httpsearchremote(int id, String searchtext) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("SearchText", searchtext);

		HttpDataSource.method_api.search_remote(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				JSONObject params = new JSONObject();
				try {
					params = new JSONObject(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (handler != null) {
					Message msg = new Message();

					try {
						msg.what = params.getInt("RespCode");
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = inv;
					}
					try {
						// Search results are read as an array; a non-array Data leaves obj null.
						msg.obj = params.getJSONArray("Data");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A successful search is reported as 100 instead of 0, so the handler can tell
					// search results apart from other replies; a reply without RespCode reports inv.
					if (msg.what == 0)
						msg.what = 100;
					System.out.println("msg.what" + msg.what);
					System.out.println("msg.obj" + data);
					handler.sendMessage(msg);
				}
			}
		});

	}

	/*
	 * 匹配遥控器数据
	 */
	public static void Httpmatchremote(String id, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", id);
		params.put("BootCode", code);

		HttpDataSource.method_api.get_match_remote_data(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {

			}
		});

	}

	/*
	 * 获取空调遥控数据
	 */
	public static void Airdataget() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "1");
		params.put("Mac", "1");
		HttpDataSource.method_api.airtest(null, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				// If the reply is not a JSON array, jsondata stays empty, getJSONObject(airindex)
				// throws, and airdata keeps its value.
				JSONArray jsondata = new JSONArray();
				try {
					jsondata = new JSONArray(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				try {
					if (airdata == null)
						airdata = jsondata.getJSONObject(airindex).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (handler != null) {
					Message msg = new Message();

					// what reports only whether the request succeeded (1) or failed (inv), whether
					// or not airdata was filled.
					msg.what = success ? 1 : inv;
					handler.sendMessage(msg);
				}
			}
		});

	}

	/*
	 * 遥控器同步
	 */
	public static void Airdataupdate(int id, int groupid, final Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		HttpDataSource.method_api.update_remote(params, id, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				System.out.println("遥控器数据" + data);

				// Each array element is a remote record identified by ObjectId. The loop inserts
				// it into ihf_airjisuan, or updates the row that already holds the same ObjectId.
				JSONArray jsondata = new JSONArray();
				try {
					jsondata = new JSONArray(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				int jsonlength = jsondata.length();
				for (int i = 0; i < jsonlength; i++) {
					int flag = 0;
					int valueid = 0;
					String jsonobjid = null;
					try {
						jsonobjid = jsondata.getJSONObject(i).getString(
								"ObjectId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ihf_airjisuan ihfairjisuan = new ihf_airjisuan();
					// For each incoming element, every ihf_airjisuan row is scanned. Stored text
					// uses ~ in place of double quotes and is restored before parsing; for
					// example, {~ObjectId~:~a1~} becomes {"ObjectId":"a1"}.
					Cursor airjisuancursor = ihfairjisuan.Query(context, null);
					while (airjisuancursor.moveToNext()) {
						String aircacu = airjisuancursor.getString(airjisuancursor
								.getColumnIndex("aircacu"));
						int airjisuanid = airjisuancursor.getInt(airjisuancursor
								.getColumnIndex("id"));
						if (aircacu != null) {
							String cur = aircacu.replace("~", "\"");
							JSONObject curdata = new JSONObject();
							try {
								curdata = new JSONObject(cur);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String curid = null;

							try {
								curid = curdata.getString("ObjectId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If several rows hold the same ObjectId, the id of the last one
							// scanned wins.
							if (jsonobjid.equals(curid)) {
								flag = 1;
								valueid = airjisuanid;
							}
						}
					}
					// The cursor and database are closed before Insert or Update, which are then
					// called on the same ihf_airjisuan object.
					airjisuancursor.close();
					ihfairjisuan.closeDb();

					// 循环结束遥控器计算遥控器更新

					ContentValues values = new ContentValues();
					JSONObject onedata = new JSONObject();

					try {
						onedata = jsondata.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The record is stored with double quotes replaced by ~, the inverse of the
					// decoding above, so the stored text has no quote characters.
					values.put("aircacu", onedata.toString().replace("\"", "~"));

					// With no matching ObjectId (flag 0) a new row is inserted; otherwise the
					// matched row is updated by its id.
					if (flag == 0)
						ihfairjisuan.Insert(context, values);
					else {
						ihfairjisuan.Update(context, values, "id=" + valueid);
					}

					// The backup is rebuilt once per element, so a reply with 3 records rebuilds
					// it 3 times, and an empty array never rebuilds it.
					beifeninitial(context);
				}

			}
		});

	}

	/*
	 * 遥控器巡回数据
	 */

	public static void Airdatagetauto() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "1");
		params.put("Mac", "1");
		HttpDataSource.method_api.airtest(null, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				JSONArray jsondata = new JSONArray();
				try {
					jsondata = new JSONArray(data);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				try {
					autoairdata = jsondata.getJSONObject(airindex).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (handler != null) {
					Message msg = new Message();

					msg.what = success ? 1 : inv;
					handler.sendMessage(msg);
				}
			}
		});

	}

	/*
	 * 上传数据
	 */

	public static void Upload(int id, int groupid, String UploadData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UploadData", UploadData);
		// The user id is passed to upload separately; UploadData is the only body parameter.
		HttpDataSource.method_api.upload(params, id, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				if (handler != null) {
					Message msg = new Message();
					msg.what = RESPCODE;
					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
			}
		});
	}

	/*
	 * 温度刷新服务
	 */

	public static void shuxin(final Activity con) {
		// Each cycle sleeps 300 ms, requests a temperature if a device is selected, then sleeps
		// Fasong.hongwailooptime. With a loop time of 5000 ms, requests are about 5.3 s apart plus
		// query time. Interrupts are caught and printed, so only shuxinflag ends the loop.
		newThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (shuxinflag) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A hongwaidevid of 0 skips the request for this cycle but still waits both
					// sleeps.
					if (UdpModel.hongwaidevid != 0) {
						ihf_device hongwai = new ihf_device();
						Cursor hwcursor = hongwai.Query(con, "id="
								+ UdpModel.hongwaidevid);
						String mac = null;
						// If no device row matches, mac stays null and the request is still sent
						// with a null Mac.
						if (hwcursor.moveToFirst()) {
							mac = hwcursor.getString(hwcursor
									.getColumnIndex("devmac"));
							hwcursor.getString(hwcursor
									.getColumnIndex("devname"));
						}
						hwcursor.close();
						hongwai.closeDb();
						int userid = (int) Account.userId;
						int groupid = (int) Account.groupId;
						// The request goes out only when neither the user id nor the group id is
						// -1.
						if (userid != -1 && groupid != -1)
							HttpModel.Httpgettemp(userid, mac);
					}

					try {
						Thread.sleep(Fasong.hongwailooptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Every call starts a new thread. Two calls run two loops that share shuxinflag and both
		// stop when it turns false.
		newThread.start();
	}

	/*
	 * 红外设备默认刷新
	 */
	public static void morenflag(final Activity con) {
		{
			// Performs one cycle of the shuxin loop right away on the calling thread, including
			// the database query, with no sleeps.
			if (UdpModel.hongwaidevid != 0) {
				ihf_device hongwai = new ihf_device();
				Cursor hwcursor = hongwai.Query(con, "id="
						+ UdpModel.hongwaidevid);
				String mac = null;
				if (hwcursor.moveToFirst()) {
					mac = hwcursor.getString(hwcursor.getColumnIndex("devmac"));
					hwcursor.getString(hwcursor.getColumnIndex("devname"));
				}
				hwcursor.close();
				hongwai.closeDb();
				int userid = (int) Account.userId;
				int groupid = (int) Account.groupId;
				// 查询红外设备状态
				if (userid != -1 && groupid != -1)
					HttpModel.Httpgettemp(userid, mac);

			}

		}
	}

	/*
	 * 备份本地自动计算的空调数据
	 */
	public static void beifeninitial(Context context) {
		// Deletes every bendi_airdata row, then inserts one row for each ihf_telecontroller row
		// whose telconkind is 4.
		bendi_airdata localairdata = new bendi_airdata();
		localairdata.Delete(context, null);
		// localvalue is reused across iterations; all three keys are overwritten each time, so no
		// value carries over from an earlier row.
		ContentValues localvalue = new ContentValues();
		ihf_telecontroller iht = new ihf_telecontroller();
		Cursor ihtcursor = iht.Query(context, "telconkind=" + 4);
		while (ihtcursor.moveToNext()) {
			bendi_airdata localairdatainsert = new bendi_airdata();
			int telconid = ihtcursor
					.getInt(ihtcursor.getColumnIndex("id"));
			String telconparam = ihtcursor.getString(ihtcursor
					.getColumnIndex("telconparam"));
			// telconparam stores quotes as ~. After decoding, aircacuid selects the ihf_airjisuan
			// row; if it is missing, the id stays 0 and the query looks for id=0.
			String swork = telconparam.replace("~", "\"");
			JSONObject airdata = new JSONObject();
			try {
				airdata = new JSONObject(swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int airdataid = 0;
			try {
				airdataid = airdata.getInt("aircacuid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ihf_airjisuan airjisuan = new ihf_airjisuan();
			Cursor airjisuancursor = airjisuan.Query(context, "id="
					+ airdataid);
			String airdatalocal = null;
			// If several rows match, the last one's aircacu is kept; if none match, airdata is
			// stored as null.
			while (airjisuancursor.moveToNext()) {
				airdatalocal = airjisuancursor.getString(airjisuancursor
						.getColumnIndex("aircacu"));
			}
			// Every rebuilt row starts with airpower 0.
			localvalue.put("airpower", 0);
			localvalue.put("airtelconid", telconid);
			localvalue.put("airdata", airdatalocal);
			localairdatainsert.Insert(context, localvalue);
			airjisuancursor.close();
			airjisuan.closeDb();
		}
		ihtcursor.close();
		iht.closeDb();
	}

	/*
	 * 本地分享下载
	 */

	public static void bendifenxiangxz(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request is sent to the given url with an empty parameter map.
		HttpDataSource.method_api.fenxiangxz(url, params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {

				if (handler != null) {
					Message msg = new Message();

					// 12345 marks a share-download reply, and obj is the raw response text; a
					// failed request reports inv.
					msg.what = success ? 12345 : inv;
					msg.obj = data;
					handler.sendMessage(msg);

				}

			}
		});

	}

	/**
	 * 查询开关设备是否在线
	 */

	public static void Httpswichdevice(int id, int groupid, int devicetype,
			String addmac, int mask) {
		// Sends the same request as Httpcheckswitch, but a reply code of 0 is reported as 514 with
		// the Mac in obj and no Status.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("GroupID", "" + groupid);
		params.put("Device", "" + devicetype);
		params.put("Mac", addmac);
		params.put("Mask", "" + mask);
		Log.v("httpmodel", "Http**查询**开关是否在线**发送：" + params);
		HttpDataSource.method_api.check_switch(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;
				Log.v("httpmodel", "Http**查询**开关是否在线**接收：" + res);
				if (handler != null) {
					Message msg = new Message();

					msg.what = res.RespCode;
					if (msg.what == 0)
						msg.what = 514;
					msg.obj = res.Mac;

					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});

	}

	/**
	 * 红外设备状态和在线状态
	 */
	public static void HttpHwdevice(int id, String addmac) {
		// Uses the same endpoint as Httpgettemp. Here success is reported as 514 with the Mac in
		// obj, whereas Httpgettemp reports 101 with the Status.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("Mac", addmac);
		HttpDataSource.method_api.get_temperature(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;

				System.out.println("shujumac" + data);

				if (handler != null) {
					Message msg = new Message();

					msg.what = res.RespCode;
					if (msg.what == 0)
						msg.what = 514;
					msg.obj = res.Mac;

					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});
	}

	/**
	 * 红外设备温度刷新
	 */
	public static void Httpgettemp(int id, String addmac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", "" + id);
		params.put("Mac", addmac);
		HttpDataSource.method_api.get_temperature(params, new HttpDataHandler() {
			@SuppressWarnings("rawtypes")
			public void handle(String data, boolean success) {
				ajaxRes res = new ajaxRes();
				try {
					res = new Gson().fromJson(data, ajaxRes.class);
				} catch (Exception e) {
				}
				if (res == null)
					res = new ajaxRes();
				RESPCODE = res.RespCode;
				MAC = res.Mac;
				STATUS = res.Status;
				System.out.println("wendudata" + data);
				if (handler != null) {
					Message msg = new Message();

					// On code 0, what becomes 101 and UdpModel.hongwaiflag is set to 1. Both
					// happen only inside the handler check, so without a bound handler the flag is
					// not set. obj carries Status, which is inv when the reply lacks it.
					msg.what = RESPCODE;
					if (msg.what == 0) {
						msg.what = 101;
						UdpModel.hongwaiflag = 1;
					}
					msg.obj = STATUS;

					handler.sendMessage(msg);
				}
			}

			static class ajaxRes {
				int RespCode = inv;
				String Mac = null;
				int Status = inv;
			}
		});
	}

}
