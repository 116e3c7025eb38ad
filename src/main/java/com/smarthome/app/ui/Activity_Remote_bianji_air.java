/*
 * Runs an air-conditioner remote screen. It loads the remote's saved state string from the local
 * database into the shared HttpModel.airdata. The dial and the power button turn that state into
 * an OpType bit flow through RemoteDataType, save the changed state back, and send the JSON
 * through Fasong to infrared device devid. Room temperature is asked for both over HTTP and by a
 * UDP search, and each reply's low byte goes into the temperature label. HttpModel holds one bound
 * handler at a time, so the order of bindHandler calls decides which handler gets replies:
 * handler2 after the temperature request, handler1 after each send, and handler2 again once a send
 * succeeds.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.RemoteDataType;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.AirmodelselectWindow;
import com.smarthome.app.tools.AirwindcontrollWindow;
import com.smarthome.app.tools.AirwindmoveWindow;
import com.smarthome.app.tools.Dashboard;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.tools.VibrateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此窗体完成内容：这是一个遥控编辑窗体，完成的是修改空调的状态，记住数据修改空调的状态对空调进行操作
 * 
 */
public class Activity_Remote_bianji_air extends Activity_Base {
	private Handler handler = null;
	private String airdata = null;
	Dashboard dashboard = null;
	private int powerflag = 0;
	private TextView setwendu;
	private TextView getwendu;
	/**
	 * Infrared device id, read from UdpModel.hongwaidevid rather than the intent; 0 blocks both
	 * sending and the temperature lookup.
	 */
	private int devid;
	private ImageView powerbutton;
	/**
	 * Row id of the remote controller from the intent; it is the id key in ihf_telecontroller and
	 * the airtelconid key in bendi_airdata.
	 */
	private int index;
	private int controllkind;
	private Thread newThread;
	/**
	 * Value of aircacuid from the remote's telconparam JSON, published to HttpModel.airindex.
	 */
	private int id;
	private ImageView model;
	private ImageView wind;
	private ImageView windmove;
	/**
	 * Set in Getwendu and bound again after each confirmed send, so temperature replies reach this
	 * screen after a command.
	 */
	public static Handler handler2 = null;
	private Handler handler1;
	VibrateHelper vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_air);
		// Must run first because it sets devid and index, which getshuju, Getwendu and
		// telconnameget read.
		initial();
		HttpModel.airindex = id;
		// If no row matches, HttpModel.airdata keeps whatever value it already held, since
		// getshuju assigns only on a hit.
		getshuju(index);
		// 将handler附加到httpresponsebody类中，使其生效
		HttpModel.bindHandler(handler);
		// Both labels must be found before Getwendu, whose handlers write into getwendu.
		setwendu = (TextView) findViewById(R.id.air_remote_sheding);
		getwendu = (TextView) findViewById(R.id.air_remote_wendu);
		Getwendu();
		setActionBarTitle(telconnameget());
		// 初始化震动辅助类
		vibrator = new VibrateHelper(this);

		// model按钮的事件监听设置
		model = (ImageView) findViewById(R.id.button2);
		model.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each popup gets devid, controllkind and index so it can build and send its own
				// command for this remote.
				AirmodelselectWindow menuWindow = new AirmodelselectWindow(
						Activity_Remote_bianji_air.this, airdata, devid,
						controllkind, index);
				// 显示窗口
				menuWindow.show();
			}
		});

		// wind按钮的事件监听设置
		wind = (ImageView) findViewById(R.id.button1);
		wind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AirwindcontrollWindow menuWindow = new AirwindcontrollWindow(
						Activity_Remote_bianji_air.this, airdata, devid,
						controllkind, index);
				// 显示窗口
				menuWindow.show();
			}
		});
		// windmove按钮的事件监听设置
		windmove = (ImageView) findViewById(R.id.button3);
		windmove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AirwindmoveWindow menuWindow = new AirwindmoveWindow(
						Activity_Remote_bianji_air.this, airdata, devid,
						controllkind, index);
				// 显示窗口
				menuWindow.show();
			}
		});
		// 温度控制按钮
		dashboard = (Dashboard) findViewById(R.id.dashboard);
		// The dial value is cast to int before use, so 22.7 is shown as "设定   22.00°C" and sent as
		// 22.
		dashboard.setValueRange(16, 29);
		dashboard.setValue(22.5f);
		// 监听转盘旋转事件
		dashboard.setOnValueChangeListener(new Dashboard.OnValueChangeListener() {
			@Override
			public void onValueChange(float val) {
				// 震动
				vibrator.vibrate();
				Log.d("TAG", "DASHBOARD: " + val);
				// 将转到的值显示在text上
				Toast.makeText(Activity_Remote_bianji_air.this,
						"设定温度" + (int) val, Toast.LENGTH_SHORT).show();
				setwendu.setText("设定   " + (int) val + ".00°C");
				// 控制数据部分 airdata

				if (HttpModel.airdata == null) {
					Toast.makeText(Activity_Remote_bianji_air.this,
							"未能获取空调数据", Toast.LENGTH_SHORT).show();
				} else {

					// If parsing fails, jsonair stays an empty object and is still given OpType
					// and sent.
					JSONObject jsonair = new JSONObject();
					try {
						jsonair = new JSONObject(HttpModel.airdata);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// 先处理数据再发送
					HttpModel.airremotedata = new RemoteDataType(
							HttpModel.airdata);
					String OpType = null;
					try {
						// 根据不同条件，获取到改变过的数据
						OpType = HttpModel.airremotedata
								.getTemperatureBitFlow((int) val);
						// 将空调数据更新到缓存里
						cunrushuju(index, HttpModel.airremotedata.restoreData());
						System.out.println("yanzheng"
								+ HttpModel.airremotedata.restoreData());
					} catch (Exception e) {
						System.out.println("e:" + e.toString());
					}

					try {
						jsonair.put("OpType", OpType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 发送方法
					if (devid == 0) {
						Toast.makeText(Activity_Remote_bianji_air.this,
								"没有在线的红外设备", Toast.LENGTH_SHORT).show();
					} else {
						// Fasong.fasong's third argument is passed as 0 here and by the power
						// button.
						Fasong.fasong(Activity_Remote_bianji_air.this, jsonair,
								0, devid);
						handler1 = new Handler() {
							// 重载handler函数
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// 处理消息
								if (msg.what == 0) {
									Toast.makeText(Activity_Remote_bianji_air.this,
											"发送成功", Toast.LENGTH_SHORT).show();
									// After a confirmed send, the binding goes back to handler2 so
									// later temperature replies update the label again.
									HttpModel.bindHandler(handler2);
								}
								// 14 is the not-logged-in reply.
								if (msg.what == 14) {
									Toast.makeText(Activity_Remote_bianji_air.this,
											"未登陆", Toast.LENGTH_SHORT).show();
								}
							}
						};
						// 将handler附加到httpresponsebody类中，使其生效
						HttpModel.bindHandler(handler1);
					}
				}

			}

		});
		// 获取到电源键
		powerbutton = (ImageView) findViewById(R.id.air_remote_dianyuan);
		powerbutton.setOnClickListener(new powerofflistner());

	}

	void initActionBar() {
		// Save closes this screen and, when Activity_Remote_Tj.instance is set, also closes the
		// airkind, airselect and Tj screens.
		addActionBarMenu("保存", new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				if (Activity_Remote_Tj.instance != null) {
					Activity_airkind.instance.finish();
					Activity_airselect.instance.finish();
					Activity_Remote_Tj.instance.finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both sources are unbound so replies that arrive while paused no longer reach this
		// screen's views.
		HttpModel.bindHandler(null);
		UdpDataSource.registerHandler(null);
	}

	/**
	 * 
	 * <p>
	 * Description:初始化方法，用于初始化所有东西,包括全局变量
	 */
	public void initial() {
		// 首先获取到上一个页面的intent，以及里面所携带的参数
		Intent intent = getIntent();
		devid = UdpModel.hongwaidevid;
		controllkind = intent.getExtras().getInt("controllkind");
		index = intent.getExtras().getInt("index");
		// 传过来的是遥控器的id
		// 应该从数据库得到空调子表的id，用来查询空调的data存在了哪里
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, "id=" + index);
		if (cursor.moveToFirst()) {
			String Swork = cursor.getString(cursor.getColumnIndex("telconparam"));
			// telconparam is stored with ~ in place of double quotes, so {~aircacuid~:3} becomes
			// {"aircacuid":3} before parsing.
			Swork = Swork.replace("~", "\"");
			JSONObject param = new JSONObject();
			try {
				param = new JSONObject(Swork);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// If parsing failed or the key is missing, id keeps its previous value, 0 on a
				// fresh screen.
				id = param.getInt("aircacuid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 关闭数据库
		telecon.closeDb();

	}

	/**
	 * Asks for the room temperature over HTTP (Httpgettemp) and over UDP (Serchwendu); whichever
	 * answers first sets the label.
	 */
	public void Getwendu() {

		if (devid == 0) {
			Toast.makeText(this, "获取温度失败", Toast.LENGTH_SHORT).show();
		} else {
			ihf_device device = new ihf_device();
			// Without a matching row, Mac and ProductName stay null and are still passed to both
			// requests.
			Cursor devcursor = device.Query(getBaseContext(), "id=" + devid);
			String ProductName = null;
			String Mac = null;
			// 找到界面上对应的那个设备了，此时的光标位置已经在第一行了
			if (devcursor.moveToFirst()) {
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor
						.getColumnIndex("devname"));

			}
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;
			// A user or group id of -1 is treated as not logged in, so the HTTP request is skipped
			// but the UDP search still runs.
			if (UserID == -1 || GroupID == -1) {
				Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
			} else {
				HttpModel.Httpgettemp(UserID, Mac);
				handler2 = new Handler() {
					// 重载handler函数
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 处理消息
						if (msg.what == 101) {
							// Only the low byte is kept, so a reply of 281 shows 281 % 256 = 25.
							String wendu = String.valueOf(((Integer) msg.obj)
									.intValue() % 256);
							getwendu.setText("温度   " + wendu + "°C");
						}
						if (msg.what == 14) {
							Toast.makeText(Activity_Remote_bianji_air.this,
									"未登陆", Toast.LENGTH_SHORT).show();
						}
					}
				};
				// 将handler附加到httpresponsebody类中，使其生效
				HttpModel.bindHandler(handler2);
			}
			// 设置udp
			NetTool scan = new NetTool(getBaseContext());
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			// 设置目的IP，默认为本网段下的所有IP
			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			System.out.println("本机IP:" + IP);
			int Port = UdpDataSource.getPortRecv();
			// The receive port goes into the search so the device knows where to answer.
			UdpModel.Serchwendu(IP, Port, ProductName, Mac);
			// The UDP source gets this handler, while the static handler2 receives HTTP temperature
			// replies and is the one rebound after a successful send.
			Handler udpHandler = new Handler() {
				// 重载handler函数
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 处理消息
					if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
						String recvData = ((String) (msg.obj));
						JSONObject recv1 = new JSONObject();
						try {
							recv1 = new JSONObject(recvData);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The defaults, Model 0 and RespCode 2, make a reply that lacks either key
						// fail the check below.
						int Model = 0;
						try {
							Model = recv1.getInt("Model");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int CmdCode = 2;
						try {
							CmdCode = recv1.getInt("RespCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Model为11且得到的Respcode为0，就搜索到了。
						boolean islegal = (Model == 11) & (CmdCode == 0);
						if (islegal) {
							int mask = 0;
							try {
								mask = recv1.getInt("Mask");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// mask的低8位即温度
							String wendu = String.valueOf(mask % 256);
							getwendu.setText("温度   " + wendu + "°C");
						}
					}
				}
			};
			// The handler is registered before the receive process starts, so the first datagram
			// already has a receiver.
			UdpDataSource.registerHandler(udpHandler);

			// Handler主要是用来解析数据的，将数据解析到对应的文本框中；
			UdpDataSource.startRecvProcess();
			device.closeDb();
		}

	}

	/**
	 * 
	 * <p>
	 * Description:从数据库读取遥控器tlid对应的空调数据，存入HttpModel.airdata
	 * 
	 * @param tlid
	 *            void
	 */
	public void getshuju(int tlid) {
		bendi_airdata data = new bendi_airdata();
		Cursor cursor = data.Query(this, "airtelconid=" + tlid);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor.getColumnIndex("airdata"));
			if (temp != null) {
				HttpModel.airdata = temp.replace("~", "\"");
			}
		}
		data.closeDb();
	}

	public void cunrushuju(int tlid, String airupdatedata) {
		bendi_airdata data = new bendi_airdata();
		ContentValues value = new ContentValues();
		// The shared state is set first, then stored with quotes turned into ~, then read back, so
		// airdata ends up equal to the saved row when that row exists.
		HttpModel.airdata = airupdatedata;
		value.put("airdata", HttpModel.airdata.replace("\"", "~"));
		data.Update(this, value, "airtelconid=" + tlid);
		getshuju(tlid);
	}

	/**
	 * Returns 0 when no row exists, so the power button then treats the unit as off and sends the
	 * boot command.
	 */
	public int onoff(int tlid) {
		bendi_airdata data = new bendi_airdata();
		Cursor cursor = data.Query(this, "airtelconid=" + tlid);
		int onoffflag = 0;
		if (cursor.moveToFirst()) {
			onoffflag = cursor.getInt(cursor.getColumnIndex("airpower"));
		}
		data.closeDb();
		return onoffflag;
	}

	/**
	 * Writes the power flag only; the state string is saved separately by cunrushuju.
	 */
	public void cunrupower(int tlid, int h) {
		bendi_airdata data = new bendi_airdata();
		ContentValues value = new ContentValues();
		value.put("airpower", h);
		data.Update(this, value, "airtelconid=" + tlid);
	}

	/**
	 * Returns an empty string when the remote row is missing, which then becomes the action bar
	 * title.
	 */
	public String telconnameget() {
		String cond = "id=" + index;
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, cond);
		String name = "";
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex("telconname"));
		}
		cursor.close();
		telecon.closeDb();
		return name;
	}

	/**
	 * Toggles power from the stored airpower flag: 1 sends the power-off bit flow and stores 0;
	 * anything else sends boot and stores 1.
	 */
	class powerofflistner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 震动
			vibrator.vibrate();
			if (HttpModel.airdata == null) {
				Toast.makeText(Activity_Remote_bianji_air.this, "未能获取空调数据",
						Toast.LENGTH_SHORT).show();

			} else {

				JSONObject jsonair = new JSONObject();
				try {
					jsonair = new JSONObject(HttpModel.airdata);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 先处理数据再发送
				HttpModel.airremotedata = new RemoteDataType(HttpModel.airdata);
				String OpType = null;
				try {
					// 根据不同条件，获取到改变过的数据
					if (onoff(index) == 1) {
						OpType = HttpModel.airremotedata
								.getPoweroffBitFlow();
						Toast.makeText(
								Activity_Remote_bianji_air.this, "关闭",
								Toast.LENGTH_SHORT).show();
						cunrupower(index, 0);

					} else {
						OpType = HttpModel.airremotedata.getBootBitFlow();
						Toast.makeText(
								Activity_Remote_bianji_air.this, "打开",
								Toast.LENGTH_SHORT).show();
						cunrupower(index, 1);
					}
					cunrushuju(index, HttpModel.airremotedata.restoreData());

				} catch (Exception e) {
					System.out.println("e:" + e.toString());
				}

				try {
					jsonair.put("OpType", OpType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 发送方法
				if (devid == 0) {
					Toast.makeText(Activity_Remote_bianji_air.this, "没有在线的红外设备",
							Toast.LENGTH_SHORT).show();
				} else {
					// Same send and reply path as the dial: handler1 replaces the binding, and
					// handler2 is bound again once a send succeeds.
					Fasong.fasong(Activity_Remote_bianji_air.this, jsonair,
							0, devid);
					handler1 = new Handler() {
						// 重载handler函数
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// 处理消息
							if (msg.what == 0) {
								Toast.makeText(Activity_Remote_bianji_air.this,
										"发送成功", Toast.LENGTH_SHORT).show();
								HttpModel.bindHandler(handler2);
							}
							if (msg.what == 14) {
								Toast.makeText(Activity_Remote_bianji_air.this,
										"未登陆", Toast.LENGTH_SHORT).show();
							}
						}
					};
					// 将handler附加到httpresponsebody类中，使其生效
					HttpModel.bindHandler(handler1);
				}
			}
		}
	}

}
