/*
 * Lets the user pick one air-conditioner remote command and passes it, along with the work id from
 * the intent, to a WorkNameInputWindow2. onCreate reads the remote id, index, flag and work id
 * from the launching intent. It then calls initial, which looks up the remote's stored parameters
 * to get the air-conditioner id. Each mode, fan-speed, swing, temperature and power control calls
 * telconinvalueget to build a fresh JSON payload holding a numeric tag plus that id, and then
 * opens the window with it. initial must run before any payload is built, because telconinvalueget
 * reads the id that initial sets.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.ButtonsGroupDialog;
import com.smarthome.app.tools.Dashboard;
import com.smarthome.app.tools.WorkNameInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selecbutton_air extends Activity_Base{
	
	private TextView getwendu;
	private TextView setwendu;
	private ImageView model;
	private ImageView windmove;
	private ImageView wind;
	private ImageView powerbutton;
	Dashboard  dashboard = null;
	
	private int telconid;
	private int devid;
	/**
	 * Filled by initial from the stored aircacuid and sent in every payload; it stays 0 when no
	 * row matches or the JSON cannot be read.
	 */
	private int id;//空调acid
	private int index;
	private int controllkind;
	
	
	private int flag;
	
	/**
	 * Local on/off toggle for the power button: 0 means the next press sends tag 201, and 1 means
	 * it sends 202. It starts at 0 on every launch and is never read from the device.
	 */
	private int powerflag=0;
	
	private int WorkId;
	
	/**
	 * Payload for the most recent command. telconinvalueget replaces it with a new object rather
	 * than changing it, so a window already built keeps the object it was given.
	 */
	private JSONObject telconinvalue=new JSONObject();
	
	/**
	 * Holds only the most recently opened choice dialog; each tap on a control builds a new one.
	 */
	ButtonsGroupDialog bgDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remote_air);
		setActionBarTitle("编辑空调遥控器");
		initActionBar();
		
		// The launching intent must carry extras, since getExtras() is dereferenced directly for
		// every value read here.
		Intent intent = getIntent();
		flag  = intent.getExtras().getInt("flag");
		
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		
		// Runs before any listener is set, so the air-conditioner id is ready for every payload.
		initial();
		
		setwendu =(TextView) findViewById(R.id.air_remote_sheding);
		model = (ImageView)findViewById(R.id.button2);
		// Mode button: dehumidify, cool, heat and ventilate map to tags 8, 6, 5 and 7.
		model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bgDialog=ButtonsGroupDialog.create(Activity_sence_selecbutton_air.this);
				bgDialog.setTitle("选择您想要的操作");
				bgDialog.addButton("除湿",new View.OnClickListener(){
					public void onClick(View v){
						// kind is always 0, and this local id is the remote id, which shadows the
						// air-conditioner id field; that field travels inside telconinvalue
						// instead.
						int kind=0,id=telconid,ind=index;
						telconinvalueget(8);					 			
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				
				bgDialog.addButton("制冷",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(6);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("制热",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(5);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("通风",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(7);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.show();

			}
		});
		
		wind = (ImageView)findViewById(R.id.button1);
		// Fan-speed button: auto, high, medium and low map to tags 1 to 4 in that order.
		wind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bgDialog=ButtonsGroupDialog.create(Activity_sence_selecbutton_air.this);
				bgDialog.setTitle("选择您想要的操作");
				bgDialog.addButton("自动",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(1);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("风速高",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(2);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("风速中",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(3);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("风速低",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(4);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.show();
			}
		});
		
		windmove = (ImageView)findViewById(R.id.button3);
		// Swing button: auto and the two direction choices map to tags 9, 10 and 11.
		windmove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bgDialog=ButtonsGroupDialog.create(Activity_sence_selecbutton_air.this);
				bgDialog.setTitle("选择您想要的操作");
				bgDialog.addButton("自动",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(9);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				
				bgDialog.addButton("风向一",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(10);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.addButton("风向二",new View.OnClickListener(){
					public void onClick(View v){
						int kind=0,id=telconid,ind=index;
						telconinvalueget(11);
						WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
						menuWindow1.show();
					}
				});
				bgDialog.show();
			}
		});
		
		dashboard = (Dashboard)findViewById(R.id.dashboard);
		// The dial spans 16 to 29 degrees. Its starting value of 18.5 is set before the listener
		// is attached, so it builds no payload until the user moves the dial.
		dashboard.setValueRange(16, 29);
		dashboard.setValue(18.5f);
		dashboard.setOnValueChangeListener(new Dashboard.OnValueChangeListener() {
			
			@Override
			public void onValueChange(float val) {
				int kind=0,id=telconid,ind=index;
				Log.d("TAG","DASHBOARD: "+val);
				Toast.makeText(Activity_sence_selecbutton_air.this,"设定温度"+val, Toast.LENGTH_SHORT).show();
				// The value is truncated, not rounded: 24.6 shows as 24.00°C and gives tag 124.
				setwendu.setText("设定   "+(int)val +".00"+'\u00b0'+"C");
				// temperature commands are encoded as 100 + degrees
				telconinvalueget((int)val+100);
				WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
				menuWindow1.show();
			}
		});
	
		powerbutton=(ImageView)findViewById(R.id.air_remote_dianyuan);
		powerbutton.setOnClickListener(new powerofflistner());
		
	}
	
	
	void initActionBar(){
		addActionBarMenu("保存",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public void  initial() {
		ihf_telecontroller telecon=new ihf_telecontroller();
		Cursor cursor=telecon.Query(this,"id=" + telconid);
		String Swork;
		if(cursor.moveToFirst())
		{
			// The stored telconparam text keeps its quotes as '~', so they are turned back into
			// double quotes before JSON parsing.
			Swork = cursor.getString(cursor.getColumnIndex("telconparam")).replace("~","\"");
			JSONObject param= new JSONObject();
			// If parsing fails, param stays an empty object, so the getInt below throws, is
			// caught, and leaves id unchanged.
			try {
				param= new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				id=param.getInt("aircacuid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The database is closed whether or not a row was found.
		telecon.closeDb();
	}
	
	/**
	 * Builds a two-key payload from the tag and the air-conditioner id; for example, tag 6 with id
	 * 3 gives {"tag":6,"aircacuid":3}.
	 */
	public void telconinvalueget(int tag){
		telconinvalue=new JSONObject();
		try {
			telconinvalue.put("tag",tag);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			telconinvalue.put("aircacuid",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Alternates between power-on (tag 201) and power-off (tag 202) on each press, showing a toast
	 * and opening the naming window either way.
	 */
	class powerofflistner implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			int kind=0,id=telconid,ind=index;
			if(powerflag==0)
			{
				powerflag=1;
				Toast.makeText(Activity_sence_selecbutton_air.this, "开机", Toast.LENGTH_SHORT).show();
				telconinvalueget(201);
				WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
				menuWindow1.show();
			}
			else
			{
				powerflag=0;
				Toast.makeText(Activity_sence_selecbutton_air.this, "关机", Toast.LENGTH_SHORT).show();
				telconinvalueget(202);
				WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_air.this,kind, id,0, ind,flag,WorkId,telconinvalue);
				menuWindow1.show();
			}
		}

	}
}
