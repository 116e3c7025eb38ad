/*
 * Sends control commands for devices stored in the local SQLite tables. It uses the cloud HTTP API
 * when an account is logged in (Account.userId and groupId both not -1), and UDP to the address
 * formed by appending 255 to the local address prefix. Each sender looks up the target device's
 * MAC and name by id, builds the payload, then calls HttpModel and/or UdpModel. Scenes and
 * multi-step custom buttons run on a background thread that walks a JSON step list, dispatches
 * each step by the controller's telconkind to a light, curtain, air-conditioner or raw-code
 * sender, and sleeps between steps. The light and curtain senders share static fields (flag and
 * the final* values) with a Runnable posted 500 ms later, which sends the UDP copy only while flag
 * is still 0.
 */
package com.smarthome.app.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.ChangjingZhixingPopupWindown;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.ui.Fragment_sence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要将准备好的JSON数据发送出去
 */
public class Fasong {
	/**
	 * Each call to senceauto or customfasong replaces these references with a new worker; an
	 * earlier worker keeps running on its own.
	 */
	private static Thread senceThread, customThread;
	public static int hongwailooptime = 30000;
	/**
	 * Set to 0 before an HTTP send in fasong, curtainfasong and single-gang lightfasong; their
	 * delayed Runnables send the UDP copy only if it is still 0 when they run 500 ms later.
	 */
	public static int flag = 0;
	private static Handler fashandler = null;
	/**
	 * Parameters of the latest light or curtain command. The delayed UDP Runnables read them when
	 * they run, not when they are posted, so a second command within 500 ms makes the first
	 * Runnable send the second command's values.
	 */
	public static int deviceid = 0, finalmask = 0, finalIRFRQ = 0, finalstate = 0, finaldevicetype = 0;

	public static void bindHandler(Handler h) {
		fashandler = h;
	}

	/**
	 * 从本地数据库调出MAC，SSID，即时按钮数据，以此为参数，调用网络货UDP发送数据
	 */
	public static void fasong(final Context context, final JSONObject button, final int leixing, final int devid) {
		/** 调出设备MAC,SSID**/
		ihf_device device = new ihf_device();
		// Fetch the MAC and product name of device row devid; if no row matches, both stay null
		// and are still passed to HttpModel and UdpModel.
		Cursor devcursor = device.Query(context, "id=" + devid);
		String ProductName = null;
		String Mac = null;
		if (devcursor.moveToFirst()) {
			Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
		}
		devcursor.close();
		device.closeDb();
		/**获取账号**/
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		// -1 in either account field means not logged in; then only UDP is used, sent at once
		// after a toast.
		if (UserID != -1 && GroupID != -1) {
			flag = 0;
			HttpModel.Httpsetremote(button, UserID, GroupID, Mac, leixing);

			// 500毫秒后若flag仍为0，再通过UDP发送一次
			Runnable work = new Runnable() {
				@Override
				public void run() {
					if (flag == 0) {
						ihf_device device = new ihf_device();
						// The device row is read again here at run time, rather than reusing the
						// values captured above.
						Cursor devcursor = device.Query(context, "id=" + devid);
						String ProductName = null;
						String Mac = null;
						if (devcursor.moveToFirst()) {
							Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
							ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
						}
						devcursor.close();
						device.closeDb();
						NetTool scan = new NetTool(context);
						String current_ip;
						String IP = scan.getLocAddress();
						String locAddress = scan.getLocAddrIndex();
						// Appending 255 to the prefix from getLocAddrIndex gives the destination,
						// which is set on UdpDataSource before the UdpModel call.
						current_ip = locAddress + "" + 255;
						UdpDataSource.setdesIpAddr(current_ip);
						int Port = UdpDataSource.getPortRecv();
						UdpModel.Fasong(button, IP, Port, ProductName, leixing, Mac);
					}
				}
			};
			// new Handler() binds to the calling thread's Looper, so fasong must be called from a
			// thread that has one, such as the main thread; the UDP copy then runs on that thread
			// after 500 ms.
			Handler r = new Handler();
			r.postDelayed(work, 500);

		} else {
			// The Toast also needs a Looper on the calling thread.
			Toast.makeText(context, "未登陆", Toast.LENGTH_SHORT).show();
			NetTool scan = new NetTool(context);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			String subIpAddrRecv = locAddress + "" + 255;
			UdpDataSource.setdesIpAddr(subIpAddrRecv);
			int Port = UdpDataSource.getPortRecv();
			UdpModel.Fasong(button, IP, Port, ProductName, leixing, Mac);
		}
		device.closeDb();
	}

