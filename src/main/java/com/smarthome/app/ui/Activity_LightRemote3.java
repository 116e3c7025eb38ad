/*
 * Drives a three-light wall switch linked to a stored remote-controller record and keeps the
 * screen, the local database and the device in step. On create it reads the record index from the
 * intent and finds the device row whose MAC matches the one in the record's JSON params. It then
 * registers a UDP receive handler and asks for the current state over HTTP and UDP. Each button
 * tap writes per-light state into the three controller rows index-2, index-1 and index, redraws
 * the buttons, and sends a command through zongheSet. zongheSet tries HTTP first and falls back to
 * a UDP broadcast if no HTTP success arrives within 200 ms. Status replies, either UDP Model 5 or
 * HTTP STATUS, are decoded from a bitmask into the l1..l3 flags and the button images.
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

public class Activity_LightRemote3 extends Activity_Base
{
	/**
	 * Top-row all-on and all-off buttons; resetImagesTop redraws only these two.
	 */
	private ImageView Allon;
	private ImageView Alloff;

	private ImageView Light1_on;
	private ImageView Light1_off;
	private ImageView Light2_on;
	private ImageView Light2_off;
	private ImageView Light3_on;
	private ImageView Light3_off;
	
	/**
	 * Button whose click marks all three light rows through Updatestatelist.
	 */
	private ImageView Zttianjia;
	

	/**
	 * Id of the ihf_device row whose devmac equals the lightdevmac in this remote's params. It
	 * stays 0 when nothing matches, and switchcontrol and switchupdate then show a toast instead
	 * of sending.
	 */
	private int devid = 0;
	/**
	 * Controller row id taken from the intent. Light1, light2 and light3 live in rows index-2,
	 * index-1 and index, so index 12 means rows 10, 11 and 12.
	 */
	private int index;

	/**
	 * Receives UDP replies; registered in onCreate and onResume, cleared in onPause.
	 */
	private Handler handler1 = null;

	/**
	 * zongheSet resets this to 0 before the HTTP set; the HTTP handler sets it to 1 on success,
	 * and the 200 ms fallback sends over UDP only while it is still 0.
	 */
	private int httptoudp = 0;
	/**
	 * Set to 1 when a UDP status or HTTP reply arrives and back to 0 on refresh; the delayed check
	 * in onResume and zongheSet show the offline toast while it is 0.
	 */
	private int shebeiflag = 0;
	
	VibrateHelper vibrator;
	
	/**
	 * Local view of each light's on state, all starting true; the on/off buttons check these to
	 * decide whether a tap does anything.
	 */
	private boolean all = true;
	private boolean l1 = true;
	private boolean l2 = true;
	private boolean l3 = true;
	
	/**
	 * Id of the view most recently clicked, written by SuperListener.
	 */
	int res;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_3);
		vibrator = new VibrateHelper(this);
		Intent intent = getIntent();
		// index must be set before devidinitial and telconnameget, because both query the
		// controller table by it.
		index = intent.getExtras().getInt("index");
		// Must run before any send, since devid decides whether switchcontrol and switchupdate act
		// at all.
		devidinitial();
		setActionBarTitle(telconnameget());
		initActionBarMenu();
		
		Allon = (ImageView) findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener());
		
		Alloff = (ImageView) findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener());
		
		ImageView Allgrad = (ImageView) findViewById(R.id.all_grad);
		Allgrad.setOnClickListener(new SuperListener());
		
		Light1_on = (ImageView) findViewById(R.id.light1_on);
		Light1_on.setOnClickListener(new SuperListener());
		
		Light1_off = (ImageView) findViewById(R.id.light1_off);
		Light1_off.setOnClickListener(new SuperListener());
		
		ImageView Light1_grad = (ImageView) findViewById(R.id.light1_grad);
		Light1_grad.setOnClickListener(new SuperListener());
		
		Light2_on = (ImageView) findViewById(R.id.light2_on);
		Light2_on.setOnClickListener(new SuperListener());
		
		Light2_off = (ImageView) findViewById(R.id.light2_off);
		Light2_off.setOnClickListener(new SuperListener());
		
		ImageView Light2_grad = (ImageView) findViewById(R.id.light2_grad);
		Light2_grad.setOnClickListener(new SuperListener());
		
		Light3_on = (ImageView) findViewById(R.id.light3_on);
		Light3_on.setOnClickListener(new SuperListener());
		
		Light3_off = (ImageView) findViewById(R.id.light3_off);
		Light3_off.setOnClickListener(new SuperListener());
		
		ImageView Light3_grad = (ImageView) findViewById(R.id.light3_grad);
		Light3_grad.setOnClickListener(new SuperListener());
		
		Zttianjia = (ImageView) findViewById(R.id.light_tianjia_zt);
		Zttianjia.setOnClickListener(new ZttianjiaListener());
		

		// Only MSG_RECV_STATE_OK messages are handled; any other message is ignored.
		handler1 = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == UdpDataSource.MSG_RECV_STATE_OK)
				{
					shebeiflag = 1;
					String recvData = (String) msg.obj;

					Updatedevonlinerecv(recvData);

				}

			}

		};

		// onPause clears the registration and onResume makes it again.
		UdpDataSource.registerHandler(handler1);

		// Started after the handler is registered so the first reply can reach handler1.
		UdpDataSource.startRecvProcess();

		// Asks for the current light state over HTTP and UDP so the buttons can be drawn from the
		// device's answer.
		zongheupdate();
		
	}
	
	/**
	 * Sets all eight on/off images to unpressed; callers then draw the pressed ones, so order
	 * matters.
	 */
	public void resetImages()
	{
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light3_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light3_off.setImageResource(R.drawable.light_off_button_unpressed);
	}
	
	/**
	 * Resets only the all-on and all-off images, so single-light taps leave the other lights'
	 * images as they were.
	 */
	public void resetImagesTop()
	{
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
	}
	
	
	void initActionBarMenu()
	{
		// Refresh clears shebeiflag, so only a fresh reply counts the device as online again.
		addActionBarMenu("刷新", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				vibrator.vibrate();
				shebeiflag = 0;
				Toast.makeText(Activity_LightRemote3.this, "刷新", Toast.LENGTH_SHORT).show();
				zongheupdate();
			}
		});
	}
	
	/**
	 * onResume also runs right after onCreate, so the first state queries get 1.5 s to answer
	 * before the offline toast decides.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		UdpDataSource.registerHandler(handler1);
		Runnable work = new Runnable()
		{

			@Override
			public void run()
			{
				if (shebeiflag == 0)
				{
					Toast.makeText(Activity_LightRemote3.this, "开关设备处于离线", Toast.LENGTH_SHORT).show();
				}
			}

		};

		// A new Handler is made on each resume; the check runs once, 1500 ms later, and reads
		// shebeiflag at that moment.
		Handler handlertimergw = new Handler();

		handlertimergw.postDelayed(work, 1500);

	}

	

	@Override
	protected void onPause()
	{
		super.onPause();

		// Clears both the HTTP and UDP handler bindings while the screen is not in front; onResume
		// restores only the UDP one.
		HttpModel.bindHandler(null);

		UdpDataSource.registerHandler(null);

	}

	/**
	 * Only the home/up item is handled, by finishing; other items return false so default handling
	 * applies.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;

		default:
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Read-modify-write of one controller row: it loads telconparam, restores quotes, parses the
	 * JSON, sets lightgradflag and stores it back. It returns without writing when there is no
	 * row, the param is null or the JSON does not parse.
	 */
	public void Updateflag(int Id, int gradflag)
	{

		ihf_telecontroller telecon = new ihf_telecontroller();

		String cond = "id=" + Id;

		Cursor cursor = telecon.Query(this, cond);

		String temp = null;

		String Swork = null;

		if (cursor.moveToFirst())
		{
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));

			if (temp != null)
			{
				System.out.println("temp:" + temp);
				// Quotes are stored as '~' in this column, so {~lightstate~:1} is read back as
				// {"lightstate":1}.
				Swork = temp.replace("~", "\"");

			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = null;
		if (Swork == null)
			return;
		try
		{
			params = new JSONObject(Swork);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			return;
		}

		try
		{
			params.put("lightgradflag", gradflag);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		// The reverse encoding before storing: {"lightgradflag":1} is written as
		// {~lightgradflag~:1}.
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, cond);
	}
	
	
	/**
	 * Same read-modify-write as Updateflag, setting lightstate; callers pass 1 for on and 0 for
	 * off.
	 */
	public void Updatezhuangtai(int Id, int state)
	{

		ihf_telecontroller telecon = new ihf_telecontroller();

		String cond = "id=" + Id;

		Cursor cursor = telecon.Query(this, cond);

		String temp = null;

		String Swork = null;

		if (cursor.moveToFirst())
		{
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));

			if (temp != null)
			{
				Swork = temp.replace("~", "\"");

			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = null;
		if (Swork == null)
			return;
		try
		{
			params = new JSONObject(Swork);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			return;
		}

		try
		{
			params.put("lightstate", state);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, cond);
	}
	
	/**
	 * Same read-modify-write, setting lightstatelist to 1 for the row.
	 */
	public void Updatestatelist(int Id)
	{

		ihf_telecontroller telecon = new ihf_telecontroller();

		String cond = "id=" + Id;

		Cursor cursor = telecon.Query(this, cond);

		String temp = null;

		String Swork = null;

		if (cursor.moveToFirst())
		{
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));

			if (temp != null)
			{
				Swork = temp.replace("~", "\"");

			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = null;
		if (Swork == null)
			return;
		try
		{
			params = new JSONObject(Swork);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			return;
		}

		try
		{
			params.put("lightstatelist", 1);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(this, value, cond);
	}


	/**
	 * Local control path: it shows a dialog, points UDP at the subnet address built below, and
	 * reads MAC and name from device row devid. It then passes them with the local IP and the
	 * receive port to UdpModel.Setswitch.
	 */
	public void switchcontrol(int lightstate, int DeviceType, int IRFRQ,
			int Mask)
	{

		if (devid == 0)
		{
			Toast.makeText(this, "此遥控设备已删除", Toast.LENGTH_SHORT).show();

		} else
		{
			MyDialog dialog = new MyDialog(this, R.style.dialog);
			dialog.show();

			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();

			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			int Port = UdpDataSource.getPortRecv();
			String ProductName = null;
			String Mac = null;

			ihf_device device = new ihf_device();
			String cond = "id=" + devid;

			Cursor devcursor = device.Query(this, cond);

			// With no matching device row, Mac and ProductName stay null and are passed on as
			// null.
			if (devcursor.moveToFirst())
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor
						.getColumnIndex("devname"));
			}

			UdpModel.Setswitch(lightstate, DeviceType, IP, Port, ProductName,
					IRFRQ, Mask, Mac);

			device.closeDb();

		}

	}

	/**
	 * Same addressing as switchcontrol but without the dialog; it sends a status query, and the
	 * reply comes back through handler1 to Updatedevonlinerecv.
	 */
	public void switchupdate()
	{
		if (devid == 0)
		{
			Toast.makeText(this, "此遥控设备已删除", Toast.LENGTH_SHORT).show();

		} else
		{
			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();

			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			System.out.println("本机IP:" + IP);
			int Port = UdpDataSource.getPortRecv();
			String ProductName = null;
			String Mac = null;
			ihf_device device = new ihf_device();
			String cond = "id=" + devid;
			Cursor devcursor = device.Query(this, cond);

			if (devcursor.moveToFirst())
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
				ProductName = devcursor.getString(devcursor
						.getColumnIndex("devname"));
			}

			UdpModel.Serchswitch(IP, Port, ProductName, Mac);

			device.closeDb();

		}
	}


	/**
	 * Handles a UDP reply. RespCode defaults to 2 and Model to 0, so a reply that does not parse
	 * or lacks RespCode shows the parameter-error toast.
	 */
	public void Updatedevonlinerecv(String recvData)
	{
		int RespCode = 2;
		int model = 0;
		System.out.println("shoudao");
		// Starting from an empty object means a failed parse leaves recv1 empty; the getInt calls
		// then throw and the defaults stay.
		JSONObject recv1 = new JSONObject();

		try
		{
			recv1 = new JSONObject(recvData);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			model = recv1.getInt("Model");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// 先判断RespCode，如果为0，就更新数据库
		try
		{
			RespCode = recv1.getInt("RespCode");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (RespCode == 2)
		{
			Toast.makeText(Activity_LightRemote3.this, "参数异常", Toast.LENGTH_LONG).show();
			return;

		} else
		{
			try
			{
				recv1.getString("Mac");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			// Only RespCode 0 with Model 5 changes state; any other non-2 code returns with
			// nothing done.
			boolean ok = (RespCode == 0);
			boolean statusReply = (model == 5);

			if (ok & statusReply)
			{
				int mask = 0;
				try
				{
					mask = recv1.getInt("Mask");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// one bit per light: bit0 = light1, bit1 = light2, bit2 = light3
				int light1 = mask % 2;
				// Worked example: mask 6 gives 6%2=0, 6%4/2=1 and 6/4=1, so light1 is off and
				// lights 2 and 3 are on.
				int light2 = mask % 4 / 2;
				int light3 = mask / 4;
				if (light1 == 1)
				{
					l1 = true;
					Updatezhuangtai(index - 2, 1);
					// resetImages runs once, in the light1 branch, before any pressed image is
					// drawn, so the light2 and light3 branches can draw over a clean set.
					resetImages();
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				} else
				{
					l1 = false;
					Updatezhuangtai(index - 2, 0);
					resetImages();
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				if (light2 == 1)
				{
					l2 = true;
					Updatezhuangtai(index - 1, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				} else
				{
					l2 = false;
					Updatezhuangtai(index - 1, 0);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				if (light3 == 1)
				{
					l3 = true;
					Updatezhuangtai(index, 1);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				} else
				{
					l3 = false;
					Updatezhuangtai(index, 0);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				}
			}
		}

	}


	/**
	 * HTTP control path, run only when both Account ids differ from -1. It sends Httpsetswitch and
	 * then binds a handler. A reply with what 0 shows the dialog and sets httptoudp and
	 * shebeiflag, which stops the UDP fallback, and a reply with what 14 shows the not-logged-in
	 * toast.
	 */
	public void setSwitchonline(int OpType, int DeviceType, int Mask)
	{

		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;

		if ((UserID != -1) && (GroupID != -1))
		{
			ihf_device device = new ihf_device();

			String cond = "id=" + devid;

			Cursor devcursor = device.Query(this, cond);
			String Mac = null;

			if (devcursor.moveToFirst())
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));

			}

			HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, OpType, Mac,
					Mask);

			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (msg.what == 0)
					{
						MyDialog dialog = new MyDialog(Activity_LightRemote3.this,
								R.style.dialog);
						dialog.show();
						httptoudp = 1;
						shebeiflag = 1;

					}
					if (msg.what == 14)
					{
						Toast.makeText(Activity_LightRemote3.this, "未登陆", Toast.LENGTH_SHORT).show();
					}
				}

			};

			HttpModel.bindHandler(handler);
		} else
		{
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void zongheSet(final int lightstate, final int DeviceType, final int IRFRQ,
			final int Mask)
	{

		if (Fasong.isNetworkAvailable(this))
		{
			httptoudp = 0;
			// The HTTP mask carries IRFRQ in the upper byte: all_grad with IRFRQ 1 and Mask 7
			// sends 256*1+7=263, while plain all_on sends 7.
			setSwitchonline(lightstate, DeviceType, 256*IRFRQ + Mask);

			// fall back to local UDP control if the HTTP request has not succeeded shortly
			Runnable work = new Runnable()
			{

				@Override
				public void run()
				{
					if (httptoudp == 0)
					{
						switchcontrol(lightstate,DeviceType,IRFRQ,Mask);
					}

				}

			};

			Handler handlertimertry = new Handler();

			// The fallback waits 200 ms and reads httptoudp only when it fires, so an HTTP success
			// after that still arrives but the UDP command has already gone out.
			handlertimertry.postDelayed(work, 200);
			// Checked at once, not after the delay, so it reflects replies received before this
			// tap.
			if (shebeiflag == 0)
			{
				Toast.makeText(this, "开关设备处于离线", Toast.LENGTH_SHORT).show();
			}
		} else
		{

			// Without a network the command goes straight to the local UDP path.
			switchcontrol(lightstate,DeviceType,IRFRQ,Mask);

		}

	}

	/**
	 * Binds its reply handler before sending Httpcheckswitch, only when logged in. A reply with
	 * what 0 decodes HttpModel.STATUS into the flags and images, and a reply with what 1 falls
	 * back to the UDP query in switchupdate.
	 */
	public void getSwitchonline(int DeviceType)
	{
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		if ((UserID != -1) && (GroupID != -1))
		{
			ihf_device device = new ihf_device();

			String cond = "id=" + devid;

			Cursor devcursor = device.Query(this, cond);
			String Mac = null;

			if (devcursor.moveToFirst())
			{
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));

			}

			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (msg.what == 0)
					{
						shebeiflag = 1;

						
						int mask = HttpModel.STATUS;
						int light1 = mask % 2;
						// The %256 drops the upper byte. For STATUS 261 (256+5): light1 = 261%2 =
						// 1, light2 = 5%4/2 = 0, light3 = 5/4 = 1. light1 skips %256 because 256
						// is even and does not change the lowest bit.
						int light2 = mask % 256 % 4 / 2;
						int light3 = mask % 256 / 4;
						if (light1 == 1)
						{
							l1 = true;
							resetImages();
							Updatezhuangtai(index - 2, 1);
							Light1_on.setImageResource(R.drawable.light_on_button_pressed);
						} else
						{
							l1 = false;
							resetImages();
							Updatezhuangtai(index - 2, 0);
							Light1_off.setImageResource(R.drawable.light_off_button_pressed);
						}
						if (light2 == 1)
						{
							l2 = true;
							Updatezhuangtai(index - 1, 1);
							Light2_on.setImageResource(R.drawable.light_on_button_pressed);
						} else
						{
							l2 = false;
							Updatezhuangtai(index - 1, 0);
							Light2_off.setImageResource(R.drawable.light_off_button_pressed);
						}
						if (light3 == 1)
						{
							l3 = true;
							Updatezhuangtai(index, 1);
							Light3_on.setImageResource(R.drawable.light_on_button_pressed);
						} else
						{
							l3 = false;
							Updatezhuangtai(index, 0);
							Light3_off.setImageResource(R.drawable.light_off_button_pressed);
						}

					} else if (msg.what == 1)
					{
						switchupdate();
					}
				}

			};

			HttpModel.bindHandler(handler);

			HttpModel.Httpcheckswitch(UserID, GroupID, DeviceType, Mac, 0);
		} else
		{
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the HTTP check and the UDP query together; an HTTP reply with what 1 calls
	 * switchupdate again, so the UDP query can go out twice.
	 */
	public void zongheupdate()
	{
		getSwitchonline(0);
		switchupdate();
	}

	/**
	 * Reads the controller row index, takes lightdevmac from its params, then scans every device
	 * row and keeps the id of the first whose devmac matches. If none matches, devid keeps its
	 * earlier value, 0 on first use.
	 */
	public void devidinitial()
	{

		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;

		Cursor telcursor = telecon.Query(this, cond);
		String telconmac = null;
		// If the query returned several rows, the last row's MAC would win.
		while (telcursor.moveToNext())
		{
			String telconparam = telcursor.getString(telcursor
					.getColumnIndex("telconparam"));
			telconmac = telconmac(telconparam);
			
		}

		ihf_device device = new ihf_device();

		Cursor devcursor = device.Query(this, null);

		while (devcursor.moveToNext())
		{

			String mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			int id = devcursor.getInt(devcursor.getColumnIndex("id"));
			// A null telconmac never equals a string, so no device matches and devid stays
			// unchanged.
			if (mac.equals(telconmac))
			{
				devid = id;
				break;
			}
		}

	}

	/**
	 * Returns the lightdevmac value from the encoded params, or null when the param is null, the
	 * JSON does not parse or the key is absent.
	 */
	public String telconmac(String telconparam)
	{
		String telconmac = null;

		if (telconparam != null)
		{
			String Swork = telconparam.replace("~", "\"");
			JSONObject params = null;

			{
				try
				{
					params = new JSONObject(Swork);
				} catch (JSONException e1)
				{
					e1.printStackTrace();
					return telconmac;
				}

				try
				{
					telconmac = params.getString("lightdevmac");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}
		return telconmac;
	}
	
	/**
	 * Returns the controller name without its last character, so "Hall1" gives "Hall". With no row
	 * the name stays "", and substring(0,-1) throws StringIndexOutOfBoundsException.
	 */
	public String telconnameget()
	{
		String cond = "id=" + index;
		String name = "";
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, cond);
		if (cursor.moveToFirst())
		{
			name = cursor.getString(cursor.getColumnIndex("telconname"));
		}
		cursor.close();
		telecon.closeDb();
		return name.substring(0,name.length()-1);

	}
	
	/**
	 * Shared by all twelve light buttons and dispatched on view id. Each branch writes the
	 * per-light rows, redraws, sends through zongheSet and then sets the flags locally, before any
	 * device reply confirms them.
	 */
	class SuperListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			vibrator.vibrate();
			res = v.getId();
			if (res == R.id.all_on)
			{
				// all_on acts unless every flag is already on.
				if (!all || !l1 || !l2 || !l3)
				{
					resetImages();
					Updatezhuangtai(index - 2, 1);
					Updatezhuangtai(index - 1, 1);
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					// Arguments are lightstate 1, DeviceType 0, IRFRQ 0 and Mask 7, which sets
					// bits 0 to 2 and so selects all three lights.
					zongheSet(1, 0, 0, 7);
					all = true;
					l1 = true;
					l2 = true;
					l3 = true;
				}
			}
			if (res == R.id.all_off)
			{
				// all_off acts unless every flag is already off.
				if (all || l1 || l2 || l3)
				{
					resetImages();
					Updatezhuangtai(index - 2, 0);
					Updatezhuangtai(index - 1, 0);
					Updatezhuangtai(index, 0);
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 7);
					all = false;
					l1 = false;
					l2 = false;
					l3 = false;
				}
			}
			// Fades the three lights off when all are on, else on, and sends IRFRQ 1.
			if (res == R.id.all_grad)
			{
				resetImages();
				if (l1 && l2 && l3)
				{
					Updatezhuangtai(index - 2, 0);
					Updatezhuangtai(index - 1, 0);
					Updatezhuangtai(index, 0);
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 1, 7);
					l1 = false;
					l2 = false;
					l3 = false;
				} else
				{
					Updatezhuangtai(index - 2, 1);
					Updatezhuangtai(index - 1, 1);
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					zongheSet(1, 0, 1, 7);
					l1 = true;
					l2 = true;
					l3 = true;
				}
				// All three flags were just set to one value, so copying l1 keeps all consistent
				// with them.
				all = l1;
			}
			// Acts only when l1 is off; Mask 1 selects bit 0, light1.
			if (res == R.id.light1_on)
			{
				if (!l1)
				{
					resetImagesTop();
					Updatezhuangtai(index - 2, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
					l1 = !l1;
				}
			}
			if (res == R.id.light1_off)
			{
				if (l1)
				{
					resetImagesTop();
					Updatezhuangtai(index - 2, 0);
					Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
					l1 = !l1;
				}
			}
			// Toggles whatever l1 holds and sends the same IRFRQ 0 command as light1_on or
			// light1_off, unlike all_grad, which sends IRFRQ 1.
			if (res == R.id.light1_grad)
			{
				resetImagesTop();
				if (l1)
				{
					Updatezhuangtai(index - 2, 0);
					Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
				} else
				{
					Updatezhuangtai(index - 2, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
				}
				l1 = !l1;
			}
			// Same pattern as light1 with rows index-1 and Mask 2, bit 1.
			if (res == R.id.light2_on)
			{
				if (!l2)
				{
					resetImagesTop();
					Updatezhuangtai(index - 1, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 2);
					l2 = !l2;
				}
			}
			if (res == R.id.light2_off)
			{
				if (l2)
				{
					resetImagesTop();
					Updatezhuangtai(index - 1, 0);
					Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 2);
					l2 = !l2;
				}
			}
			if (res == R.id.light2_grad)
			{
				resetImagesTop();
				if (l2)
				{
					Updatezhuangtai(index - 1, 0);
					Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 2);
				} else
				{
					Updatezhuangtai(index - 1, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 2);
				}
				l2 = !l2;
			}
			// Same pattern with row index and Mask 4, bit 2.
			if (res == R.id.light3_on)
			{
				if (!l3)
				{
					resetImagesTop();
					Updatezhuangtai(index, 1);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 4);
					l3 = !l3;
				}
			}
			if (res == R.id.light3_off)
			{
				if (l3)
				{
					resetImagesTop();
					Updatezhuangtai(index, 0);
					Light3_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 4);
					l3 = !l3;
				}
			}
			if (res == R.id.light3_grad)
			{
				resetImagesTop();
				if (l3)
				{
					Updatezhuangtai(index, 0);
					Light3_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 4);
				} else
				{
					Updatezhuangtai(index, 1);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 4);
				}
				l3 = !l3;
			}
		}
	}
	
	/**
	 * Draws its button pressed and sets lightstatelist in all three light rows; nothing in this
	 * class redraws that button unpressed afterwards.
	 */
	class ZttianjiaListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Zttianjia.setImageResource(R.drawable.curtain_add_to_state_pressed);
			
			Updatestatelist(index - 2);
			Updatestatelist(index - 1);
			Updatestatelist(index);
			
		}
	}
}
