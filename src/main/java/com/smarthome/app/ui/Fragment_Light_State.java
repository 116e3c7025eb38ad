/*
 * Shows up to nine light and curtain rows from the ihf_telecontroller table as switch-and-icon
 * entries, keeps their stored on/off state in step with device replies, and sends commands when
 * the user toggles one. Each row keeps its settings as JSON in telconparam with every double quote
 * stored as "~", so each method swaps the quotes back before parsing and swaps them again before
 * writing. UpdateLightstate sends HTTP and UDP status queries per device MAC, and the two handlers
 * turn the replies into stored lightstate and lightgradflag values before rebuilding the list. The
 * handlers must be bound in onResume before any reply can reach them.
 */
package com.smarthome.app.ui;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_recordebase;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.KuozhanlightWindow;
import com.smarthome.app.tools.UdpDataSource;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Light_State extends Fragment_Base {
	/**
	 * Set in onCreateView; the query thread waits 300 ms once per queried MAC while it is still
	 * null.
	 */
	public static Fragment instance = null;
	View rootView = null;
	/**
	 * lightstateinitial2 shows a switch as on only while this is 1; the reply handlers raise it
	 * around their rebuild, and onResume resets it, so a resume alone draws every switch off until
	 * replies arrive.
	 */
	public static int kaiguanchushihua = 0;
	/**
	 * Gradient flag sent as IRFRQ: set from the OpType of the latest reply, or from the row's
	 * lightgradflag when a switch changes; it keeps its last value if that key is missing.
	 */
	private static int jianbianflag = 0;
	private TextView Autolist;

	private Handler handlerudp;
	private Handler handlerhttp;
    private LayoutParams ps;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.lightstate, container, false);
		// Opens Activity_Autolist.
		rootView.findViewById(R.id.lightauto).setOnClickListener(new InautolistListener());
		// Refresh button: vibrates, calls notify_zhixing, then queries every listed device again.
		rootView.findViewById(R.id.lightstate_shuaxin_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						zhenDong();
						SmartHomeApplication.notify_zhixing();
						UpdateLightstate();  
					}
				});
		
		instance = this;
		initialhandlerudp();
		initialhandlerhttp();
		// Starts the UDP receiver so that replies to the Serchswitch queries can reach handlerudp.
		UdpDataSource.startRecvProcess();
		return rootView;
	}

	public void UpdateLightstate() {
		// Runs on a worker thread because it sleeps and does network calls. k counts rows whose
		// lightstatelist is 1, so at most nine rows are queried, matching the nine slots of
		// lightstateinitial2. Only a MAC equal to the one just queried is skipped: MACs A, A, B, A
		// send queries for A, B, A.
		Thread updateThread = new Thread() {
			public void run() {
				String Swork = null;
				int k = 1;
				ihf_telecontroller telecon = new ihf_telecontroller();
				Cursor cursor = telecon.Query(getActivity(), null);
				String lightmac = "";
				while (cursor.moveToNext()) {
					if (k <= 9) {
						int mytelconkindtemp = cursor.getInt(cursor
								.getColumnIndex("telconkind"));
						if (mytelconkindtemp == 9 || mytelconkindtemp == 5) {
							String temp = cursor.getString(cursor
									.getColumnIndex("telconparam"));
							if (temp != null) {
								Swork = temp.replace("~", "\"");
								JSONObject params = new JSONObject();
								try {
									params = new JSONObject(Swork);
								} catch (JSONException e1) {
									e1.printStackTrace();
									// A row whose parameters do not parse is skipped and does not
									// count toward the nine.
									continue;
								}
								// Stays -1 when the key is missing, so such a row is neither
								// counted nor queried.
								int liststate=-1;
								try {
									liststate = params.getInt("lightstatelist");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String mac = "";
								try {
									mac = params.getString("lightdevmac");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (liststate == 1) {
									k++;
									if (!mac.equals(lightmac)) {

										if (instance == null) {
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

										}
										int UserID = (int) Account.userId;
										int GroupID = (int) Account.groupId;
										// The HTTP query is skipped while either account id is -1;
										// the UDP query below is still sent.
										if (UserID == -1 || GroupID == -1) {

										} else {

											HttpModel.Httpcheckswitch(UserID,
													GroupID, 0, mac, 0);
										}
										try {
											// Short pause between the HTTP and UDP queries for the
											// same device.
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										int Port = UdpDataSource.getPortRecv();
										String IP = (new NetTool(getActivity()))
												.getLocAddress();
										UdpModel.Serchswitch(IP, Port, "", mac);
										lightmac = mac;
									}
								}
							}
						}
					}
				}

				cursor.close();
				telecon.closeDb();
			}

		};
		updateThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the list is drawn with every switch off, the handlers are bound, sending
		// is enabled, and only then are the queries sent whose replies redraw the true states.
		this.kaiguanchushihua = 0;
		lightstateinitial2();
		HttpModel.bindHandler(handlerhttp);
		UdpDataSource.registerHandler(handlerudp);
		onSwitch();
		fasongflag = 1;
		UpdateLightstate();
	}

	@Override
	protected void onSwitch() {
		super.onSwitch();
		Activity_Main act = ((Activity_Main) this.getActivity());
		// Changes the activity background only when this fragment is the one Activity_Main
		// currently shows.
		if (act.fragCur.equals(this)) {
			act.changeBackground(1);
		}

	}

	void zhenDong() {
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(
				Service.VIBRATOR_SERVICE);
		// 100 ms vibration used as touch feedback.
		vibrator.vibrate(100);
	}

	public void lightstateinitial2() {
		
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(getActivity(), null);
		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.lightlinear01);
		LinearLayout layout1 = (LinearLayout) rootView
				.findViewById(R.id.lightlinear02);
		LinearLayout layout2 = (LinearLayout) rootView
				.findViewById(R.id.lightlinear03);
		int k = 1;
		// Rows with telconkind 9 (light) or 5 (curtain) and lightstatelist 1 fill slots
		// light_remote1 to light_remote9 in cursor order. k moves on only when a slot is filled,
		// so with three such rows, slots 1 to 3 are filled and the loop at the end empties slots 4
		// to 9.
		while (cursor.moveToNext()) {
			int mytelconkindtemp = cursor.getInt(cursor
					.getColumnIndex("telconkind"));
			int ID = R.id.light_remote1;
			switch (k) {
			case 1:
				ID = R.id.light_remote1;
				break;
			case 2:
				ID = R.id.light_remote2;
				break;
			case 3:
				ID = R.id.light_remote3;
				break;
			case 4:
				ID = R.id.light_remote4;
				break;
			case 5:
				ID = R.id.light_remote5;
				break;
			case 6:
				ID = R.id.light_remote6;
				break;
			case 7:
				ID = R.id.light_remote7;
				break;
			case 8:
				ID = R.id.light_remote8;
				break;
			case 9:
				ID = R.id.light_remote9;
				break;
			}
			if (k <= 9) {
				if (mytelconkindtemp == 9 || mytelconkindtemp == 5) {
					int ind = cursor.getInt(cursor.getColumnIndex("id"));
					// Each listed row is read again by id through Updatestatelist and initial, and
					// each of those opens the table on its own.
					int flag = Updatestatelist(ind);
					if (flag == 1) {
						String mypic = cursor.getString(cursor
								.getColumnIndex("telconpic"));
						String telconname = cursor.getString(cursor
								.getColumnIndex("telconname"));
						LinearLayout linear = (LinearLayout) rootView
								.findViewById(ID);
						linear.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View Viewremote = inflater.inflate(
								R.layout.lightstate_view, null);
						final ImageView icon = (ImageView) Viewremote
								.findViewById(R.id.light_remotepic);
						Switch kaiguan = (Switch) Viewremote
								.findViewById(R.id.light_remoteswitchkind);
						TextView remotename = (TextView) Viewremote
								.findViewById(R.id.light_remotename);
						remotename.setText(telconname);
						if (mytelconkindtemp == 9) {
							// On only when the stored lightstate is 1 and a reply handler is doing
							// the rebuild.
							if (initial(ind) == 1 && kaiguanchushihua == 1) {
								// setChecked runs before the change listener is attached, so
								// drawing the saved state sends no command.
								kaiguan.setChecked(true);
								icon.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.light_statelist_on));
							} else {
								kaiguan.setChecked(false);
								icon.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.light_statelist_off));
							}
						}
						if (mytelconkindtemp == 5) {
							if (initial(ind) == 1 && kaiguanchushihua == 1) {
								kaiguan.setChecked(true);
								icon.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.curtain_statelist_on));
							} else {
								kaiguan.setChecked(false);
								icon.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.curtain_statelist_off));
							}
						}
						
						
						// The row id in the tags is how the switch, click and long-press listeners
						// find the table row.
						kaiguan.setTag(ind);
						icon.setTag(ind);
						final Switch kaiguantemp = kaiguan;
						// Tapping the icon flips the switch, which fires Switchkind just as a
						// direct toggle would.
						icon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								boolean b = kaiguantemp.isChecked();
								if (b) {
									kaiguantemp.setChecked(false);
								} else {
									kaiguantemp.setChecked(true);
								}
							}
						});
						icon.setOnLongClickListener(new lightlongListener());
						kaiguan.setOnCheckedChangeListener(new Switchkind(icon,
								mytelconkindtemp));
						k++;
						linear.addView(Viewremote);
					}
				}
			}
		}
		cursor.close();
		telecon.closeDb();
		// Empties the slots left after the last filled one, so rows that were removed or unlisted
		// disappear.
		for (int i = k; i <= 9; i++) {
			int ID = R.id.light_remote1;
			switch (i) {
			case 1:
				ID = R.id.light_remote1;
				break;
			case 2:
				ID = R.id.light_remote2;
				break;
			case 3:
				ID = R.id.light_remote3;
				break;
			case 4:
				ID = R.id.light_remote4;
				break;
			case 5:
				ID = R.id.light_remote5;
				break;
			case 6:
				ID = R.id.light_remote6;
				break;
			case 7:
				ID = R.id.light_remote7;
				break;
			case 8:
				ID = R.id.light_remote8;
				break;
			case 9:
				ID = R.id.light_remote9;
				break;
			}
			LinearLayout line = (LinearLayout) rootView.findViewById(ID);
			line.removeAllViews();
		}
	}

	/**
	 * Returns the row's lightstatelist value, or -1 when the row, its readable text or that key is
	 * missing.
	 */
	public int Updatestatelist(int Id) {
		ihf_telecontroller telecon = new ihf_telecontroller();
		String Swork = null;
		String cond = "id=" + Id;
		Cursor cursor1 = telecon.Query(getActivity(), cond);
		if (cursor1.moveToFirst()) {
			String temp = cursor1.getString(cursor1
					.getColumnIndex("telconparam"));
			if (temp != null) {
				// Turns the stored "~" back into quotes so the text parses as JSON.
				Swork = temp.replace("~", "\"");
			}
			cursor1.close();
		}
		telecon.closeDb();
		JSONObject params = new JSONObject();
		if (Swork == null)
			return -1;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return -1;
		}
		int liststate=-1;
		try {
			liststate = params.getInt("lightstatelist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return liststate;
	}

	/**
	 * Returns the row's stored lightstate, or 0 when the row, its readable text or that key is
	 * missing.
	 */
	public int initial(int ID) {
		ihf_telecontroller telecon = new ihf_telecontroller();
		String Swork = null;
		String cond = "id=" + ID;
		Cursor cursor = telecon.Query(getActivity(), cond);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			if (temp != null) {
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = new JSONObject();
		if (Swork == null)
			return 0;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return 0;
		}
		int lightstate = 0;
		try {
			lightstate = params.getInt("lightstate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lightstate;
	}

	/**
	 * Writes state as the row's lightstate, keeping the rest of telconparam unchanged; a missing or
	 * unreadable row is left as it is.
	 */
	public void Updatezhuangtai(int Id, int state) {

		String Swork = null;
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + Id;
		String lightname=null;
		Cursor cursor = telecon.Query(getActivity(), cond);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			lightname=cursor.getString(cursor.getColumnIndex("telconname"));
			if (temp != null) {
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = new JSONObject();
		if (Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			params.put("lightstate", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		// Quotes are stored as "~" again, the form every reader in this class expects.
		value.put("telconparam", params.toString().replace("\"", "~"));
		telecon.Update(getActivity(), value, cond);
		
		new ihf_recordebase();
		ContentValues valuerecod = new ContentValues();
		valuerecod.put("recordlightid", Id);
		valuerecod.put("recordlightname", lightname);
		valuerecod.put("recordoperation", state);
		valuerecod.put("recordopertime", Calendar.getInstance().getTimeInMillis());
	}

	public void initialhandlerhttp() {
		// Handles the HTTP status reply: what 0 with arg1 511, the device MAC in obj and a packed
		// state in arg2. Each row with that MAC and kind 9 or 5 gets its lightstate and
		// lightgradflag rewritten, and the whole list is rebuilt once per matching row.
		this.handlerhttp = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0 && 511 == msg.arg1) {
					String mac = (String) msg.obj;
					ihf_telecontroller telecon = new ihf_telecontroller();
					Cursor cursor = telecon.Query(
							Fragment_Light_State.this.getActivity(), null);
					int count = 1;
					while (cursor.moveToNext()) {
						int telconkindtemp = cursor.getInt(cursor
								.getColumnIndex("telconkind"));
						if (telconkindtemp == 9 || telconkindtemp == 5) {
							String temp = cursor.getString(cursor
									.getColumnIndex("telconparam"));
							String name = cursor.getString(cursor
									.getColumnIndex("telconname"));
							int lightid=cursor.getInt(cursor.getColumnIndex("id"));
							if (temp == null)
								continue;
							String Swork = temp.replace("~", "\"");
							JSONObject params = new JSONObject();
							try {
								params = new JSONObject(Swork);
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
							String devmac="";
							try {
								devmac = params.getString("lightdevmac");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							int OpType;
							int light1;
							int light2;
							int light3;
							if (devmac.equals(mac)) {
								// arg2 / 256 is the operation type, and the low byte holds the
								// channels: arg2 = 261 gives OpType 1 and low byte 5, so light3 =
								// 1, light2 = 0 and light1 = 1.
								int mask = msg.arg2;
								OpType = mask / 256;
								mask = mask % 256;
								light3 = mask / 4;
								mask = mask % 4;
								light2 = mask / 2;
								mask = mask % 2;
								light1 = mask / 1;// 0位
								count++;
								// The last character of the row's name picks its channel: a name
								// ending in "2" with arg2 = 261 is stored as off.
								String lv = name.substring(name.length() - 1,
										name.length());
								int state = 0;
								if (lv.equals("1") && light1 == 1) {
									state = 1;
									// Any channel found on raises
									// Activity_Main.light_StateUpdateflag.
									Activity_Main.light_StateUpdateflag = 1;
								}
								if (lv.equals("2") && light2 == 1) {
									state = 1;
									Activity_Main.light_StateUpdateflag = 1;
								}
								if (lv.equals("3") && light3 == 1) {
									state = 1;
									Activity_Main.light_StateUpdateflag = 1;
								}
								
								try {
									params.put("lightstate", state);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									params.put("lightgradflag", OpType);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Remembered so that the next command sent from a switch carries
								// this gradient value.
								jianbianflag=OpType;
								ContentValues value = new ContentValues();
								value.put("telconparam", params.toString()
										.replace("\"", "~"));
								telecon.Update(
										Fragment_Light_State.this.getActivity(),
										value, "id=" + lightid);
								// Sending is held off and the saved on-states are shown while the
								// list is redrawn from the values just written; both flags are
								// restored afterwards.
								fasongflag=0;
								kaiguanchushihua=1;
								lightstateinitial2();
								kaiguanchushihua=0;
								fasongflag=1;
							}
						}
					}
					cursor.close();
					telecon.closeDb();
				}
			}
		};
	}

	/**
	 * kaiguanChanged sends a command to a device only while this is 1; onResume sets it, and the
	 * handlers clear it during their rebuilds.
	 */
	private int fasongflag = 0;

	public void initialhandlerudp() {
		// Handles the UDP status reply, a JSON string in obj. Only a reply with RespCode 0 and
		// Model 5 updates rows; a missing RespCode keeps the default 2, which ignores the reply.
		this.handlerudp = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
					String recvData = (String) msg.obj;
					JSONObject recv1 = new JSONObject();
					String Mac=null;
					int Mask = 0;
					int RespCode = 2;
					int model = 0;
					try {
						recv1 = new JSONObject(recvData);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.v("xiaojian", "udp查询响应" + recv1);
					try {
						model = recv1.getInt("Model");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean ok = false;
					try {
						RespCode = recv1.getInt("RespCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(RespCode==2){
					}
					else {
						try {
							// When Mac is missing it stays null, and no row's lightdevmac can
							// equal it.
							Mac = recv1.getString("Mac");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (RespCode == 0) {
							ok = true;
						}
						
						if ((ok & (model == 5))) {
							String Type = null;
							try {
								Type = recv1.getString("OpType");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								Mask = recv1.getInt("Mask");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							int light1;
							int light2;
							int light3;
							// Unlike the HTTP reply, Mask carries no operation type: Mask = 6
							// gives light3 = 1, light2 = 1 and light1 = 0.
							light3 = Mask / 4;
							light2 = (Mask % 4) / 2;
							light1= (Mask % 4) % 2;// 0位
							
							ihf_telecontroller telecon = new ihf_telecontroller();
							Cursor cursor = telecon.Query(
									Fragment_Light_State.this.getActivity(),
									null);
							int count = 1;
							while (cursor.moveToNext()) {
								int telconkindtemp = cursor.getInt(cursor
										.getColumnIndex("telconkind"));
								if (telconkindtemp == 9 || telconkindtemp == 5) {
									String temp = cursor.getString(cursor
											.getColumnIndex("telconparam"));
									String name = cursor.getString(cursor
											.getColumnIndex("telconname"));
									int lightid = cursor.getInt(cursor
											.getColumnIndex("id"));
									if (temp == null)
										continue;
									String Swork = temp.replace("~", "\"");
									JSONObject params = new JSONObject();
									try {
										params = new JSONObject(Swork);
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									String devmac = "";
									try {
										devmac = params.getString("lightdevmac");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									int state=0;
									if (devmac.equals(Mac)) {
										count++;
										String lv = name.substring(
												name.length() - 1,
												name.length());
										
										if (lv.equals("1") && light1 == 1) {
											state = 1;
											Activity_Main.light_StateUpdateflag = 1;
										}
										if (lv.equals("2") && light2 == 1) {
											state = 1;
											Activity_Main.light_StateUpdateflag = 1;
										}
										if (lv.equals("3") && light3 == 1) {
											state = 1;
											Activity_Main.light_StateUpdateflag = 1;
										}
										try {
											params.put("lightstate", state);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										int optype=0;
										// OpType arrives as a string; only "1" turns the gradient
										// flag on, and any other value stores 0.
										if(Type.equals("1")){
											optype=1;
										}
										jianbianflag=optype;
										try {
											params.put("lightgradflag", optype);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										ContentValues value = new ContentValues();
										value.put("telconparam", params
												.toString().replace("\"", "~"));
										telecon.Update(
												Fragment_Light_State.this
														.getActivity(), value,
												"id=" + lightid);
										fasongflag = 0;
										kaiguanchushihua=1;
										lightstateinitial2();
										kaiguanchushihua=0;
										fasongflag = 1;
									}
								}
							}
							cursor.close();
							telecon.closeDb();
						}
					}
				}
			}

		};
	}

	private void kaiguanChanged(CompoundButton buttonView, boolean isChecked) {
		// Marks the light states as changed for Activity_Main, whether or not a command is sent.
		Activity_Main.light_StateUpdateflag=1;
		String temp = null;
		String Swork = null;
		int dex = (Integer) buttonView.getTag();
		// Stays 9 (light) if the tagged row is not found.
		int telconkindtemp = 9;
		JSONObject lightdata = new JSONObject();
		try {
			lightdata.put("lightid", dex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			lightdata.put("aboutall", 0);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + dex;
		Cursor cursor = telecon.Query(getActivity(), cond);
		if (cursor.moveToFirst()) {
			telconkindtemp = cursor.getInt(cursor
					.getColumnIndex("telconkind"));
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		JSONObject params = new JSONObject();
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Takes the row's stored gradient flag; if the key is missing, the value from the last
			// reply or toggle is sent instead.
			jianbianflag=params.getInt("lightgradflag");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		
		try {
			lightdata.put("IRFRQ", jianbianflag);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// The new state is written to the row first, so a later rebuild shows it even when no
		// command is sent.
		if (isChecked) {
			try {
				lightdata.put("state", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Updatezhuangtai(dex, 1);
		} else {
			try {
				lightdata.put("state", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Updatezhuangtai(dex, 0);
		}
		// 发送
		if (fasongflag == 1 && telconkindtemp==9) {
			// Kind 9 goes to the light sender and kind 5 to the curtain sender; any other kind, or
			// sending held off, only stores the state.
			Fasong.lightfasong(getActivity(), lightdata);
		}
		else if(fasongflag == 1 && telconkindtemp==5)
		{
			Fasong.curtainfasong(getActivity(), lightdata);
		}

	}

	/**
	 * Opens Activity_Autolist, then vibrates.
	 */
	class InautolistListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(v.getContext(), Activity_Autolist.class);
			startActivity(intent);
			zhenDong();
		}
	}

	/**
	 * Attached to each switch after its first state is set, so it fires only on later toggles. It
	 * stores and sends the new state through kaiguanChanged, then swaps the icon to the light
	 * images for kind 9 or the curtain images for any other kind.
	 */
	class Switchkind implements OnCheckedChangeListener {
		ImageView icon = null;
		int telconkindtemp;

		public Switchkind(ImageView icon, int telconkindtemp) {
			super();
			this.icon = icon;
			this.telconkindtemp = telconkindtemp;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			zhenDong();
			SmartHomeApplication.notify_zhixing();
			kaiguanChanged(buttonView, isChecked);
			if (isChecked) {
				if (telconkindtemp == 9) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.light_statelist_on));
				} else {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.curtain_statelist_on));
				}

			} else {
				if (telconkindtemp == 9) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.light_statelist_off));
				} else {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.curtain_statelist_off));
				}
			}
		}

	}

	/**
	 * Long press on an icon opens KuozhanlightWindow for the row id in its tag; returning true
	 * consumes the press, so the icon's click toggle does not also run.
	 */
	class lightlongListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			int id = (Integer) v.getTag();
			KuozhanlightWindow menuWindow = new KuozhanlightWindow(
					getActivity(), id);
			menuWindow.show();
			return true;
		}
	}
}
