/*
 * Builds an air-conditioner command editor: each control (mode, fan speed, swing, temperature
 * dial, power) turns the user's pick into a numeric tag. That tag is wrapped in a JSON payload and
 * passed to a new CustomWorkInputWindow2 together with ids taken from the launching intent.
 * onCreate first reads the extras and runs initial(), which loads aircacuid from the
 * telecontroller row. It then wires the controls. Each command path calls telconinvalueget(code)
 * and then builds and shows a window, so telconinvalue is the only state shared between the
 * listeners. Tag ranges are 1–4 for fan speed, 5–8 for mode, 9–11 for swing, 100 plus degrees for
 * temperature, and 201/202 for power.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.ButtonsGroupDialog;
import com.smarthome.app.tools.CustomWorkInputWindow2;
import com.smarthome.app.tools.Dashboard;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_custom_selecbutton_air extends Activity_Base {
	/**
	 * telconid, index, flag, WorkId and Bntid come from the intent extras and are passed unchanged
	 * into every CustomWorkInputWindow2 this screen builds.
	 */
	private int telconid;
	private int index;
	private int flag;
	private int WorkId;
	private int Bntid;
	private ImageView wind;
	private ImageView windmove;
	private ImageView model;
	private TextView getwendu;
	private TextView setwendu;
	private ImageView powerbutton;
	/**
	 * Filled by initial() from the row's telconparam JSON and stays 0 until then; it is copied
	 * into every payload.
	 */
	private int aircacuid;
	private int devid;
	private int controllkind;
	/**
	 * Local power state only: 0 means the next power tap sends 201, and 1 means it sends 202.
	 */
	private int powerflag=0;
	/**
	 * Replaced with a new object by telconinvalueget before each window is built, so the field
	 * always holds the most recent command.
	 */
	private JSONObject telconinvalue=new JSONObject();
	/**
	 * Recreated on every tap of the mode, fan or swing button; only the latest dialog is
	 * referenced here.
	 */
	ButtonsGroupDialog bgDialog =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_air);
		setActionBarTitle("编辑空调遥控器");
		initActionBar();
		Intent intent=getIntent();
		// Bundle.getInt returns 0 for an absent key, so a missing extra becomes 0 rather than
		// failing; getExtras() itself must be non-null.
		flag=intent.getExtras().getInt("flag");
		telconid=intent.getExtras().getInt("telconid");
		index=intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		Bntid=intent.getExtras().getInt("Bntid");
		// initial() has to run before any listener can fire, because it loads aircacuid, which
		// telconinvalueget copies into every payload.
		initial();
		// Looked up here so the dashboard listener below can rewrite the set-temperature label.
		setwendu = (TextView) findViewById(R.id.air_remote_sheding);
		model = (ImageView) findViewById(R.id.button2);    
		// The mode button offers four options mapped to tags: dehumidify 8, cool 6, heat 5,
		// ventilate 7.
		model.setOnClickListener(new OnClickListener() {
    @Override
			public void onClick(View arg0) {
                  bgDialog= ButtonsGroupDialog.create(Activity_custom_selecbutton_air.this);
                  bgDialog.setTitle("选择您想要的操作");
                  bgDialog.addButton("除湿", new OnClickListener() {							
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			// The payload must be rebuilt before the constructor runs, because the
				 			// window receives whatever telconinvalue holds at that moment.
				 			telconinvalueget(8);
				 			// Type and the button id are both 0 for every air command; the actual
				 			// command travels in the payload's tag.
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
						}
			 });
                  bgDialog.addButton("制冷", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(6);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                  bgDialog.addButton("制热", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(5);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                  bgDialog.addButton("通风", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(7);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                  bgDialog.show();
			}
		});
		 // The fan-speed button maps auto to 1, high to 2, medium to 3 and low to 4.
		 wind = (ImageView) findViewById(R.id.button1);  
		 wind.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View arg0) {
                 bgDialog= ButtonsGroupDialog.create(Activity_custom_selecbutton_air.this);
                 bgDialog.setTitle("选择您想要的操作");
                 bgDialog.addButton("自动", new OnClickListener() {					
					@Override
					public void onClick(View v) {
						int Type = 0;
			 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
			 			int Index = Activity_custom_selecbutton_air.this.index;
			 			telconinvalueget(1);
			 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
			 					Activity_custom_selecbutton_air.this, Type, telconid,
			 					0, Index,flag,WorkId,telconinvalue,Bntid);
			 			menuWindow1.show();
						
					}
				});
                 bgDialog.addButton("风速高", new OnClickListener() {						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(2);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                 bgDialog.addButton("风速中", new OnClickListener() {						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(3);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                 bgDialog.addButton("风速低", new OnClickListener() {
					
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(4);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                 bgDialog.show();
			}
		});
		 // The swing button reuses the label 自动 but maps it to 9, not 1, followed by direction one
		 // 10 and direction two 11, so the tag depends on which dialog the option came from.
		 windmove = (ImageView) findViewById(R.id.button3);  
		 windmove.setOnClickListener(new OnClickListener() {
                   @Override
			public void onClick(View arg0) {
                    bgDialog= ButtonsGroupDialog.create(Activity_custom_selecbutton_air.this);
                    bgDialog.setTitle("选择您想要的操作");
                    bgDialog.addButton("自动", new OnClickListener() {						
						@Override
						public void onClick(View v) {
							int Type = 0;
				 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
				 			int Index = Activity_custom_selecbutton_air.this.index;
				 			telconinvalueget(9);
				 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
				 					Activity_custom_selecbutton_air.this, Type, telconid,
				 					0, Index,flag,WorkId,telconinvalue,Bntid);
				 			menuWindow1.show();
							
						}
					});
                    bgDialog.addButton("风向一", new OnClickListener() {							
							@Override
							public void onClick(View v) {
								int Type = 0;
					 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
					 			int Index = Activity_custom_selecbutton_air.this.index;
					 			telconinvalueget(10);
					 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
					 					Activity_custom_selecbutton_air.this, Type, telconid,
					 					0, Index,flag,WorkId,telconinvalue,Bntid);
					 			menuWindow1.show();
								
							}
						});
                    bgDialog.addButton("风向二", new OnClickListener() {							
								@Override
								public void onClick(View v) {
									int Type = 0;
						 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
						 			int Index = Activity_custom_selecbutton_air.this.index;
						 			telconinvalueget(11);
						 			CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
						 					Activity_custom_selecbutton_air.this, Type, telconid,
						 					0, Index,flag,WorkId,telconinvalue,Bntid);
						 			menuWindow1.show();
									
								}
							});
                    bgDialog.show();
			}
		 });

		 // The dial is limited to 16–29 °C, which keeps temperature tags within 116–129 when they
		 // are built below.
		 dashboard = (Dashboard) findViewById(R.id.dashboard);
		 dashboard.setValueRange(16, 29);
		 dashboard.setValue(18.5f);
		 dashboard.setOnValueChangeListener(new Dashboard.OnValueChangeListener() {
	            @Override
	            public void onValueChange(float value) {
	            	
	            	// Every value change the dashboard reports opens its own window.
	            	int Type = 0;
		 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
		 			int Index = Activity_custom_selecbutton_air.this.index;
	                Log.d("TAG", "DASHBOARD: " + value);
	                Toast.makeText(Activity_custom_selecbutton_air.this, "设定温度"+value, Toast.LENGTH_SHORT).show();
	                // The cast truncates, so 24.7 shows as "24.00°C" and produces tag 124.
	                setwendu.setText("设定   " + (int)value + ".00°C");
	                // temperature commands are sent as 100 + degrees
	                telconinvalueget((int)value+100);
	 			 	CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
		 					Activity_custom_selecbutton_air.this, Type, telconid,
		 					0, Index,flag,WorkId,telconinvalue,Bntid);
		 			menuWindow1.show();
	            }
	        });
		 // Power uses a single button whose listener alternates between on and off.
		 powerbutton=(ImageView) findViewById(R.id.air_remote_dianyuan);
		 powerbutton.setOnClickListener(new  powerofflistner());
	}
	       Dashboard dashboard = null;
	       void initActionBar(){
				addActionBarMenu("保存", new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
			}


		/**
		 * Must run after telconid has been read from the intent, since it selects the row by that
		 * id.
		 */
		public void initial(){
			ihf_telecontroller telecon=new ihf_telecontroller();
			// Only the first matching row is read. If there is no row, or telconparam does not
			// parse or lacks that key, aircacuid keeps its previous value (0 on the first call) and
			// every payload carries it.
			Cursor ct=telecon.Query(this, "id="+telconid);
			if(ct.moveToFirst()){
				String Swork=ct.getString(ct.getColumnIndex("telconparam"));
				// telconparam stores double quotes as '~', so they are restored before parsing.
				Swork=Swork.replace("~", "\"");
				System.out.println("Swork"+Swork);
				// Starting from an empty object rather than null lets the getInt below fail with a
				// caught JSONException instead of a NullPointerException when parsing fails.
				JSONObject json=new JSONObject();
				try {
					json=new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					aircacuid=json.getInt("aircacuid");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				System.out.println("idd"+aircacuid);
			}
			telecon.closeDb();
		}

		// Builds the command payload: the button code and the air conditioner id
		public void telconinvalueget(int i){

			// A fresh object is created each time, so a window that was already built keeps the
			// payload it was given and is not changed by later taps. For 24 degrees the payload is
			// {"tag":124,"aircacuid":aircacuid}.
			telconinvalue=new JSONObject();
			try {
				telconinvalue.put("tag", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				telconinvalue.put("aircacuid", aircacuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		


    /**
     * Toggles powerflag on each tap: first tap shows 开机 and sends 201, second shows 关机 and sends
     * 202, then repeats; the starting state is always off, whatever the device is doing.
     */
    class powerofflistner implements OnClickListener{
		@Override
		public void onClick(View v) {
			int Type = 0;
 			int telconid = Activity_custom_selecbutton_air.this.telconid;		
 			int Index = Activity_custom_selecbutton_air.this.index;
			if(powerflag==0){
				powerflag=1;
				Toast.makeText(Activity_custom_selecbutton_air.this, "开机", Toast.LENGTH_SHORT).show();
				telconinvalueget(201);
				CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
						Activity_custom_selecbutton_air.this, Type, telconid,
					    0, Index,flag,WorkId,telconinvalue,Bntid);
		        menuWindow1.show();	
			}else{
				powerflag=0;
				Toast.makeText(Activity_custom_selecbutton_air.this, "关机", Toast.LENGTH_SHORT).show();
				telconinvalueget(202);
				CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
						Activity_custom_selecbutton_air.this, Type, telconid,
					    0, Index,flag,WorkId,telconinvalue,Bntid);
		        menuWindow1.show();	
			}
		}
 }
  
}
