/*
 * Drives one remote-controlled light, plus an "all lights" group, for the remote whose
 * telecontroller row id arrives in the intent. onCreate resolves devid by matching the MAC stored
 * in that row's telconparam JSON against the device table, registers handler1 for UDP replies,
 * then asks for the current state over both HTTP and UDP. Button taps update the images, store
 * lightstate in telconparam and send the command through zongheSet, which tries HTTP first and
 * falls back to a UDP broadcast after 200 ms unless the HTTP reply set httptoudp. State replies
 * from either path update l1, the button images and the stored flags.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.tools.VibrateHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_LightRemote1 extends Activity_Base {
	private ImageView Allon;
	private ImageView Alloff;
	private ImageView Allgrad;
	private ImageView Light1_on;
	private ImageView Light1_off;
	private ImageView Light1_grad;
	private ImageView Zttianjia;
	/**
	 * Row id in the telecontroller table, read from the "index" extra; every telconparam read and
	 * write uses it as the id.
	 */
	private int index;// 遥控器id
	/**
	 * Stays 0 when no device row's devmac matches the remote's stored MAC; switchcontrol and
	 * switchupdate then only show a toast.
	 */
	private int devid = 0;// 设备id
	private Handler handler1 = null;
	/**
	 * Reset to 0 before each HTTP send in zongheSet and set to 1 by the HTTP reply handler on
	 * what==0; the delayed UDP fallback runs only while it is still 0.
	 */
	private int httptoudp = 0;// 用于判断http是否收到返回码 默认是没收到
	/**
	 * Set to 1 by any UDP state reply or HTTP success, reset to 0 by the refresh menu item, and
	 * checked 1.5 s after resume and on each send.
	 */
	private int shebeiflag = 0;// 判断此设备是否在线 默认不在线
	VibrateHelper vibrator; // 震动效果
	int res;
	/**
	 * all and l1 both start true, so "all on" and "light1 on" do nothing until a status reply or
	 * another button sets l1 to false.
	 */
	private boolean all = true;// 全部灯状态，true为开
	private boolean l1 = true;// 灯1状态，true为开
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_1);
		vibrator = new VibrateHelper(this);
		Intent intent = getIntent();
		index = intent.getExtras().getInt("index");// 获取此对象id
		Allon = (ImageView) findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener());// 全部开启控制
		Alloff = (ImageView) findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener());// 全部关闭控制
		Allgrad = (ImageView) findViewById(R.id.all_grad);// 全部渐变
		Allgrad.setOnClickListener(new SuperListener());
		Light1_on = (ImageView) findViewById(R.id.light1_on);// 灯1开启
		Light1_on.setOnClickListener(new SuperListener());
		Light1_off = (ImageView) findViewById(R.id.light1_off);// 灯1关闭
		Light1_off.setOnClickListener(new SuperListener());
		Light1_grad = (ImageView) findViewById(R.id.light1_grad);// 灯1渐变
		Light1_grad.setOnClickListener(new SuperListener());
		Zttianjia = (ImageView) findViewById(R.id.light_tianjia_zt);
		Zttianjia.setOnClickListener(new ZttianjiaListener());
		// 如果没有存数据库将此处赋值为设备实体的devid
		devidinitial();
		String telconname = telconnameget();
		setActionBarTitle(telconname);
		initActionBarMenu();
		handler1 = new Handler() // 实现接收数据处理
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only MSG_RECV_STATE_OK messages are handled; receiving one marks the device
				// online before the payload is parsed.
				if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
					shebeiflag = 1;
					String recvData = (String) msg.obj;
					Updatedevonlinerecv(recvData);
				}
			}
		};
		UdpDataSource.registerHandler(handler1);// 注册udp接收数据的处理
		UdpDataSource.startRecvProcess();// 开启接收处理
		// Runs after handler1 is registered so that UDP replies to the status query reach
		// Updatedevonlinerecv; it also needs devid, which devidinitial has already set.
		zongheupdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The HTTP handler is not rebound here; each HTTP request binds its own handler.
		UdpDataSource.registerHandler(handler1);// onPause cleared it
		Runnable work = new Runnable() {
			@Override
			public void run() {
				if (shebeiflag == 0) {
					Toast.makeText(Activity_LightRemote1.this, "开关设备处于离线",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The 1500 ms delay gives replies to earlier queries time to set shebeiflag before the
		// offline toast is decided.
		new Handler().postDelayed(work, 1500);
	}

	/**
	 * Clears the pressed look of the four on/off buttons; the two gradient buttons keep their
	 * images.
	 */
	public void resetImages() {
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);

	}

	/**
	 * Clears only the two "all" buttons, so the light1 buttons can set their own pair explicitly.
	 */
	public void resetImapgesTop() {
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
	}

	void initActionBarMenu() {
		addActionBarMenu("刷新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrator.vibrate();
				// Cleared so that only a reply to this new query marks the device online again.
				shebeiflag = 0;
				Toast.makeText(Activity_LightRemote1.this, "刷新", Toast.LENGTH_SHORT).show();
				zongheupdate();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds this activity's handlers from the static HttpModel and UdpDataSource while it is
		// paused.
		HttpModel.bindHandler(null);// 清空http引用
		UdpDataSource.registerHandler(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			retval = false;
		}
		return retval;
	}

	// 更新渐变标志
	public void Updateflag(int Id, int gradflag) {
		ihf_telecontroller telecon = new ihf_telecontroller(); // 实例化对象
		String where = "id=" + Id; // 查询条件
		Cursor cursor = telecon.Query(this, where);
		String Swork = null;
		if (cursor.moveToFirst()) { // 游标到第一个记录
			String temp = cursor
					.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				System.out.println("temp:" + temp);
				Swork = temp.replace("~", "\""); // 返回找到的字符串
			}
			cursor.close();
		}
		telecon.closeDb(); // 关闭数据库
		JSONObject params = null;
		if (Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			// If put fails, the unchanged params are still written back.
			params.put("lightgradflag", gradflag);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues value = new ContentValues(); // 遥控表更新
		// Double quotes are stored as "~" and turned back into quotes when read (see above). A
		// literal "~" in any value therefore comes back as a quote.
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, where);
	}

	/**
	 * Same read-modify-write as Updateflag, but stores lightstate as the given state, 1 for on and
	 * 0 for off.
	 */
	public void Updatezhuangtai(int Id, int state) {
		ihf_telecontroller telecon = new ihf_telecontroller(); // 实例化对象
		String where = "id=" + Id; // 查询条件
		Cursor cursor = telecon.Query(this, where);
		String Swork = null;
		if (cursor.moveToFirst()) { // 游标到第一个记录
			String temp = cursor
					.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				Swork = temp.replace("~", "\""); // 返回找到的字符串
			}
			cursor.close();
		}
		telecon.closeDb(); // 关闭数据库
		JSONObject params = null;
		if (Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			params.put("lightstate", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues value = new ContentValues(); // 遥控表更新
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, where);
	}

	/**
	 * Same read-modify-write pattern; always stores lightstatelist as 1, and is only called from
	 * the Zttianjia button.
	 */
	public void Updatestatelist(int Id) {
		ihf_telecontroller telecon = new ihf_telecontroller(); // 实例化对象
		String where = "id=" + Id; // 查询条件
		Cursor cursor = telecon.Query(this, where);
		String Swork = null;
		if (cursor.moveToFirst()) { // 游标到第一个记录
			String temp = cursor
					.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				Swork = temp.replace("~", "\""); // 返回找到的字符串
			}
			cursor.close();
		}
		telecon.closeDb(); // 关闭数据库
		JSONObject params = null;
		if (Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			params.put("lightstatelist", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues value = new ContentValues(); // 遥控表更新
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, where);
	}

	// 设置开关控制 （OpType,  DeviceType, IRFRQ,  Mask)
	public void switchcontrol(int lightstate, int DeviceType, int IRFRQ,
			int Mask) {
		// The local path broadcasts a set command: the destination is the string from
		// getLocAddrIndex with "255" appended, and the reply port is the UDP receive port.
		if (devid == 0) {
			Toast.makeText(this, "此遥控设备已删除", Toast.LENGTH_SHORT).show();
		} else {
			MyDialog dialog = new MyDialog(this, R.style.dialog);
			dialog.show();
			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			int Port = UdpDataSource.getPortRecv();
			ihf_device device = new ihf_device();
			String strW = "id=" + devid;// 查询添加的设备表实体
			Cursor devcursor = device.Query(this, strW);
			String Mac = null;
			String ProductName = null;
			if (devcursor.moveToFirst()) // 游标到第一个记录
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor
						.getColumnIndex("devname"));
			}
			// If no device row matches devid, Mac and ProductName are passed as null.
			UdpModel.Setswitch(lightstate, DeviceType, IP, Port, ProductName,
					IRFRQ, Mask, Mac);
			device.closeDb();
		}

	}

	// 设备状态查询
	public void switchupdate() {
		// Sends a UDP status query the same way switchcontrol sends commands; the reply arrives
		// through handler1 and Updatedevonlinerecv.
		if (devid == 0) {
			Toast.makeText(this, "此遥控设备已删除", Toast.LENGTH_SHORT).show();
		} else {
			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			System.out.println("本机IP:" + IP);
			int Port = UdpDataSource.getPortRecv();
			ihf_device device = new ihf_device();
			String strW = "id=" + devid;// 查询添加的设备表实体
			Cursor devcursor = device.Query(this, strW);
			String Mac = null;
			String ProductName = null;
			if (devcursor.moveToFirst()) // 游标到第一个记录
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor
						.getColumnIndex("devname"));
			}
			//发送查询包，用来监听状态
			UdpModel.Serchswitch(IP, Port, ProductName, Mac);
			device.closeDb();
		}
	}

	// 接收设备状态数据处理局域网
	public void Updatedevonlinerecv(String recvData) {
		// RespCode defaults to 2, so a reply that fails to parse or lacks RespCode is reported as
		// a parameter error. model defaults to 0, so such a reply never reaches the state branch.
		int RespCode = 2;// 状态码
		String OpType = null;// 操作类型
		int model = 0;
		int Mask = 0;
		System.out.println("shoudao");
		JSONObject recv1 = new JSONObject();
		try {
			recv1 = new JSONObject(recvData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			model = recv1.getInt("Model");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			RespCode = recv1.getInt("RespCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (RespCode == 2) {
			Toast.makeText(this, "参数异常", Toast.LENGTH_LONG).show();
		} else {
			try {
				recv1.getString("Mac");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only RespCode 0 together with Model 5 counts as a state reply; & on two booleans
			// gives the same result as &&.
			if (RespCode == 0 & model == 5)// 状态查询
			{
				try {
					OpType = recv1.getString("OpType");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					Mask = recv1.getInt("Mask");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 当前灯状态的赋值更新

				int light1 = Mask % 2;// 1灯亮
				// OpType "1" stores lightgradflag 1; any other value stores 0.
				if (OpType.equals("1")) {
					Updateflag(index, 1);
				} else {
					Updateflag(index, 0);
				}
				if (light1 == 1) {
					l1 = true;
					resetImages();// 先重置
					Updatezhuangtai(index, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				} else {
					l1 = false;
					resetImages();// 先重置
					Updatezhuangtai(index, 0);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}

			}
		}

	}

	// 设置开关控制远程控制
	public void setSwitchonline(int OpType, int DeviceType, int Mask) {
		// A value of -1 in either account field is treated as not logged in.
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		if (UserID != -1 && GroupID != -1) {
			ihf_device device = new ihf_device();
			String strW = "id=" + devid;// 查询添加的设备表实体
			Cursor devcursor = device.Query(this, strW);
			String Mac = null;
			if (devcursor.moveToFirst()) // 游标到第一个记录
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			}
			// The command is issued before its reply handler is bound, and that handler replaces
			// whatever handler HttpModel held before.
			HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, OpType, Mac,
					Mask);// 发送命令
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) // 接收返回参数进行处理
				{
					super.handleMessage(msg);
					// Setting httptoudp to 1 stops the pending UDP fallback in zongheSet if this
					// reply arrives within its 200 ms delay.
					if (msg.what == 0) { // 添加成功
						MyDialog dialog = new MyDialog(
								Activity_LightRemote1.this, R.style.dialog);
						dialog.show();
						httptoudp = 1;
						shebeiflag = 1;
					}
					if (msg.what == 14) {
						Toast.makeText(Activity_LightRemote1.this, "未登陆", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			HttpModel.bindHandler(handler);// 添加http返回码的处理

		} else {
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}

	}

	// 增加网络判断实现远程控制
	public void zongheSet(final int lightstate, final int DeviceType,
			final int IRFRQ, final int Mask) {
		if (Fasong.isNetworkAvailable(this))// 有网络就走http远程控制
		{
			httptoudp = 0;
			// IRFRQ is packed above the low byte for the HTTP call. For example, IRFRQ 1 and Mask
			// 1 give 257, and IRFRQ 0 and Mask 1 give 1. The UDP fallback receives IRFRQ and Mask
			// separately.
			int IR = IRFRQ * 256 + Mask;
			setSwitchonline(lightstate, DeviceType, IR);// 发送
			Runnable work = new Runnable() {
				@Override
				public void run() {
					if (httptoudp == 0) {
						switchcontrol(lightstate, DeviceType, IRFRQ, Mask);// 局域网
					}
				}
			};
			new Handler().postDelayed(work, 200);
			// This check runs right away, so it reflects earlier replies, not a reply to the
			// command just sent.
			if (shebeiflag == 0) {
				Toast.makeText(Activity_LightRemote1.this, "开关设备处于离线",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// When the network check fails, only the local UDP path is used, with no delay.
			switchcontrol(lightstate, DeviceType, IRFRQ, Mask);
		}
	}

	// 查询状态远程控制
	public void getSwitchonline(int DeviceType) {
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		if (UserID != -1 && GroupID != -1) {
			ihf_device device = new ihf_device();
			String strW = "id=" + devid;// 查询添加的设备表实体
			Cursor devcursor = device.Query(this, strW);
			String Mac = null;
			if (devcursor.moveToFirst()) // 游标到第一个记录
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			}
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) // 接收返回参数进行处理
				{
					super.handleMessage(msg);
					if (msg.what == 0) { // 发送成功
						shebeiflag = 1;
						// 当前灯状态的赋值更新
						int light = HttpModel.STATUS;
						int light1 = light % 2;// 灯1状态
						if (light1 == 1) {
							l1 = true;
							resetImages();// 先重置
							Updatezhuangtai(index, 1);
							Light1_on.setImageResource(R.drawable.light_on_button_pressed);
						} else {
							l1 = false;
							resetImages();// 先重置
							Updatezhuangtai(index, 0);
							Light1_off.setImageResource(R.drawable.light_off_button_pressed);
						}

					} else if (msg.what == 1)// 设备状态查询
					{
						switchupdate();// 上面没有收到，就发udp数据
					}
				}
			};
			HttpModel.bindHandler(handler);// 添加http返回码的处理
			// Here the handler is bound before the request is sent, unlike setSwitchonline.
			HttpModel.Httpcheckswitch(UserID, GroupID, DeviceType, Mac, 0);// 发送

		} else {
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}
	}

	// 增加网络判断实现远程控制状态获取
	public void zongheupdate() {
		// Both the HTTP and UDP queries are sent every time, so either reply, or both, may update
		// the images and the stored state.
		getSwitchonline(0);
		switchupdate();
	}

	// 全部开关监听
	class SuperListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vibrator.vibrate();
			res = v.getId();
			if (res == R.id.all_on)// 开启全部灯
			{
				// Acts only if either flag shows off; afterwards both are true, so a second tap
				// sends nothing.
				if (!all || !l1) {
					resetImages();
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					zongheSet(1, 0, 0, 1);
					all = true;
					l1 = true;
				}
			}
			if (res == R.id.all_off)// 关闭全部灯
			{
				if (all || l1) {
					resetImages();
					Updatezhuangtai(index, 0);
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
					all = false;
					l1 = false;
				}
			}
			// The gradient toggle decides from l1, not from all, and sends IRFRQ 1. Through HTTP
			// this makes the value 257.
			if (res == R.id.all_grad) {
				resetImages();
				// 灯渐变
				if (l1)// 当前是全开状态，变为全关
				{
					Updatezhuangtai(index, 0);
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 1, 1);
					l1 = false;
				} else {
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on
							.setImageResource(R.drawable.light_on_button_pressed);
					zongheSet(1, 0, 1, 1);
					l1 = true;
				}
				// Keeps all equal to l1 after a gradient toggle.
				all = l1;
			}
			if (res == R.id.light1_on) {
				if (!l1) {
					resetImapgesTop();
					Updatezhuangtai(index, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
					// Because of the guard above, this always leaves l1 true; in the off branch
					// below it always leaves l1 false.
					l1 = !l1;
				}
			}
			if (res == R.id.light1_off) {
				if (l1) {
					resetImapgesTop();
					Updatezhuangtai(index, 0);
					Light1_on
							.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
					l1 = !l1;
				}
			}
			// Unlike all_grad, this toggle sends IRFRQ 0, the same command as the plain on and off
			// buttons.
			if (res == R.id.light1_grad) {
				resetImapgesTop();
				// 灯渐变
				if (l1)// 灯打开图片状态，变为关闭
				{
					Updatezhuangtai(index, 0);
					Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
				} else {
					Updatezhuangtai(index, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off
							.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
				}
				// Toggles on every tap with no guard, so each tap flips the light.
				l1 = !l1;
			}
		}
	}

	// 设备id初始化
	public void devidinitial() {
		ihf_telecontroller telecon = new ihf_telecontroller(); // 实例化遥控表
		String where = "id=" + index;// 条件查询
		Cursor telcursor = telecon.Query(this, where);
		String telconparam = null;
		String telconmac = null;
		while (telcursor.moveToNext()) {
			telconparam = telcursor.getString(telcursor
					.getColumnIndex("telconparam"));
			telconmac = telconmac(telconparam);// 获取数据库中的mac
		}
		ihf_device device = new ihf_device();// 实例化设备表
		Cursor devcursor = device.Query(this, null);// 查询全部
		while (devcursor.moveToNext()) {
			String mac = devcursor
					.getString(devcursor.getColumnIndex("devmac"));// 获取mac
			int id = devcursor.getInt(devcursor.getColumnIndex("id"));// 获取id
			if (mac.equals(telconmac)) {
				devid = id;
				break;
			}
		}
	}

	/**
	 * Returns null for null input or JSON that does not parse; a missing lightdevmac key also
	 * leaves the result null.
	 */
	public String telconmac(String telconparam)// 解析传参json找到mac
	{
		if (telconparam != null)// 解析字符串
		{
			System.out.println("temp:" + telconparam);
			String Swork = telconparam.replace("~", "\""); // 返回找到的字符串
			JSONObject params = null;
			try {
				params = new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			String lightmac = null;
			try {
				lightmac = params.getString("lightdevmac");// 获取mac
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lightmac;

		} else {
			return null;
		}
	}

	/**
	 * Returns the stored telconname with its last character removed, and this is used as the
	 * action bar title.
	 */
	public String telconnameget() {
		String where = "id=" + index;// 条件查询
		String telconname = "";
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, where);
		if (cursor.moveToFirst()) // 游标到第一个记录
		{
			telconname = cursor
					.getString(cursor.getColumnIndex("telconname"));
		}
		cursor.close();
		telecon.closeDb();// 关闭数据库
		return telconname.substring(0, telconname.length() - 1);
	}

	// 增加状态监听
	class ZttianjiaListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Updatestatelist(index);
			Zttianjia
					.setImageResource(R.drawable.curtain_add_to_state_pressed);

		}

	}
}
