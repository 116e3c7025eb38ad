/*
 * Lets the user pick one command for a three-light remote and saves it as a step in a scene's
 * stored step list. onCreate reads the mode flag, the base controller id, the scene row index and
 * the step position from the intent extras, and gives each of the nine buttons a SuperListener. A
 * click highlights the chosen icons, sets state, onoffkind and aboutall, and calls editScene with
 * the id of the light it targets. editScene asks for a command name; on confirm it reads the scene
 * row, parses its step list, adds, inserts or replaces the step according to flag, and writes the
 * list back.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.JsonJiexi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selectivity_light3 extends Activity_Base{
	
	/*
	 * flag:0:添加，1:插入，2:编辑
	 * */
	private int  flag;
	/**
	 * Holds the stored step list after "~" has been turned back into quotes; it is reset to null
	 * on each confirm, so a missing row or a null column starts an empty list.
	 */
	private String Swork;
	/**
	 * index is the scene row id used in the "id=" where clause; WorkId is the step position passed
	 * to the insert and update helpers.
	 */
	private int index,WorkId;
	
    /**
     * state, onoffkind and aboutall are set by the click handler just before each editScene call;
     * telconid comes from the intent.
     */
    private int telconid,state,aboutall,onoffkind,telconctrkind;
    private String telcondexname;
    private ImageView Allon,Alloff;
    private ImageView Light1_on,Light1_off;
    private ImageView Light2_on,Light2_off;
    private ImageView Light3_on,Light3_off;
    /**
     * Id of the most recently clicked view.
     */
    int res;
    /**
     * Toggle state for the gradient buttons: true means the next press sends state 1. The on
     * button of the same group sets it false and the off button sets it true; the group buttons
     * never change l1 to l3, and the single-light buttons never change all.
     */
    private boolean all=true,l1=true,l2=true,l3=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_remote_3); 
        setActionBarTitle("灯光遥控器");
        Intent intent = getIntent();
		/*
		 * flag: 0:添加，1:插入，2:编辑
		 * */		
		flag=intent.getExtras().getInt("flag");			
		// Light 3 and the group buttons use telconid itself, light 2 uses telconid-1 and light 1
		// uses telconid-2; for example, 12 gives 10, 11 and 12.
		telconid=intent.getExtras().getInt("telconid");
		index=intent.getExtras().getInt("index");	
		WorkId=intent.getExtras().getInt("workid");
        // Only the on and off views are kept as fields because resetImages redraws them; the
        // gradient views are local, since no code changes their images.
        Allon=(ImageView)findViewById(R.id.all_on);
        Allon.setOnClickListener(new SuperListener());
        Alloff=(ImageView)findViewById(R.id.all_off);
        Alloff.setOnClickListener(new SuperListener());
        ImageView Allgrad=(ImageView)findViewById(R.id.all_grad);
        Allgrad.setOnClickListener(new SuperListener());
        
        Light1_on=(ImageView)findViewById(R.id.light1_on);
        Light1_on.setOnClickListener(new SuperListener());
        Light1_off=(ImageView)findViewById(R.id.light1_off);
        Light1_off.setOnClickListener(new SuperListener());
        ImageView Light1grad=(ImageView)findViewById(R.id.light1_grad);
        Light1grad.setOnClickListener(new SuperListener());
        
        Light2_on=(ImageView)findViewById(R.id.light2_on);
        Light2_on.setOnClickListener(new SuperListener());
        Light2_off=(ImageView)findViewById(R.id.light2_off);
        Light2_off.setOnClickListener(new SuperListener());
        ImageView Light2grad=(ImageView)findViewById(R.id.light2_grad);
        Light2grad.setOnClickListener(new SuperListener());
        
        Light3_on=(ImageView)findViewById(R.id.light3_on);
        Light3_on.setOnClickListener(new SuperListener());
        Light3_off=(ImageView)findViewById(R.id.light3_off);
        Light3_off.setOnClickListener(new SuperListener());
        ImageView Light3grad=(ImageView)findViewById(R.id.light3_grad);
        Light3grad.setOnClickListener(new SuperListener());
        
    }   

    /**
     * The arguments are copied to finals because the anonymous listener runs later, when the
     * positive button is pressed; nothing is read or written before then.
     */
    public void editScene(int ctrid,int ctrstate,int irfrq,int aboutall) {
    	
    	final int fctrid=ctrid;
    	final int fstate=ctrstate;
    	final int firfrq=irfrq;
    	final int faboutall=aboutall;
    	
        Dialog.create(this).input("", "输入指令名字")
         .setTitle("添加指令")
         .negativeButton()
         .positiveButton("确定", new Dialog.OnClickListener() {
             public boolean onClick(final Dialog dlg) {
                 final String name = dlg.getInput().getText().toString();
				
 				// Each put has its own try, so if one fails, only that key is missing and the
 				// command is still saved.
 				JSONObject jobject = new JSONObject();
 				try {
 					jobject.put("lightid", fctrid);//灯光编号
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				try {
 					jobject.put("state", fstate);//控制状态
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				try {
 					jobject.put("IRFRQ", firfrq);
 				} catch (JSONException e1) {
 					e1.printStackTrace();
 				}
 				try {
 					jobject.put("aboutall", faboutall);
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				
 				// Every command saved here gets kind 0 and an execution time of 0.5.
 				telconctrkind=0;	//指令动作类别
 				telcondexname=name;	//指令动作名称
 				double time=0.5;
 				Swork=null;
 				
    			// The same where clause is used for the read and the later update, so both touch
    			// the same scene row.
    			String StrWhere = "id="+index;				
 				ihf_scene scence1 = new ihf_scene();
 				Cursor cursor= scence1.Query(Activity_sence_selectivity_light3.this, StrWhere);
 				if (cursor.moveToFirst())
 				{
 					String tempswork=cursor.getString(cursor.getColumnIndex("sencework"));
 					if(tempswork!=null)
 						Swork=tempswork.replace("~", "\"");
 					cursor.close(); 
 				}
 				scence1.closeDb();
 				JSONArray senceworkarray=new JSONArray();
 				if(Swork!=null)
 				{
 					// If the stored text does not parse, the callback returns before the update,
 					// so the row stays as it was.
 					try {
 						senceworkarray = new JSONArray(Swork);
 					} catch (JSONException e) {
 						e.printStackTrace();
 						return true;
 					}
 				}

 				// telconid here is the per-light id passed in, not the base field; telconbtnid is
 				// always 0.
 				JSONObject jObj1=new JSONObject();
 				try {
 					jObj1.put("telconctrkind",telconctrkind );//指令动作类别
 					jObj1.put("telconid", fctrid);//控制器的ID号
 					jObj1.put("telconbtnid", 0);
 					jObj1.put("telconindexname",telcondexname);//指令动作名称
 					jObj1.put("telconindextime",time);//指令执行时间
 					jObj1.put("telconinvalue",jobject);//指令参数
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				
 				// flag 0 appends the command at the end; for flag 1 and flag 2, the array returned
 				// by the JsonJiexi helper for position WorkId replaces the local one.
 				if(flag==0)   //添加
 				{

 					senceworkarray.put(jObj1);								
 				}					
 				if(flag==1)    //插入
 				{
 					senceworkarray=JsonJiexi.InsertJSONArray(senceworkarray, WorkId, jObj1);				
 					
 				}
 				if(flag==2)   //编辑
 				{
 					senceworkarray=JsonJiexi.UpdateJSONArray(senceworkarray, WorkId, jObj1);
 					
 				}
 				
 				/*更新数据库*/
 				ContentValues value = new ContentValues();
 				// Quotes are stored as "~" in the sencework column, and the read path turns them
 				// back before parsing. Both replacements must stay paired or stored scenes will no
 				// longer parse. A typed "~" is first written as the JSON escape \u007e.
 				value.put("sencework", senceworkarray.toString().replace("~", "\\u007e").replace("\"", "~"));								
 				ihf_scene scence = new ihf_scene();
 				scence.Update(Activity_sence_selectivity_light3.this, value, StrWhere);
 				// Both this screen and the control list close only when the list's static instance
 				// is set; otherwise this activity stays open after the save.
 				if(Activity_sence_controllist.instance!=null) {
 					finish();
	 				Activity_sence_controllist.instance.finish();
 				}
                return true;
             }
         }).modal(false).show();
}
    /**
     * Called at the start of every click, so only the icons for the current choice end up
     * highlighted.
     */
    public void resetImages(){
    	Allon.setImageResource(R.drawable.all_on_unpressed);
    	Alloff.setImageResource(R.drawable.all_off_unpressed);
    	Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
    	Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
    	Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
    	Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
    	Light3_on.setImageResource(R.drawable.light_on_button_unpressed);
    	Light3_off.setImageResource(R.drawable.light_off_button_unpressed);
    }
    class SuperListener implements View.OnClickListener{


		@Override
		public void onClick(View v) {
			resetImages();
			// The ids compared below are distinct resources, so exactly one branch runs per click.
			res=v.getId();
			if(res==R.id.all_on){
				Allon.setImageResource(R.drawable.all_on_pressed);
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				state=1;
				onoffkind=0;
				aboutall=1;
				// The group on and off buttons send onoffkind 0 and aboutall 1 with the base id.
				editScene(telconid,state,onoffkind,aboutall);
				all=false;
			}
			if(res==R.id.all_off){
				Alloff.setImageResource(R.drawable.all_off_pressed);
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				state=0;
				onoffkind=0;
				aboutall=1;
				editScene(telconid,state,onoffkind,aboutall);
				all=true;
			}
			// all starts true, so the first press highlights the on icons and sends state 1 with
			// onoffkind 1, then flips all to false; the next press sends state 0.
			if(res==R.id.all_grad){
				if(all){
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					state=1;
				}
				else
				{
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					state=0;
				}
				onoffkind=1;
				aboutall=1;
				editScene(telconid,state,onoffkind,aboutall);
				all=!all;
			}
			if(res==R.id.light1_on){
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				state=1;
				onoffkind=0;
				aboutall=0;
				// The single-light buttons send aboutall 0; light 1 targets telconid-2.
				editScene(telconid-2,state,onoffkind,aboutall);
				l1=false;
			}
			if(res==R.id.light1_off){
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				state=0;
				onoffkind=0;
				aboutall=0;
				editScene(telconid-2,state,onoffkind,aboutall);
				l1=true;
			}
			// Works like the group gradient but uses l1; for example, after light1_on has set l1
			// false, this press sends state 0 and sets l1 back to true.
			if(res==R.id.light1_grad){
				if(l1){
					state=1;
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				}
				else{
					state=0;
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind=1;
				aboutall=0;
				editScene(telconid-2,state,onoffkind,aboutall);
				l1=!l1;
			}
			
			if(res==R.id.light2_on){
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				state=1;
				onoffkind=0;
				aboutall=0;
				// Light 2 targets telconid-1.
				editScene(telconid-1,state,onoffkind,aboutall);
				l2=false;
			}
			if(res==R.id.light2_off){
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				state=0;
				onoffkind=0;
				aboutall=0;
				editScene(telconid-1,state,onoffkind,aboutall);
				l2=true;
			}
			if(res==R.id.light2_grad){
				if(l2){
					state=1;
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				}
				else{
					state=0;
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind=1;
				aboutall=0;
				editScene(telconid-1,state,onoffkind,aboutall);
				l2=!l2;
			}
			
			if(res==R.id.light3_on){
				Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				state=1;
				onoffkind=0;
				aboutall=0;
				// Light 3 targets the base telconid, the same id the group buttons use, and only
				// aboutall 0 tells them apart.
				editScene(telconid,state,onoffkind,aboutall);
				l3=false;
			}
			if(res==R.id.light3_off){
				Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				state=0;
				onoffkind=0;
				aboutall=0;
				editScene(telconid,state,onoffkind,aboutall);
				l3=true;
			}
			if(res==R.id.light3_grad){
				if(l3){
					state=1;
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				}
				else{
					state=0;
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind=1;
				aboutall=0;
				editScene(telconid,state,onoffkind,aboutall);
				l3=!l3;
			}
			
		};
    }
}
