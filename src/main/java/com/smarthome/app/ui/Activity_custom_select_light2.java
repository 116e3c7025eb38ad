/*
 * Lets the user build one command for a two-light remote from nine buttons: all, light 1 and light
 * 2, each with on, off and gradual. Each press highlights its images, picks a state, a kind and a
 * scope, and opens a naming dialog through editScene. On confirm, editScene packs those values and
 * the typed name into a JSON command. It hands the command, with the intent's flag, index, Bntid
 * and workid, to RemotecustomdataModel.updatedata. The booleans all, l1 and l2 remember which way
 * each gradual button switches next.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemotecustomdataModel;
import com.smarthome.app.tools.Dialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Macro editor for a two-light remote. Every button press asks for a name and stores one light
 * command in the custom button's "telconcellsencework" list.
 */
public class Activity_custom_select_light2 extends Activity_Base{

	private ImageView Allon,Alloff;
	private ImageView Light1_on,Light1_off;
	private ImageView Light2_on,Light2_off;
	/**
	 * Id of the clicked view, overwritten on every click.
	 */
	int res;
	/**
	 * Gradual direction for all lights: true means the next gradual press turns them on. An all-on
	 * press sets it false, an all-off press sets it true, and each gradual press inverts it.
	 */
	private boolean all = true;
	/**
	 * Same direction rule for light 1; l2 below does the same for light 2.
	 */
	private boolean l1=true;   
	private boolean l2=true; 
	
	private int flag;
	private int telconid;    // 设备ID
	private int index;       // 场景ID
	
