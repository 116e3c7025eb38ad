/*
 * Maps each key of a single-light remote to three numbers: state (on or off), onoffkind (0 for the
 * on and off keys, 1 for the toggle keys) and aboutall (1 for the all keys, 0 for the light-1
 * keys). editScene then asks for a name and nests these numbers in a step object, which
 * RemotecustomdataModel.updatedata saves. The all and l1 flags hold which way each toggle key goes
 * next, and key images are reset before each press lights the chosen ones.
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
 * Single-light remote used to add a step to a custom button's macro. Each press asks for a step
 * name, then writes the step into that button's telconcellsencework.
 */
public class Activity_custom_select_light1 extends Activity_Base{
	 /**
	  * true means the next press of that toggle key sends state 1 and lights the on images; each
	  * toggle press flips it.
	  */
	 private boolean  all =true;//打开
	 private boolean  l1  =true;//打开
	 /**
	  * View id of the most recent press, compared against each key id in turn.
	  */
	 int res;
	 private int state;
	 private int onoffkind;
	 private int aboutall;
	 private ImageView Allon;
	 private ImageView Alloff;
	 private ImageView Light1_on;
	 private ImageView Light1_off;
	 private int telconid;
	 private int index;
	 private int flag;
	 private int WorkId;
	 private int Bntid;
	 private int telconctrkind;
     private String telcondexname;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);     
	        
	        
	        setContentView(R.layout.light_remote_1);
	        setActionBarTitle("灯光遥控器");
	        Intent intent=getIntent();
	        flag=intent.getExtras().getInt("flag");
			telconid=intent.getExtras().getInt("telconid");
			index=intent.getExtras().getInt("index");
			WorkId=intent.getExtras().getInt("workid");
			Bntid=intent.getExtras().getInt("Bntid");
			
	       
	        Allon = (ImageView)findViewById(R.id.all_on);
	        Allon.setOnClickListener(new SuperListener());
	        
	        Alloff = (ImageView)findViewById(R.id.all_off);
	        Alloff.setOnClickListener(new SuperListener());
	        
	        
	        // Kept local because its image is never changed.
	        ImageView Allgrad = (ImageView)findViewById(R.id.all_grad);
	        Allgrad.setOnClickListener(new SuperListener());
	        
	       
	        Light1_on  = (ImageView)findViewById(R.id.light1_on);
	        Light1_on.setOnClickListener(new SuperListener());
	        
	        Light1_off = (ImageView)findViewById(R.id.light1_off);
	        Light1_off.setOnClickListener(new SuperListener());
	        
	        ImageView Light1grad = (ImageView)findViewById(R.id.light1_grad);
	        Light1grad.setOnClickListener(new SuperListener());
	 }
	//编辑灯光1
	public void editScene(int telconid,int state,int ifrequency,int aboutall)
    {
     	Dialog.create(this)
		.input("", "输入指令名字")
		.setTitle("添加指令")
		.negativeButton()
		.positiveButton("确定", new Dialog.OnClickListener() {

			@Override
			public boolean onClick(Dialog dialog) {
				String telconknx =dialog.getInput().getText().toString();
				JSONObject param=new JSONObject();
				// Each put has its own try, so one failing key does not stop the others from being
				// added.
				try {
					param.put("lightid", telconid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("state", state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("IRFRQ",ifrequency);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("aboutall", aboutall);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Both are stored in fields as well, but only the values put into params below are
			// saved.
			telconctrkind=0;
			telcondexname=telconknx;
			// Every light step gets the same fixed 0.5 telconindextime.
			double time=0.5;
			
    	    JSONObject params = new JSONObject();
			try {
				params.put("telconctrkind", telconctrkind);
				params.put("telconid", telconid);
				params.put("telconbtnid", 0);
				params.put("telconindexname", telcondexname);//指令名字
				
		    	params.put("telconindextime", time);
				// The light values are nested as an object; e.g. the all-on key gives
				// {"lightid":telconid,"state":1,"IRFRQ":0,"aboutall":1}.
				params.put("telconinvalue", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    // flag 0 appends, 1 inserts at WorkId, and 2 replaces the entry at WorkId.
		    RemotecustomdataModel.updatedata(Activity_custom_select_light1.this, params, flag, index, Bntid, WorkId);
	    	// Both screens close only while the control list instance exists; otherwise this
	    	// remote stays open after saving.
	    	if (Activity_sence_controllist.instance != null)
			{
	    		Activity_custom_select_light1.this.finish();
				Activity_sence_controllist.instance.finish();
			}

				return true;
			}
		}).modal(false).show();

     
    }
	//所有按钮变暗
	public void resetImages(){
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
	}
	//监听按钮
	class SuperListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			 // Runs first so that only the images of the key just pressed end up lit.
			 resetImages();
             res=v.getId();
             // The checks are separate ifs, but the ids are distinct, so at most one branch runs
             // per press.
             if(res==R.id.all_on)
             {
            	Allon.setImageResource(R.drawable.all_on_pressed);
                Light1_on.setImageResource(R.drawable.light_on_button_pressed);
                state=1;
                onoffkind=0;
                aboutall=1;
            	editScene(telconid,state,onoffkind,aboutall);
                all= false; 
             }
             
             if(res==R.id.all_off)
             {
            	 Alloff.setImageResource(R.drawable.all_off_pressed);
                 Light1_off.setImageResource(R.drawable.light_off_button_pressed);
                 state=0;
                 onoffkind=0;
                 aboutall=1;
            	 editScene(telconid,state,onoffkind,aboutall);
                 all= true;
             }
             
             if(res==R.id.all_grad)
             {
            	 // all starts true, so the first all toggle sends state 1 with IRFRQ 1 and sets
            	 // all to false; the next one sends state 0.
            	 if(all)
            	 {
            		 Allon.setImageResource(R.drawable.all_on_pressed);
                     Light1_on.setImageResource(R.drawable.light_on_button_pressed);
                     state=1;
            	 } 
            	 else {
            		 Alloff.setImageResource(R.drawable.all_off_pressed);
                     Light1_off.setImageResource(R.drawable.light_off_button_pressed);
                     state=0;
				}
            	 onoffkind=1;
            	 aboutall=1;
            	 editScene(telconid,state,onoffkind,aboutall);
                 all= !all;  
             }
             
           
             if(res==R.id.light1_on)
             {
            	 Light1_on.setImageResource(R.drawable.light_on_button_pressed);
            	 state=1;
            	 onoffkind=0;
            	 aboutall=0;
            	 editScene(telconid,state,onoffkind,aboutall);
                 l1=false;
             }
             if(res==R.id.light1_off)
             {
            	 Light1_off.setImageResource(R.drawable.light_off_button_pressed);
            	 state=0;
            	 onoffkind=0;
            	 aboutall=0;
            	 editScene(telconid,state,onoffkind,aboutall);
                 l1= true;    
             }
             if(res==R.id.light1_grad)
             {
            	 // Same as the all toggle, but with aboutall 0 and tracked by l1, which only the
            	 // light-1 keys change.
            	 if(l1)
            	 {
            		 state=1;
            		 Light1_on.setImageResource(R.drawable.light_on_button_pressed);
            	 }
                 else 
                 {
                	 state=0;
                	 Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}	 
            	 onoffkind=1;
            	 aboutall=0;
            	 editScene(telconid,state,onoffkind,aboutall);
                 l1 = !l1;
                   
             }
		}

	}
}