	/**
	 * 判断网络
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		// Returns true as soon as any network reports CONNECTED. It returns false when the
		// ConnectivityManager is unavailable, when the info array is null or empty, or when none
		// is connected. Each network's state and type are printed along the way.
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 自定义控制按钮用
	 */
	public static void customfasong(final Activity activity, final int index, final int Bntid, final int did) {
		// Runs on a new thread because steps sleep between sends. Row index of the controller
		// table holds a JSON array of buttons in telconparam, stored with ~ in place of double
		// quotes, and element Bntid is the button to run. Model 0 sends that button's own code
		// once; any other model runs its telconcellsencework step list.
		customThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 通过index获取数据库的信息
				String Swork = null;
				ihf_telecontroller telcon = new ihf_telecontroller();
				Cursor cursor = telcon.Query(activity, "id=" + index);

				if (cursor.moveToFirst()) {
					String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
					if (telconparam != null) {
						System.out.println("temp:" + telconparam);
						Swork = telconparam.replace("~", "\"");
						// 将telconparam中的~替换为“
					}
					cursor.close();
				}
				cursor.close();

				telcon.closeDb();

				// 通过Swork获取JSONArray对象信息
				JSONArray jsonarrayparam = new JSONArray();
				try {
					jsonarrayparam = new JSONArray(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 通过jsonarrayparam获取指定按钮的JSONobject
				JSONObject jsonobjparam = new JSONObject();
				try {
					jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A missing telconcellmodel leaves 0, so the button is treated as a single code.
				int telconcellmodel = 0;
				try {
					telconcellmodel = jsonobjparam.getInt("telconcellmodel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("telconcellmodel:" + telconcellmodel);

				if (telconcellmodel == 0) {
					int telconcellTimeScale = 0, telconcellIRFRQ = 0;
					String telconcellOpType = null;
					try {
						telconcellTimeScale = jsonobjparam.getInt("telconcellTimeScale");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					try {
						telconcellIRFRQ = jsonobjparam.getInt("telconcellIRFRQ");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					try {
						telconcellOpType = jsonobjparam.getString("telconcellOpType");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					// The single-code payload renames the stored fields to TimeScale, IRFRQ and
					// OpType; a missing number is stored as 0, and a null OpType leaves that key
					// out.
					JSONObject danjian = new JSONObject();
					try {
						danjian.put("TimeScale", telconcellTimeScale);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						danjian.put("IRFRQ", telconcellIRFRQ);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						danjian.put("OpType", telconcellOpType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// When did is 0 nothing is sent for a single-code button.
					if (did != 0) {
						fasongcustomdan(activity, danjian, 1, did); // 具体发送函数
					}
				} else {
					JSONArray sencework = new JSONArray();
					try {
						sencework = jsonobjparam.getJSONArray("telconcellsencework");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int changdu = sencework.length();
					// Each step names a controller row by telconid; that row's telconkind chooses
					// the sender, and the step's telconindextime is the pause in seconds after it.
					for (int i = 0; i < changdu; i++) {
						int devid = 0, telconkind;
						try {
							devid = sencework.getJSONObject(i).getInt("telconid");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						ihf_telecontroller telcon2 = new ihf_telecontroller();
						Cursor cursorde = telcon2.Query(activity, "id=" + devid);

						// Stays -1 when no row matches, which falls to default and skips the send
						// while the pause still applies; if several rows match, the last one wins.
						telconkind = -1;
						while (cursorde.moveToNext()) {
							telconkind = cursorde.getInt(cursorde.getColumnIndex("telconkind"));
						}
						cursorde.close();
						telcon2.closeDb();

						double telconindextime = 0.0; // 发送完这条命令后，延时一段时间
						try {
							telconindextime = sencework.getJSONObject(i).getDouble("telconindextime");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject telconinvalue = new JSONObject();
						try {
							telconinvalue = sencework.getJSONObject(i).getJSONObject("telconinvalue");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("telconkind" + telconkind);
						// Kinds 0 and 1 both send the step's telconinvalue as a raw code with
						// leixing 1. None of the senders called here creates a Handler bound to
						// the current thread, which as a plain Thread has no Looper.
						switch (telconkind) {// 发送函数
						case 9:
							lightfasong2(activity, telconinvalue);
							break;
						case 5:
							curtainfasong2(activity, telconinvalue);
							break;
						case 4:
							if (did != 0) {
								airfasong(activity, telconinvalue, did);
							}
							break;
						case 0:
							if (did != 0) {
								fasongforsence(activity, telconinvalue, 1, did);
							}
							break;
						case 1:
							if (did != 0) {
								fasongforsence(activity, telconinvalue, 1, did);
							}
							break;
						default:
							break;
						}
						// 延时
						long l = (int) (1000 * telconindextime);
						try {

							Thread.sleep(l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		customThread.start();
	}

	/**
	 * 本界面主要是场景执行用到的方法，通过场景INDEX执行里面所有的命令
	 */

	public static void senceauto(final Context context, final int index, final int did) {
		// Runs scene row index on a new thread. The scene's name goes to Fragment_sence.name, and
		// its sencework column, with ~ restored to double quotes, is the step list. Each step is
		// dispatched by telconkind as in customfasong, with kind 3 running a nested custom button
		// through customfasong_sence on this same thread.
		senceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 通过index获取数据库的SWORK
				ihf_scene scence1 = new ihf_scene();
				String Swork = null;
				Cursor cursor1 = scence1.Query(context, "id=" + index);
				if (cursor1.moveToFirst()) {
					Fragment_sence.name = cursor1.getString(cursor1.getColumnIndex("sencename"));
					String temp = cursor1.getString(cursor1.getColumnIndex("sencework"));
					// 通过cursor1的列名得到列值中的索引值
					if (temp != null) {
						Swork = temp.replace("~", "\"");
						// 将temp中的~替换为“
					}
				}
				cursor1.close();
				scence1.closeDb();
				// 通过Swork获取JSONArray对象信息
				JSONArray sencework = new JSONArray();
				// A scene without a sencework value still shows the popup, with a null list, and
				// then ends without sending.
				if (Swork != null) {
					try {
						sencework = new JSONArray(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					popupWindow(context, null);
					return;
				}
				// The popup with the parsed list is handed to the UI before the first step is
				// sent.
				int changdu = sencework.length();
				popupWindow(context, sencework);
				for (int i = 0; i < changdu; i++) {
					int devid = 0, telconkind;
					try {
						devid = sencework.getJSONObject(i).getInt("telconid");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ihf_telecontroller telcon = new ihf_telecontroller();
					Cursor cursorde = telcon.Query(context, "id=" + devid);

					telconkind = -1;
					while (cursorde.moveToNext()) {
						telconkind = cursorde.getInt(cursorde.getColumnIndex("telconkind"));
					}
					cursorde.close();
					telcon.closeDb();

					double telconindextime = 0.0; // 发送完这条命令后，延时一段时间
					try {
						telconindextime = sencework.getJSONObject(i).getDouble("telconindextime");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					JSONObject telconinvalue = new JSONObject();
					try {
						telconinvalue = sencework.getJSONObject(i).getJSONObject("telconinvalue");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (telconkind) {
					case 9:
						lightfasong2(context, telconinvalue);
						break;
					case 5:
						curtainfasong2(context, telconinvalue);
						break;
					case 4:
						if (did != 0) {
							airfasong(context, telconinvalue, did);
						}
						break;
					case 3:
						// Called even when did is 0; customfasong_sence checks did itself before
						// raw-code and air steps.
						customfasong_sence(context, telconinvalue, did);
						break;
					case 0:
						if (did != 0) {
							fasongforsence(context, telconinvalue, 1, did);
						}
						break;
					case 1:
						if (did != 0) {
							fasongforsence(context, telconinvalue, 1, did);
						}
						break;
					default:
						break;
					}

					// 延时
					int delay = (int) (1000 * telconindextime);
					long l = delay;
					try {
						Thread.sleep(l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Builds the popup on this worker thread and hands it to the UI through
			// Fragment_sence.handler, which must already be set; message.obj carries the popup.
			private void popupWindow(final Context context, JSONArray sencework) {
				ChangjingZhixingPopupWindown addPopWindow = new ChangjingZhixingPopupWindown(context, sencework);
				Message message = new Message();
				message.obj = addPopWindow;
				Fragment_sence.handler.sendMessage(message);
			}
		});
		senceThread.start();
	}

	/**
	 * 底层通信，主要负责动开关灯发送
	 */
	public static void lightfasong(final Context context, JSONObject lightdata) {
		/** 构建参数 **/
		int lightid = 0, state = 0, aboutall = 0, IRFRQ = 0;
		// Sends an on/off command to one gang or all gangs of a wall light switch. lightid is a
		// controller row: devidinitial finds the device by the MAC in that row, and lianshu gives
		// its gang count. Fields missing from lightdata are read as 0 after the exception is
		// printed, so a missing aboutall means a single gang.
		int DeviceType = 0, Mask = 0;
		try {
			lightid = lightdata.getInt("lightid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			state = lightdata.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			aboutall = lightdata.getInt("aboutall");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			IRFRQ = lightdata.getInt("IRFRQ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored before any check, so the shared value changes even when no device is found.
		finalIRFRQ = IRFRQ;
		// The gang count sets DeviceType and an all-gangs mask with one bit per gang: 3 gangs give
		// type 2 and mask 7 (binary 111), 2 give type 1 and mask 3, and 1 gives type 0 and mask 1.
		// A count of 0 leaves both at 0. lianshu queries the database again on each of the three
		// calls.
		devidinitial(context, lightid);
		// 判断联数，赋予相应的DeviceType！！！
		if (lianshu(context, lightid) == 3) {
			DeviceType = 2;
			Mask = 7;
		}
		if (lianshu(context, lightid) == 2) {
			DeviceType = 1;
			Mask = 3;
		}
		if (lianshu(context, lightid) == 1) {
			DeviceType = 0;
			Mask = 1;
		}

		final int devid = devidinitial(context, lightid);

		// 判断接车灯ID,取了MASK
		if (aboutall == 0) {
			// 单灯的话。
			Mask = 1;
			// For one gang, the last character of the controller's telconname picks its bit: 1
			// gives mask 1, 2 gives 2, and 3 gives 4, so a name ending in 3 targets only the third
			// gang. Any other last character keeps mask 1, and DeviceType stays the switch's type
			// from the gang count.
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + lightid;
			Cursor telcursor = telecon.Query(context, cond);
			while (telcursor.moveToNext()) {
				String name = telcursor.getString(telcursor.getColumnIndex("telconname"));
				String lv = name.substring(name.length() - 1, name.length());
				if (lv.equals("1")) {
					Mask = 1;
				}
				if (lv.equals("2")) {
					Mask = 2;
				}
				if (lv.equals("3")) {
					Mask = 4;
				}
			}

			telcursor.close();
			telecon.closeDb();
		}
		/** UDP发送 **/
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		// devid 0 means no device row matched the controller's MAC; then nothing is sent at all.
		if (devid != 0) {
			deviceid = devid;
			finalmask = Mask;
			finaldevicetype = DeviceType;
			finalstate = state;
			/** 调出设备MAC,SSID **/
			ihf_device device = new ihf_device();
			Cursor devcursor = device.Query(context, "id=" + devid);
			String Mac = null;
			if (devcursor.moveToFirst()) {
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			}
			devcursor.close();
			device.closeDb();
			// A single-gang command clears flag; an all-gangs command leaves it as it was.
			if (aboutall == 0)
				flag = 0;
			// The last HTTP argument packs IRFRQ above the 8-bit mask: IRFRQ 2 with mask 4 gives
			// 2*256+4 = 516.
			if (UserID != -1 && GroupID != -1)
				HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, state, Mac, IRFRQ * 256 + Mask);

			Runnable work = new Runnable() {
				@Override
				public void run() {
					if (flag == 0) {
						NetTool scan = new NetTool(context);
						String current_ip;
						String IP = scan.getLocAddress();
						String locAddress = scan.getLocAddrIndex();
						current_ip = locAddress + "" + 255;
						UdpDataSource.setdesIpAddr(current_ip);
						int Port = UdpDataSource.getPortRecv();

						ihf_device device = new ihf_device();
						Cursor devcursor = device.Query(context, "id=" + deviceid);
						String Mac = null, ProductName = null;

						if (devcursor.moveToFirst()) {
							Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
							ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
						}
						devcursor.close();
						UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, finalmask, Mac);
						device.closeDb();
					}
				}
			};
			// Needs a Looper on the calling thread, as in fasong; the UDP copy uses deviceid and
			// the final* fields as they are when it runs.
			Handler r = new Handler();
			r.postDelayed(work, 500);
		}
	}

	/**
	 * Sends a curtain command as device type 3: state 0 uses mask 4 and any other state uses mask
	 * 1. flag is always reset here, so the UDP copy follows 500 ms later unless flag changes
	 * first.
	 */
	public static void curtainfasong(final Context context, JSONObject lightdata) {
		/** 构建参数 **/
		int lightid = 0, state = 0, IRFRQ = 0, aboutall;
		final int DeviceType = 3;
		final int Mask;
		try {
			lightid = lightdata.getInt("lightid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			state = lightdata.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			aboutall = lightdata.getInt("aboutall");
		} catch (JSONException e) {
			e.printStackTrace(); 

		}
		try {
			IRFRQ = lightdata.getInt("IRFRQ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finalIRFRQ = IRFRQ;
		if (state == 0) {
			Mask = 4;
		} else {
			Mask = 1;
		}
		// Nothing is sent if the controller's MAC matches no device.
		final int devid = devidinitial(context, lightid);
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		if (devid != 0) {
			deviceid = devid;
			finalmask = Mask;
			finaldevicetype = DeviceType;
			finalstate = state;
			/** 调出设备MAC,SSID **/
			ihf_device device = new ihf_device();
			Cursor devcursor = device.Query(context, "id=" + devid);
			String Mac = null;
			if (devcursor.moveToFirst()) {

				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));

			}

			devcursor.close();
			device.closeDb();
			flag = 0;
			if (UserID != -1 && GroupID != -1)
				HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, state, Mac, IRFRQ * 256 + Mask);

			Runnable work = new Runnable() {
				@Override
				public void run() {
					if (flag == 0) {
						NetTool scan = new NetTool(context);
						String current_ip;
						String IP = scan.getLocAddress();
						String locAddress = scan.getLocAddrIndex();
						current_ip = locAddress + "" + 255;
						UdpDataSource.setdesIpAddr(current_ip);
						int Port = UdpDataSource.getPortRecv();
						/** 调出设备MAC,SSID **/
						ihf_device device = new ihf_device();
						Cursor devcursor = device.Query(context, "id=" + deviceid);
						String Mac = null,ProductName = null;
						if (devcursor.moveToFirst()) {

							Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));

							ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
						}
						devcursor.close();
						UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, finalmask, Mac);
						device.closeDb();
					}
				}
			};
			Handler r = new Handler();
			r.postDelayed(work, 500);
		}
	}

	/**
	 * Sends an air-conditioner command. The stored code set in ihf_airjisuan row aircacuid is
	 * parsed, and tag selects which code RemoteDataType produces for OpType. The whole object with
	 * that OpType is then sent as a raw code with leixing 0 through fasongforsence. A missing
	 * aircacuid or tag, or a code set that is not valid JSON, ends in the outer catch with nothing
	 * sent.
	 */
	public static void airfasong(final Context context, JSONObject airdata, final int devid) {
		int aircacuid = 0, tag = 0;
		String model = null;
		String OpType = null;
		String Swork;
		try {
			aircacuid = airdata.getInt("aircacuid");
			tag = airdata.getInt("tag");
			ihf_airjisuan airjisuan = new ihf_airjisuan();
			Cursor cursor = airjisuan.Query(context, "id=" + aircacuid);
			Swork = null;
			JSONObject jsonair = new JSONObject();
			// If several rows match, the last one wins. If none matches, nothing is sent.
			while (cursor.moveToNext()) {
				String aircacu = cursor.getString(cursor.getColumnIndex("aircacu"));
				Swork = aircacu.replace("~", "\"");
			}
			cursor.close();
			airjisuan.closeDb();
			if (Swork == null)
				return;
			jsonair = new JSONObject(Swork);
			RemoteDataType data = new RemoteDataType(Swork);
			// Tags 101 to 199 are temperatures offset by 100: tag 126 asks for 26. If the
			// generator throws, OpType stays null, and putting null removes the OpType key, so the
			// object is sent without it.
			if (tag < 200 & tag > 100) {
				int WendValue = tag - 100;
				try {
					OpType = data.getTemperatureBitFlow(WendValue);
				} catch (Exception e) {
					System.out.println("e:" + e.toString());
				}

				try {
					jsonair.put("OpType", OpType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tag == 202) {
				// 202 selects the power-off code and 201 the boot code.
				RemoteDataType guanji;
				try {
					guanji = new RemoteDataType(Swork);
					OpType = guanji.getPoweroffBitFlow();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					jsonair.put("OpType", OpType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tag == 201) {
				RemoteDataType kaiji = new RemoteDataType(Swork);
				try {
					OpType = kaiji.getBootBitFlow();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					jsonair.put("OpType", OpType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Tags 1 to 11 select the matching RemoteDataType mode constant. Any other tag
				// reaching here, such as 0, 12, 100 or 200, leaves model null, and getModeBitFlow
				// is still called with it.
				if (tag < 20) {
					switch (tag) {
					case 1:
						model = RemoteDataType.WIN_AUTO_MODEL;
						break;
					case 2:
						model = RemoteDataType.WIN_HIGH_MODEL;
						break;
					case 3:
						model = RemoteDataType.WIN_MID_MODEL;
						break;
					case 4:
						model = RemoteDataType.WIN_LOW_MODEL;
						break;
					case 5:
						model = RemoteDataType.HOT_MODEL;
						break;
					case 6:
						model = RemoteDataType.CODE_MODEL;
						break;
					case 7:
						model = RemoteDataType.VENTI_MODEL;
						break;
					case 8:
						model = RemoteDataType.DEHUM_MODEL;
						break;
					case 9:
						model = RemoteDataType.AUTO_MODEL;
						break;
					case 10:
						model = RemoteDataType.WINSWEEP_L_R_MODEL;
						break;
					case 11:
						model = RemoteDataType.WINSWEEP_UP_DOWN_MODEL;
						break;
					default:
						break;
					}
				}

				try {
					OpType = data.getModeBitFlow(model);
				} catch (Exception e) {
					System.out.println("e:" + e.toString());
				}
				try {
					jsonair.put("OpType", OpType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			fasongforsence(context, jsonair, 0, devid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the gang count of the switch behind controller row index, read from the device's
	 * devip column: "1" gives 1, "3" gives 2 and "7" gives 3, matching the all-gangs masks
	 * lightfasong uses. Any other value, or no matching row, gives 0.
	 */
	public static int lianshu(Context context, int index) {
		int lianshu = 0;
		int id = devidinitial(context, index);
		ihf_device device = new ihf_device();
		Cursor devcursor = device.Query(context, "id=" + id);
		while (devcursor.moveToNext()) {
			String devip = devcursor.getString(devcursor.getColumnIndex("devip"));
			if (devip.equals("1")) {
				lianshu = 1;
			}
			if (devip.equals("3")) {
				lianshu = 2;
			}
			if (devip.equals("7")) {
				lianshu = 3;
			}
		}
		devcursor.close();
		device.closeDb();
		return lianshu;
	}

	/**
	 * Maps controller row index to a device id. telconmac extracts a MAC from the controller's
	 * telconparam, then the whole device table is scanned for the first row whose devmac equals
	 * it. Returns 0 when there is no controller row, no MAC or no matching device, and callers
	 * treat 0 as no device.
	 */
	public static int devidinitial(Context context, int index) {
		String telconmac;
		// 通过telcon库，通过index获取telconparam
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		Cursor telcursor = telecon.Query(context, cond);
		String telconparam;
		telconmac = null;
		// If several controller rows match, the last one's MAC is used.
		while (telcursor.moveToNext()) {
			telconparam = telcursor.getString(telcursor.getColumnIndex("telconparam"));

			telconmac = telconmac(telconparam);
		}
		telcursor.close();
		telecon.closeDb();

		// 通过device表，获取devid
		ihf_device device = new ihf_device();
		Cursor devcursor = device.Query(context, null);
		String mac;
		int id;
		int devid = 0;
		while (devcursor.moveToNext()) {

			mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			id = devcursor.getInt(devcursor.getColumnIndex("id"));
			if (mac.equals(telconmac)) {
				devid = id;
				break;
			}
		}
		devcursor.close();
		device.closeDb();
		return devid;
	}

	/**
	 * Restores double quotes from the stored ~ form, parses the parameter as an object and returns
	 * its lightdevmac field; a null parameter returns null.
	 */
	public static String telconmac(String telconparam) {
		String telconmac = null;
		// 将telconparam中的~改变为“
		if (telconparam != null) {
			System.out.println("temp:" + telconparam);
			String Swork = telconparam.replace("~", "\"");
			// 获取telconparam的一个新的JSONObject对象，遍历提取其中的telconmac
			JSONObject params = null;
			try {
				params = new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				telconmac = params.getString("lightdevmac");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return telconmac;
	}

	/**
	 * Runs a custom button embedded in a scene step, on the caller's thread. It follows
	 * customfasong's structure, but the button object is passed in directly. Model-0 fields are
	 * read with opt, so missing ones become 0 or null without an exception.
	 */
	public static void customfasong_sence(final Context context, JSONObject jsonobjparam, int did) {

		int telconcellmodel = 0;

		try {
			telconcellmodel = jsonobjparam.getInt("telconcellmodel");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Model 0 sends the button's own stored code, as customfasong does.
		if (telconcellmodel == 0) {
			int telconcellTimeScale = jsonobjparam.optInt("telconcellTimeScale"), telconcellIRFRQ = jsonobjparam.optInt("telconcellIRFRQ");
			String telconcellOpType = jsonobjparam.optString("telconcellOpType", null);
			JSONObject danjian = new JSONObject();
			try {
				danjian.put("TimeScale", telconcellTimeScale);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				danjian.put("IRFRQ", telconcellIRFRQ);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				danjian.put("OpType", telconcellOpType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (did != 0) {
				fasongcustomdan(context, danjian, 1, did); // 具体发送函数
			}
		} else {
			JSONArray sencework = new JSONArray();
			try {
				sencework = jsonobjparam.getJSONArray("telconcellsencework");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int changdu = sencework.length(); // 多步执行的步数
			for (int i = 0; i < changdu; i++) {
				int devid = 0, telconkind; // 当前一步的按钮数据
				try {
					devid = sencework.getJSONObject(i).getInt("telconid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 通过telconid从telecon数据库获取telconkind
				ihf_telecontroller telcon2 = new ihf_telecontroller();
				Cursor cursorde = telcon2.Query(context, "id=" + devid);

				telconkind = -1;
				while (cursorde.moveToNext()) {
					telconkind = cursorde.getInt(cursorde.getColumnIndex("telconkind"));
				}
				cursorde.close();
				telcon2.closeDb();

				double telconindextime = 0.0; // 发送完这条命令后，延时一段时间
				try {
					telconindextime = sencework.getJSONObject(i).getDouble("telconindextime");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONObject telconinvalue = new JSONObject();
				try {
					telconinvalue = sencework.getJSONObject(i).getJSONObject("telconinvalue");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("telconkind" + telconkind);
				// Only raw-code kinds 0 and 1, air kind 4 and light kind 9 are sent here. Curtains
				// and nested custom buttons fall to default and are skipped, though their pause
				// still runs.
				switch (telconkind) {// 发送函数
				case 0:
					if (did != 0) {
						fasongforsence(context, telconinvalue, 1, did);
					}

					break;
				case 1:
					if (did != 0) {
						fasongforsence(context, telconinvalue, 1, did);
					}
					break;
				case 4:
					if (did != 0) {
						airfasong(context, telconinvalue, did);
					}
					break;
				case 9:
					lightfasong2(context, telconinvalue);
					break;

				default:
					break;
				}
				// The sleep blocks the calling thread, which for scenes is the senceauto worker.
				int delay = (int) (1000 * telconindextime);
				long l = delay;
				try {
					Thread.sleep(l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 专为场景发送
	public static void fasongforsence(Context context, JSONObject button, int leixing, int devid) {
		/** 调出设备MAC,SSID **/
		ihf_device device = new ihf_device();
		// Sends a raw code over both channels without waiting: HTTP only when logged in, and the
		// UDP copy every time. A missing device leaves MAC and name null.
		Cursor devcursor = device.Query(context, "id=" + devid);
		String ProductName = null;
		String Mac = null;
		if (devcursor.moveToFirst()) {
			Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
		}
		devcursor.close();
		/**获取账号**/
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		if (UserID != -1 && GroupID != -1) {
			HttpModel.Httpsetremote(button, UserID, GroupID, Mac, leixing);
		} else {
			// Runs on a scene or macro worker thread, so the toast goes to the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "未登陆", Toast.LENGTH_SHORT).show();
				}
			});
		}
		NetTool scan = new NetTool(context);
		String IP = scan.getLocAddress();
		String locAddress = scan.getLocAddrIndex();
		String subIpAddrRecv = locAddress + "" + 255;
		UdpDataSource.setdesIpAddr(subIpAddrRecv);
		int Port = UdpDataSource.getPortRecv();
		UdpModel.Fasong(button, IP, Port, ProductName, leixing, Mac);
		device.closeDb();
	}

	/**
	 * 底层通信，主要负责动开关灯发送
	 */
	public static void lightfasong2(Context context, JSONObject lightdata) {
		/** 构建参数 **/
		int lightid = 0, state = 0, aboutall = 0, IRFRQ = 0;

		// Light sender for worker threads: it uses the same parameters, gang mask and packing as
		// lightfasong. The UDP command goes out at once, with no Handler and no flag check.
		int DeviceType = 0, Mask = 0;
		try {
			lightid = lightdata.getInt("lightid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			state = lightdata.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			aboutall = lightdata.getInt("aboutall");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			IRFRQ = lightdata.getInt("IRFRQ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finalIRFRQ = IRFRQ;
		devidinitial(context, lightid);
		if (lianshu(context, lightid) == 3) {
			DeviceType = 2;
			Mask = 7;
		}
		if (lianshu(context, lightid) == 2) {
			DeviceType = 1;
			Mask = 3;
		}
		if (lianshu(context, lightid) == 1) {
			DeviceType = 0;
			Mask = 1;
		}
		final int devid = devidinitial(context, lightid);
		// 判断接车灯ID,取了MASK
		if (aboutall == 0) {
			// Single gang: every shared final* field is updated first, even when devid is 0.
			Mask = 1;
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + lightid;
			Cursor telcursor = telecon.Query(context, cond);
			while (telcursor.moveToNext()) {
				String name = telcursor.getString(telcursor.getColumnIndex("telconname"));

				String lv = name.substring(name.length() - 1, name.length());
				if (lv.equals("1")) {
					Mask = 1;
				}

				if (lv.equals("2")) {
					Mask = 2;
				}
				if (lv.equals("3")) {
					Mask = 4;
				}
			}

			telcursor.close();
			telecon.closeDb();
			/** UDP发送 **/
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;
			deviceid = devid;
			finalmask = Mask;
			finaldevicetype = DeviceType;
			finalstate = state;
			/** 调出设备MAC,SSID **/
			ihf_device device = new ihf_device();
			Cursor devcursor = device.Query(context, "id=" + devid);
			String Mac = null, ProductName = null;
			if (devcursor.moveToFirst()) {
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
			}
			devcursor.close();
			device.closeDb();
			// When logged in with no device, this returns before either send. When logged out, UDP
			// still goes out, with MAC and name null if no device matched.
			if (UserID != -1 && GroupID != -1) {
				if (devid == 0) {
					return;
				}
				HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, state, Mac, IRFRQ * 256 + Mask);
			}
			NetTool scan = new NetTool(context);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			String current_ip = locAddress + "" + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			if (UserID != -1 && GroupID != -1) {
				System.out.println("本机IP:" + IP);
			}
			int Port = UdpDataSource.getPortRecv();
			UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, finalmask, Mac);
		} else {
			// All gangs: when logged in, both sends need a matched device. When logged out, UDP
			// goes out with the local values, and the shared fields other than finalIRFRQ are left
			// unchanged.
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;

			/** 调出设备MAC,SSID **/
			ihf_device device = new ihf_device();
			Cursor devcursor = device.Query(context, "id=" + devid);
			String Mac = null, ProductName = null;
			if (devcursor.moveToFirst()) {
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
			}
			devcursor.close();
			device.closeDb();
			if (UserID != -1 && GroupID != -1) {
				if (devid != 0) {
					deviceid = devid;
					finalmask = Mask;
					finaldevicetype = DeviceType;
					finalstate = state;
					HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, state, Mac, IRFRQ * 256 + Mask);
					NetTool scan = new NetTool(context);
					String IP = scan.getLocAddress();
					String locAddress = scan.getLocAddrIndex();
					String current_ip = locAddress + "" + 255;
					UdpDataSource.setdesIpAddr(current_ip);
					System.out.println("本机IP:" + IP);
					int Port = UdpDataSource.getPortRecv();
					UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, Mask, Mac);
				}
			} else {
				NetTool scan = new NetTool(context);
				String IP = scan.getLocAddress();
				String locAddress = scan.getLocAddrIndex();
				String current_ip = locAddress + "" + 255;
				UdpDataSource.setdesIpAddr(current_ip);
				int Port = UdpDataSource.getPortRecv();
				UdpModel.Setswitch(state, DeviceType, IP, Port, ProductName, finalIRFRQ, Mask, Mac);
			}
		}
	}

	/**
	 * Curtain sender for worker threads: device type 3, with the same state-to-mask rule as
	 * curtainfasong, sent at once with no Handler. It sends only when aboutall is 0 or missing;
	 * any other value sends nothing.
	 */
	public static void curtainfasong2(Context context, JSONObject lightdata) {
		/** 构建参数 **/
		int lightid = 0, state = 0, IRFRQ = 0, aboutall = 0;
		final int DeviceType = 3;
		final int Mask;
		try {
			lightid = lightdata.getInt("lightid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			state = lightdata.getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			aboutall = lightdata.getInt("aboutall");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			IRFRQ = lightdata.getInt("IRFRQ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finalIRFRQ = IRFRQ;
		if (state == 0) {
			Mask = 4;
		} else {
			Mask = 1;
		}
		final int devid = devidinitial(context, lightid);
		// 判断接车灯ID,取了MASK
		if (aboutall == 0) {
			/** UDP发送 **/
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;
			deviceid = devid;
			finalmask = Mask;
			finaldevicetype = DeviceType;
			finalstate = state;
			/** 调出设备MAC,SSID **/
			ihf_device device = new ihf_device();
			Cursor devcursor = device.Query(context, "id=" + devid);
			String Mac = null,ProductName = null;
			if (devcursor.moveToFirst()) {
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));

				ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
			}
			devcursor.close();
			device.closeDb();

			NetTool scan = new NetTool(context);
			String current_ip;
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			current_ip = locAddress + "" + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			int Port = UdpDataSource.getPortRecv();
			// When logged in, both sends need a matched device; when logged out, UDP is sent even
			// if devid is 0.
			if (UserID != -1 && GroupID != -1) {
				if (devid != 0) {
					HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, state, Mac, IRFRQ * 256 + Mask);
					UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, finalmask, Mac);
				}
			} else {
				UdpModel.Setswitch(finalstate, finaldevicetype, IP, Port, ProductName, finalIRFRQ, finalmask, Mac);
			}

		}
	}

	/**
	 * 专为自定义按钮用
	 */
	public static void fasongcustomdan(Context context, JSONObject button, int leixing, int devid) {
		/**
		 * 从本地数据库调出MAC，SSID，即时按钮数据，以此为参数，调用网络货UDP发送数据
		 */
		/** 调出设备MAC,SSID **/
		ihf_device device = new ihf_device();
		// Sends a custom button's single code at once with no flag check: always by UDP, preceded
		// by HTTP when logged in.
		Cursor devcursor = device.Query(context, "id=" + devid);

		String ProductName = null;
		String Mac = null;
		if (devcursor.moveToFirst()) {
			Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
		}
		devcursor.close();
		device.closeDb();

		NetTool scan = new NetTool(context);
		String current_ip;
		String IP = scan.getLocAddress();
		String locAddress = scan.getLocAddrIndex();
		current_ip = locAddress + "" + 255;
		UdpDataSource.setdesIpAddr(current_ip);
		System.out.println("本机IP:" + IP);
		int Port = UdpDataSource.getPortRecv();

		/**获取账号**/
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;

		if (UserID != -1 && GroupID != -1) {
			HttpModel.Httpsetremote(button, UserID, GroupID, Mac, leixing);
			UdpModel.Fasong(button, IP, Port, ProductName, leixing, Mac);
		} else {
			UdpModel.Fasong(button, IP, Port, ProductName, leixing, Mac);
		}
	}
}