	private int telconctrkind;        // 设备控制类型
	private String telcondexname;     // 添加指令名字
	private int WorkId;		          // 修改JSONObj
	private int Bntid;
  	private int aboutall;         // 1全部 0局部
 	private int onoffkind;        // 1渐变 0普通
 	private int state;            // 1开  0 关
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_2);
		setActionBarTitle("灯光遥控器");
		Intent it = getIntent();	
		// Bundle.getInt gives 0 for any missing key, so an absent extra becomes 0 without error.
		flag = it.getExtras().getInt("flag");
		telconid = it.getExtras().getInt("telconid");
		index  = it.getExtras().getInt("index");
		WorkId = it.getExtras().getInt("workid");	
		Bntid = it.getExtras().getInt("Bntid");
		
		Allon =(ImageView)this.findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener()); 
		
		Alloff=(ImageView)this.findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener()); 
		
		this.findViewById(R.id.all_grad).setOnClickListener(new SuperListener());
		
		Light1_on=(ImageView)this.findViewById(R.id.light1_on);
		Light1_on.setOnClickListener(new SuperListener()); 
		
		Light1_off=(ImageView)this.findViewById(R.id.light1_off);
		Light1_off.setOnClickListener(new SuperListener()); 
		
		this.findViewById(R.id.light1_grad).setOnClickListener(new SuperListener()); 
		
		Light2_on=(ImageView)this.findViewById(R.id.light2_on);
		Light2_on.setOnClickListener(new SuperListener()); 
		
		Light2_off=(ImageView)this.findViewById(R.id.light2_off);
		Light2_off.setOnClickListener(new SuperListener()); 
		
		this.findViewById(R.id.light2_grad).setOnClickListener(new SuperListener());	
	}
	
	class SuperListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Clears every highlight first so only the buttons of this press show as pressed.
			resetImages();
		    res = v.getId();
		   
		    //所有灯开
		    if(res == R.id.all_on){
				Allon.setImageResource(R.drawable.all_on_pressed);
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				
				// These fields only stage values for editScene; the dialog keeps the arguments
				// passed, not the fields, so a later click cannot change a pending command.
				state = 1;
				onoffkind = 0;           // 普通
				aboutall = 1;           // 总控
				editScene(telconid,state,onoffkind,aboutall);
				all = false;
			}
		    
		    //所有灯关
			if(res == R.id.all_off){
				Alloff.setImageResource(R.drawable.all_off_pressed);
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				
				state = 0;
				onoffkind = 0;           // 普通
				aboutall = 1;           // 总控
				editScene(telconid,state,onoffkind,aboutall);
				all = true;
			}
			
			//所有灯渐变
			if(res == R.id.all_grad){
				// Trace from the start, where all is true: the first gradual press sends state 1
				// and flips all to false, so a second press sends state 0.
				if(all){
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					state =1;
				}else{
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					state = 0;
				}
				onoffkind = 1;       //渐变
				aboutall = 1;       //总控
				editScene(telconid,state,onoffkind,aboutall);
				all = !all;
			}
			
			//灯1开
			if(res == R.id.light1_on){
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				
				state = 1;
				onoffkind = 0;           // 普通
				aboutall = 0;           //局部
				// Light 1 is addressed as telconid-1, while light 2 and the all buttons use
				// telconid itself; for example, telconid 6 gives 5 for light 1 and 6 for light 2.
				editScene(telconid-1,state,onoffkind,aboutall);
				l1 =false;
			}
			
			//灯1关
			if(res == R.id.light1_off){
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				
				state = 0;
				onoffkind = 0;           // 普通
				aboutall = 0;           //局部
				editScene(telconid-1,state,onoffkind,aboutall);
				l1 =true;
			}
			//灯1渐变
			if(res ==R.id.light1_grad){
				if(l1){
					state = 1;
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind = 1;       //渐变
				aboutall = 0;       //局部
				editScene(telconid-1,state,onoffkind,aboutall);			
				l1 = !l1;			
			}
			
			//灯2开
			if(res == R.id.light2_on){
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;           // 普通
				aboutall = 0;           //局部
				editScene(telconid,state,onoffkind,aboutall);
				l2 = false;
			}
			//灯2关
			if(res == R.id.light2_off){
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				
				state = 0;
				onoffkind = 0;           // 普通
				aboutall = 0;           //局部
				editScene(telconid,state,onoffkind,aboutall);
				l2 = true;
			}
			//灯2渐变
			if(res ==R.id.light2_grad){
				if(l2){
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					state = 1;
				}else{
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					state = 0;
				}
				onoffkind = 1;       //渐变
				aboutall = 0;       //局部
				editScene(telconid,state,onoffkind,aboutall);			
				l2 = !l2;
			}
		}
	}
	
  	/**
  	 * 创建指令
  	 */
	public void editScene(final int telconid,final int state,final int onoffkind,final int aboutall){
  		// The parameters shadow the fields of the same names, so both lightid and the command's
  		// telconid get the passed id, which is telconid-1 for light 1.
  		Dialog.create(this)
  		.input("", "输入指令名字")
  		.setTitle("添加指令")
  	    .negativeButton()
  		.positiveButton("确定",new Dialog.OnClickListener() {
  		@Override
  		public boolean onClick(Dialog dlg) {
  			String infraredname = dlg.getInput().getText().toString();
  			
  			/* 设备参数 */
  			JSONObject telconinvalue = new JSONObject();
  			try {
  				telconinvalue.put("lightid", telconid);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			try {
  				telconinvalue.put("state",state);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			try {
  				telconinvalue.put("IRFRQ", onoffkind);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			try {
  				telconinvalue.put("aboutall",aboutall);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  			
  			/* 添加遥控器 */	
  			telconctrkind = 0;
  			telcondexname = infraredname;
  			// Fixed interval of 0.5 stored with every light command.
  			double telconindextime = 0.5;
  			JSONObject myJsonObject = new JSONObject();
  			
  			try {
  				myJsonObject.put("telconctrkind", telconctrkind);
  				myJsonObject.put("telconid", telconid);
  				// Button id is always 0 for light commands; the target light travels in
  				// telconinvalue instead.
  				myJsonObject.put("telconbtnid", 0);
  				myJsonObject.put("telconindexname", telcondexname);
  				myJsonObject.put("telconindextime", telconindextime);
  				myJsonObject.put("telconinvalue", telconinvalue);
  			} catch (JSONException e) { 
  				e.printStackTrace();
  			}
  			
  			// flag 0 appends, 1 inserts at WorkId, 2 replaces the command at WorkId.
  			RemotecustomdataModel.updatedata(Activity_custom_select_light2.this, myJsonObject, flag, index, Bntid, WorkId);
  			// Both this editor and the scene control list close only when that list activity
  			// exists; otherwise this screen stays open after saving.
  			if(Activity_sence_controllist.instance!=null){
  				Activity_custom_select_light2.this.finish();
  				Activity_sence_controllist.instance.finish();
  			}
  			return true;
  		}
  		}).modal(false)
  		.show();		
  	}
	    
	    
	/**
	 * Restores all six on and off images to unpressed; the gradual buttons have no image fields
	 * and are never changed.
	 */
	public void resetImages(){
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
	}
}
