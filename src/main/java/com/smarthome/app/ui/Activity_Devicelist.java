/*
 * Shows the devices stored in the local device table and marks which ones are currently reachable,
 * over the LAN by UDP and through the server over HTTP. Each time the screen resumes or the
 * refresh action is tapped, initial reloads devicedata from the database with every device
 * offline, and viewlist redraws it. fuwuqisend and Updatedevonlinesend then send their queries.
 * Replies arrive on two handlers that update devicedata and the database, then redraw. UDP replies
 * from devices that are not in the table are added to the list as unadded entries. Tapping or
 * long-pressing an entry opens a screen or popup chosen by its online kind and device type.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.KuozhandeviceWindow2;
import com.smarthome.app.tools.Piccompress;
import com.smarthome.app.tools.TianjiaNewdevice;
import com.smarthome.app.tools.UdpDataSource;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Devicelist extends Activity_Base {
	private Handler handler1 = null;
	private Handler handler2 = null;
	/**
	 * In-memory list behind the screen. initial rebuilds it from the database, UDP replies can
	 * append unadded devices to it, and both reply handlers change entries' onlinekind before
	 * redrawing.
	 */
	private ArrayList<params> devicedata = new ArrayList<params>();
	/**
	 * Stored on each tap because the default-device dialog callback runs later and must know which
	 * row the user picked.
	 */
	private int tappedDevid;
	/**
	 * Folder prefix taken from a string resource; each entry's pic file name is appended to it to
	 * load the thumbnail.
	 */
	private String device_path;
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
		device_path = getResources().getString(R.string.device_path);
		setActionBarTitle("设备列表");
		// Receives UDP replies; only messages flagged MSG_RECV_STATE_OK are parsed as device
		// answers.
		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
					String recvData = (String) msg.obj;
					Updatedevonlinerecvnew(recvData);
				}

			}

		};
		// Receives server replies; for what 514 the message object is taken as the MAC of a device
		// the server reports online.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 514) {
					String recvData = (String) msg.obj;
					fuwuqijieshou(recvData);
					return;
				}

			}
		};
		// Replies are passed only to the handler registered later by onResume or by refresh.
		UdpDataSource.startRecvProcess();
		// Refresh reruns the onResume sequence in the same order: reload and draw first, and
		// register the handlers before sending any query so that early replies are caught.
		addActionBarMenu("刷新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.click_feel);
				initial();
				UdpDataSource.registerHandler(handler1);
				HttpModel.bindHandler(handler2);
				viewlist();
				fuwuqisend();
				Updatedevonlinesend();

			}
		});
		instance = this;
	}

	/**
	 * Runs every time the screen becomes visible, so online states are queried fresh rather than
	 * kept from the last visit.
	 */
	protected void onResume() {
		super.onResume();
		initial();
		UdpDataSource.registerHandler(handler1);
		HttpModel.bindHandler(handler2);
		viewlist();
		fuwuqisend();
		Updatedevonlinesend();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			returnValue = true;
			break;
		default:
			break;
		}
		return returnValue;
	}
	
	public void Updatedevonlinesend() {
		//将设备的在线状态初始化成所有设备都不在线，然后进行下一步的局域网内在线设备查询,然后进行UDP广播查询
		ihf_device   device=new ihf_device();
		ContentValues  value=new ContentValues();
		value.put("devonline", 0);
		device.Update(this, value, null);		
		NetTool scan = new NetTool(this);
		int DeviceType = 0;
		String IP = scan.getLocAddress();
		String locAddress = scan.getLocAddrIndex();
		// Appends 255 to the prefix from getLocAddrIndex to form the broadcast destination; for
		// example, a prefix of 192.168.1. gives 192.168.1.255.
		String current_ip = locAddress + 255;
		UdpDataSource.setdesIpAddr(current_ip);
		int Port = UdpDataSource.getPortRecv();
		int Mask = 0;
		// The search carries the local address and the port that replies are received on.
		UdpModel.SearchUdpDevice(DeviceType, IP, Port, Mask);
		Log.v("xiaojian", "UDP**查询设备在线**发送：广播");

	}
      //进行参数的初始化
	public void initial() {
		// Cleared first so that repeated calls replace the list instead of appending duplicates.
		devicedata.clear();
		ihf_device device = new ihf_device();
		Cursor cursor = device.Query(this, null);
		while (cursor.moveToNext()) {
			params temp = new params();
			temp.pic = cursor.getString(cursor.getColumnIndex("devpic"));
			temp.name = cursor.getString(cursor.getColumnIndex("devname"));
			temp.mac = cursor.getString(cursor.getColumnIndex("devmac"));
			temp.devid = cursor.getInt(cursor.getColumnIndex("id"));
			temp.devtype = cursor.getInt(cursor.getColumnIndex("devtype"));
			temp.mask = cursor.getString(cursor.getColumnIndex("devip"));
			// Every stored device starts offline (0) until a UDP or server reply marks it online.
			temp.onlinekind = 0;
			devicedata.add(temp);
		}
		cursor.close();
		device.closeDb();

	}

	public void viewlist() {

		if (devicedata != null) {
			LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
			// All three containers are emptied so that a redraw replaces the rows rather than
			// adding to them.
			linear.removeAllViewsInLayout();
			LinearLayout linear2 = (LinearLayout) findViewById(R.id.remotelist2);
			linear2.removeAllViewsInLayout();
			LinearLayout linear3 = (LinearLayout) findViewById(R.id.remotelist3);
			linear3.removeAllViewsInLayout();
			// 设备的位置设定
			int moren = 0;
			for (int i = 0; i < devicedata.size(); i++) {

				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View remoteview = inflater.inflate(
						R.layout.activity_devicelist_item, null);
				ImageView image = (ImageView) remoteview
						.findViewById(R.id.imageView1);// 图片
				ImageView onlineImage = (ImageView) remoteview
						.findViewById(R.id.imageView2);// 在线离线
				// The view carries its params so that the click and long-click listeners can read
				// the device they belong to.
				remoteview.setTag(devicedata.get(i));
				File luj = null;

				luj = new File(device_path + devicedata.get(i).pic);

				Piccompress piccompress = new Piccompress();
				Bitmap bm = piccompress.getimage(luj.getAbsolutePath());

				image.setImageBitmap(bm);
				TextView txt = (TextView) remoteview.findViewById(R.id.textView1);
				txt.setText(devicedata.get(i).name);
				TextView txtmac = (TextView) remoteview.findViewById(R.id.textView2);
				txtmac.setText(devicedata.get(i).mac);
				// onlinekind selects the status icon: 1 online, 0 offline, 3 cloud; any other
				// value leaves the layout's default icon.
				if (devicedata.get(i).onlinekind == 1) {
					onlineImage.setImageResource(R.drawable.dev_online);
				}
				if (devicedata.get(i).onlinekind == 0) {
					onlineImage.setImageResource(R.drawable.dev_offline);
				}
				if (devicedata.get(i).onlinekind == 3) {
					onlineImage.setImageResource(R.drawable.dev_cloud);
				}

				remoteview.setOnClickListener(new downlinelistner());
				remoteview.setOnLongClickListener(new LightlongListener());
				// devtype chooses the container: 1 goes to remotelist, 0 to remotelist2, 3 to
				// remotelist3; entries with any other type are not shown.
				if (devicedata.get(i).devtype == 1) {
					if (moren == 0) {
						txt.setText("(默认)" + devicedata.get(i).name);
						moren = 1;
					}
					linear.addView(remoteview);
				} else if (devicedata.get(i).devtype == 0) {

					linear2.addView(remoteview);
				} else if (devicedata.get(i).devtype == 3) {
					linear3.addView(remoteview);
				}
			}
		}
	}
	//异步接受设备的返回数据
	public void Updatedevonlinerecvnew(String recvData) {
		JSONObject recv = new JSONObject();
		String Mac = null;
		String name = null;
		int devtype = 0;
		int Mask = 0;
		int model = 0;
		// Starts at 2, which is treated as no answer. If recvData is not JSON, recv stays an empty
		// object, every getter throws, and the defaults stand, so the reply is ignored.
		int RespCode = 2;
		try {
			recv = new JSONObject(recvData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.v("xiaojian", "设备列表接收到的查询返回信息UDP" + recv);
		try {
			model = recv.getInt("Model");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			RespCode = recv.getInt("RespCode");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (RespCode != 2) {
			try {
				Mac = recv.getString("Mac");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				name = recv.getString("ProductName");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				devtype = recv.getInt("DeviceType");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				Mask = recv.getInt("Mask");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Only a Model 6 reply with RespCode 0 and a non-empty Mac changes any state.
		if (model == 6 && RespCode == 0) {
				if (!"".equals(Mac) && Mac != null) {
					// 进行数据的更新，需要进行Mask的存储
					// 更新设备的在线离线状态
					int flag = Macjudgenew(Mac);
					if (flag == 0) {
						// The new entry has no database row, so devid is 0; it gets the default
						// picture and keeps the reply's Mask as text.
						params temp = new params();
						temp.pic = "device_defaut.png";
						temp.name = name;
						temp.mac = Mac;
						temp.onlinekind = 3;
						temp.devid = 0;
						temp.devtype = devtype;
						temp.mask = Mask + "";
						devicedata.add(temp);
						viewlist();
					}
					if (flag == 1) {
						// Sets devonline to 1 on every database row with this MAC, then marks the
						// matching list entries online and redraws.
						ihf_device device = new ihf_device();
						ContentValues value = new ContentValues();
						value.put("devonline", 1);

						Cursor cursor = device.Query(this, null);
						while (cursor.moveToNext()) {
							String oldmac = cursor.getString(cursor
									.getColumnIndex("devmac"));
							int devid2 = cursor.getInt(cursor
									.getColumnIndex("id"));
							if (Mac.equals(oldmac)) {
								String cond = "id=" + devid2;
								device.Update(Activity_Devicelist.this,
										value, cond);
							}
						}
						cursor.close();
						device.closeDb();

						for (int i = 0; i < devicedata.size(); i++) {
							if (Mac.equals(devicedata.get(i).mac)) {
								devicedata.get(i).onlinekind = 1;
								System.out
										.println("devicedata.get(i).onlinekind"
												+ devicedata.get(i).onlinekind);
							}
						}

						viewlist();
					}

				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both handlers are detached by registering null; onResume registers them again.
		UdpDataSource.registerHandler(null);
		HttpModel.bindHandler(null);
	}

	/**
	 * Returns at the first entry whose MAC matches. An entry with onlinekind 0 or 1 gives 1, an
	 * entry with onlinekind 3 gives 2, and no match gives 0.
	 */
	public int Macjudgenew(String Mac) {
		int flag = 0;
		for (int i = 0; i < devicedata.size(); i++) {
			if (Mac.equals(devicedata.get(i).mac)) {
				flag = 2;// 更新
				// 增加判断在他在列表中的在线离线情况
				if (devicedata.get(i).onlinekind == 1
						|| devicedata.get(i).onlinekind == 0) {
					flag = 1;
				}
				return flag;
			}
		}
		return flag;

	}

	/**
	 * Sends one HTTP request per stored device MAC, and only when both Account ids, cast to int,
	 * differ from -1.
	 */
	public void fuwuqisend() {
		ihf_device device = new ihf_device();
		Cursor cursor = device.Query(this, null);
		while (cursor.moveToNext()) {
			String devmac = cursor.getString(cursor.getColumnIndex("devmac"));
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;
			if ((UserID != -1) && (GroupID != -1)) {
				HttpModel.Httpswichdevice(UserID, GroupID, 0, devmac, 0);
			}

		}
		cursor.close();
		device.closeDb();
		
	}

	/**
	 * Marks matching database rows online as the UDP path does. Every list entry with this MAC
	 * becomes onlinekind 1, including an unadded entry with onlinekind 3.
	 */
	public void fuwuqijieshou(String mac) {
		ihf_device device = new ihf_device();
		ContentValues value = new ContentValues();
		value.put("devonline", 1);

		Cursor cursor = device.Query(this, null);
		while (cursor.moveToNext()) {
			String oldmac = cursor.getString(cursor.getColumnIndex("devmac"));
			int devid2 = cursor.getInt(cursor.getColumnIndex("id"));
			if (oldmac.equals(mac)) {
				String cond = "id=" + devid2;
				device.Update(Activity_Devicelist.this, value, cond);
			}
		}
		cursor.close();
		device.closeDb();

		for (int i = 0; i < devicedata.size(); i++) {
			if (devicedata.get(i).mac.equals(mac)) {
				devicedata.get(i).onlinekind = 1;
			}
		}

		viewlist();

	}

	/**
	 * Unadded entries (onlinekind 3) open TianjiaNewdevice with the whole params; stored devices
	 * open KuozhandeviceWindow2 with their database id.
	 */
	class LightlongListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			params temp = (params) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("devid", temp.devid);
			intent.putExtra("flag", temp.devtype);
			// 按住的时候
			if (temp.onlinekind == 3) {
				TianjiaNewdevice menuWindow = new TianjiaNewdevice(
						Activity_Devicelist.this, temp);
				menuWindow.show();
			} else {
				KuozhandeviceWindow2 menuWindow = new KuozhandeviceWindow2(
						Activity_Devicelist.this, temp.devid);
				menuWindow.show();
			}
			// Consumed, so no click follows when the finger lifts.
			return true;
		}
	}

	/**
	 * An unadded entry opens Activity_Device_Tjnew with the fields from its UDP reply. A stored
	 * devtype 1 entry asks to become the default infrared device. Other stored types do nothing on
	 * tap.
	 */
	class downlinelistner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			params temp = (params) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("devid", temp.devid);
			tappedDevid = temp.devid;
			intent.putExtra("flag", temp.devtype);
			intent.putExtra("controllkind", temp.onlinekind);
			if (temp.onlinekind == 3) {
				Intent intent2 = new Intent();
				intent2.putExtra("Mac", temp.mac);
				intent2.putExtra("Mask", temp.mask);
				intent2.putExtra("DeviceType", temp.devtype);
				intent2.putExtra("ProductName", temp.name);
				intent2.setClass(v.getContext(), Activity_Device_Tjnew.class);
				v.getContext().startActivity(intent2);
			} else {// 直连
				if (temp.devtype == 1) {

					Dialog.create(Activity_Devicelist.this)
							.message("设置为默认红外设备").negativeButton()
							.positiveButton("确定", new Dialog.OnClickListener() {

								@Override
								public boolean onClick(Dialog dlg) {
									// Stays 0 if no row's id equals UdpModel.hongwaidevid.
									int id = 0;
									ihf_device device = new ihf_device();
									ContentValues valueold = new ContentValues();// 下降到0（非默认）
									ContentValues valuenew = new ContentValues();// 升级为默认
									Cursor cursor = device
											.Query(Activity_Devicelist.this,
													null);// 进行数据的读取
									while (cursor.moveToNext()) {
										int ind = cursor.getInt(cursor
												.getColumnIndex("id"));
										// The current default's columns are copied into valueold
										// and its id is kept for the update below.
										if (ind == UdpModel.hongwaidevid) {
											String Sdevname = cursor
													.getString(cursor
															.getColumnIndex("devname"));
											String Sdevpic = cursor
													.getString(cursor
															.getColumnIndex("devpic"));
											String Sdevmac = cursor
													.getString(cursor
															.getColumnIndex("devmac"));
											int Sdevtype = cursor.getInt(cursor
													.getColumnIndex("devtype"));
											int Sdevonline = cursor
													.getInt(cursor
															.getColumnIndex("devonline"));
											valueold.put("devname", Sdevname);
											valueold.put("devpic", Sdevpic);
											valueold.put("devmac", Sdevmac);
											valueold.put("devtype", Sdevtype);
											valueold.put("devonline",
													Sdevonline);
											id = ind;
										}
										// The tapped row's columns are copied into valuenew.
										if (ind == tappedDevid) {
											String Sdevname = cursor
													.getString(cursor
															.getColumnIndex("devname"));
											String Sdevpic = cursor
													.getString(cursor
															.getColumnIndex("devpic"));
											String Sdevmac = cursor
													.getString(cursor
															.getColumnIndex("devmac"));
											int Sdevtype = cursor.getInt(cursor
													.getColumnIndex("devtype"));
											int Sdevonline = cursor
													.getInt(cursor
															.getColumnIndex("devonline"));
											valuenew.put("devname", Sdevname);
											valuenew.put("devpic", Sdevpic);
											valuenew.put("devmac", Sdevmac);
											valuenew.put("devtype", Sdevtype);
											valuenew.put("devonline",
													Sdevonline);
										}
									}// 反默认发现默认把他降为非默认0---------------------以下是升级
									// Swaps the two rows' contents. For example, with hongwaidevid
									// 2 and tapped id 5, row 2 receives row 5's name, pic, mac,
									// type and online state, and row 5 receives row 2's.
									ihf_device devicenew = new ihf_device();
									String condnew = "id=" + id;
									devicenew.Update(
											Activity_Devicelist.this,
											valuenew, condnew);
									ihf_device deviceold = new ihf_device();
									String condold = "id=" + tappedDevid;
									deviceold.Update(
											Activity_Devicelist.this,
											valueold, condold);
									// Reload, redraw and re-query as onResume does, so the list
									// shows the swapped rows.
									initial();
									viewlist();
									fuwuqisend();
									Updatedevonlinesend();
									return true;

								}
							}).modal(false).show();

				}
			}

		}
	}

	/**
	 * Reads the view's tag as an Integer, so it cannot be attached to rows tagged with params.
	 */
	class newdevicelistner implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			((Integer) v.getTag()).intValue();

		}
	}

	/**
	 * One list entry, filled either from a database row or from a UDP reply.
	 */
	public class params {
		/**
		 * File name relative to device_path.
		 */
		String pic;
		public String name;
		public String mac;
		public int devid;
		public int devtype;
		public int onlinekind;// 0:离线 1：在线 3：未添加的新设备
		/**
		 * Holds the devip column for stored devices and the reply's Mask number as text for
		 * unadded ones; it is passed on as the Mask extra.
		 */
		public String mask;
	}
}
