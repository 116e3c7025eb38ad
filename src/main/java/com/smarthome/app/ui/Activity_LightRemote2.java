/*
 * Controls a two-light switch that is tied to a remote-controller row, and keeps its on/off
 * buttons and stored state in step with the device. On create it reads the controller index from
 * the intent, finds the matching device id by comparing the MAC stored in the controller's JSON
 * parameters against the device table, then queries the current state over HTTP (getSwitchonline)
 * and over a UDP broadcast (switchupdate). Button presses redraw images, store each light's state
 * in controller rows index-1 (light 1) and index (light 2) through Updatezhuangtai, and send the
 * command through zongheSet. zongheSet tries HTTP first and falls back to UDP after 200 ms.
 * Handlers and delayed runnables all run on the main thread and share the flags shebeiflag and
 * httptoudp. Replies from either path redraw the buttons from a mask in which bit 0 is light 1 and
 * bit 1 is light 2.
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

public class Activity_LightRemote2 extends Activity_Base {
	
	private ImageView Zttianjia ;
	private ImageView Allon;
	private ImageView Alloff;
	private ImageView Light1_on;
	private ImageView Light1_off;
	private ImageView Light2_on;
	private ImageView Light2_off;
	/**
	 * Id of the last clicked view, written by SuperListener before it picks a branch.
	 */
	int res;
	VibrateHelper vibrator;
	/**
	 * Controller row id from the intent extra; light 1's state lives in row index-1 and light 2's
	 * in row index.
	 */
	private int index = 0;
	/**
	 * Device table id found by devidinitial; 0 means no device matched, and switchcontrol and
	 * switchupdate then show a toast instead of sending.
	 */
	private int devid = 0;
	private Handler handler1 = null;
	/**
	 * Cleared before each HTTP set and set to 1 by the HTTP success handler; the 200 ms runnable
	 * in zongheSet sends over UDP only while it is still 0.
	 */
	private int httptoudp = 0;
	/**
	 * Becomes 1 once a reply arrives by UDP or HTTP, and is cleared by the refresh item; while it
	 * is 0, onResume and zongheSet show the offline toast.
	 */
	private int shebeiflag = 0;
	/**
	 * Local view of the switch state; all three start true and are changed by clicks and by device
	 * replies.
	 */
	private boolean all = true;	
	private boolean l1 = true;
	private boolean l2 = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.light_remote_2);    
        vibrator = new VibrateHelper(this);
        Intent intent = getIntent();
        // getExtras() is null when the intent has no extras, and calling getInt on it then throws
        // NullPointerException, so callers must always pass "index".
        index  = intent.getExtras().getInt("index");
        // Must run before any send, because switchcontrol and switchupdate refuse to send while
        // devid is 0.
        devidinitial();
        setActionBarTitle(telconnameget());
        
        initActionBarMenu();
        
        Allon = (ImageView)findViewById(R.id.all_on);
        Allon.setOnClickListener(new SuperListener());
        
        Alloff = (ImageView)findViewById(R.id.all_off);
        Alloff.setOnClickListener(new SuperListener());
        
        ImageView all_grad;
                
        all_grad = (ImageView)findViewById(R.id.all_grad);
        all_grad.setOnClickListener(new SuperListener());
        
        Light1_on = (ImageView)findViewById(R.id.light1_on);
        Light1_on.setOnClickListener(new SuperListener());
        
        Light1_off = (ImageView)findViewById(R.id.light1_off);
        Light1_off.setOnClickListener(new SuperListener());
        
        ImageView light1_grad;        
        light1_grad = (ImageView)findViewById(R.id.light1_grad);
        light1_grad.setOnClickListener(new SuperListener());
        
        Light2_on = (ImageView)findViewById(R.id.light2_on);
        Light2_on.setOnClickListener(new SuperListener());
        Light2_off = (ImageView)findViewById(R.id.light2_off);
        Light2_off.setOnClickListener(new SuperListener());
        ImageView light2_grad;
        light2_grad = (ImageView)findViewById(R.id.light2_grad);
        light2_grad.setOnClickListener(new SuperListener());
        
        Zttianjia = (ImageView)findViewById(R.id.light_tianjia_zt);
        Zttianjia.setOnClickListener(new ZttianjiaListener());
        
        // Created on the main thread, so UDP replies are handled there and may touch views; a
        // successful receive marks the device online and parses the reply.
        handler1 = new Handler(){
           	@Override
           	public void handleMessage(Message msg) {
                   super.handleMessage(msg); 
                   if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
                       	shebeiflag = 1;
                        String recvData = (String) msg.obj;
                        Updatedevonlinerecv(recvData);                        
                   }              	        
           }
        };
        // The handler is registered before receiving starts and before zongheupdate sends the
        // state query, so replies to that query have somewhere to go.
        UdpDataSource.registerHandler(handler1); 
        UdpDataSource.startRecvProcess();
        zongheupdate();
        
    }                

    /**
     * Sets all six per-light and all-on/all-off images to unpressed; the three grad buttons keep
     * their images.
     */
    public void resetImages(){    	
    	Allon.setImageResource(R.drawable.all_on_unpressed);        
        Alloff.setImageResource(R.drawable.all_off_unpressed);
        
        Light1_on.setImageResource(R.drawable.light_on_button_unpressed);        
        Light1_off.setImageResource(R.drawable.light_off_button_unpressed); 
        
        Light2_on.setImageResource(R.drawable.light_on_button_unpressed);        
        Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
        
    }

    /**
     * Clears only the two all buttons, leaving each light's on/off images as they are, for clicks
     * that change a single light.
     */
    public void resetImagesTop(){    	
    	Allon.setImageResource(R.drawable.all_on_unpressed);        
        Alloff.setImageResource(R.drawable.all_off_unpressed);
    }
    
    /**
     * The refresh item clears shebeiflag before querying again, so the device counts as offline
     * until a new reply arrives.
     */
    void initActionBarMenu() {
        addActionBarMenu("\u5237\u65b0", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	vibrator.vibrate();
            	shebeiflag = 0;            	
                Toast.makeText(Activity_LightRemote2.this, "\u5237\u65b0", Toast.LENGTH_SHORT).show();
                zongheupdate();
            }
        });
    }
     
    @Override
    protected void onResume() {
        super.onResume();                
        UdpDataSource.registerHandler(handler1); // onPause cleared it
        // Checked 1.5 s after resuming; by then a reply from the earlier query or refresh should
        // have set shebeiflag.
        Runnable work=new Runnable() {  
               @Override  
               public void run() { 
            	   if(shebeiflag == 0){
            		   Toast.makeText(Activity_LightRemote2.this, "\u5f00\u5173\u8bbe\u5907\u5904\u4e8e\u79bb\u7ebf", Toast.LENGTH_SHORT).show();        
           		   }             	   
            } };  
        Handler handler=new Handler();  
        handler.postDelayed(work,1500);// offline warning if no device reply within 1.5 s
    }
     
    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding both handlers stops replies that arrive while paused from reaching this
        // activity; onResume rebinds only the UDP one, and the HTTP handler is bound again by the
        // next getSwitchonline or setSwitchonline.
        HttpModel.bindHandler(null);
        UdpDataSource.registerHandler(null);
    }
 
    
    /**
     * The action bar home button closes the screen; any other item is left unhandled by returning
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
 
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }
    
    /**
     * Read-modify-write of the controller row's telconparam JSON: '~' is turned back into '"', the
     * text is parsed, "lightgradflag" is set and the result is re-encoded. If there is no row, the
     * column is null or the JSON does not parse, it returns without writing. For example, a stored
     * {~a~:1} is parsed as {"a":1}.
     */
    public void Updateflag(int Id,int gradflag){
    	ihf_telecontroller telecon = new ihf_telecontroller();
    	String cond = "id="+Id;
    	String Swork = null;
    	Cursor cursor = telecon.Query(Activity_LightRemote2.this, cond);
    	if (cursor.moveToFirst()) {
    		String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
    		if(temp != null){
    			System.out.println("temp:"+temp);
    			// params are stored with '~' in place of '"'
    			Swork = temp.replace("~", "\"");
    		}
    		cursor.close();
    	} 
    	telecon.closeDb();	
    	JSONObject params = null;
    	if (Swork == null)
    		return;
    	try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
    	// A failing put is only logged, and the unchanged JSON is still written back below.
    	try {
			params.put("lightgradflag",gradflag);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		ContentValues value = new ContentValues();
		// Every '"' is stored as '~' again, so the next reader's replace gives back valid JSON.
		value.put("telconparam",params.toString().replace("\"", "~"));
		telecon.Update(Activity_LightRemote2.this,value,cond);       	
    }
    
    
    /**
     * Same read-modify-write as Updateflag, but sets "lightstate" to 1 for on or 0 for off.
     * Callers pass index-1 for light 1 and index for light 2.
     */
    public void Updatezhuangtai(int Id,int state){
    	ihf_telecontroller telecon = new ihf_telecontroller();
    	String cond = "id="+Id;
    	String Swork = null;
    	Cursor cursor = telecon.Query(Activity_LightRemote2.this, cond);
    	if (cursor.moveToFirst()) {
    		String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
    		if(temp != null){
    			Swork = temp.replace("~", "\"");
    		}
    		cursor.close();
    	} 
    	telecon.closeDb();	
    	JSONObject params = null;
    	if (Swork == null)
    		return;
    	try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
    	try {
			params.put("lightstate",state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		value.put("telconparam",params.toString().replace("\"", "~"));
		telecon.Update(Activity_LightRemote2.this,value,cond);       	
    }

    
    
    /**
     * Same pattern, setting "lightstatelist" to 1 in the given controller row; ZttianjiaListener
     * calls it for both lights' rows.
     */
    public void Updatestatelist(int Id){
    	ihf_telecontroller telecon = new ihf_telecontroller();
    	String cond = "id="+Id;
    	String Swork = null;
    	Cursor cursor = telecon.Query(Activity_LightRemote2.this, cond);
    	if (cursor.moveToFirst()) {
    		String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
    		if(temp != null){
    			Swork = temp.replace("~", "\"");
    		}
    		cursor.close();
    	} 
    	telecon.closeDb();	
    	JSONObject params = null;
    	if (Swork == null)
    		return;
    	try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
    	try {
			params.put("lightstatelist", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ContentValues value = new ContentValues();
		value.put("telconparam",params.toString().replace("\"", "~"));
		telecon.Update(Activity_LightRemote2.this,value,cond);       	
    }
    
    
    /**
     * Local-network path: shows a dialog, targets the UDP broadcast address and sends the switch
     * command with the device's MAC and name.
     */
    public void switchcontrol(int lightstate, int DeviceType, int IRFRQ, int Mask){
        	if(devid == 0){
        		 Toast.makeText(Activity_LightRemote2.this, "\u6b64\u9065\u63a7\u8bbe\u5907\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
    		}else{
    			String IP;   
    			String Mac;
    			String ProductName;
    			final MyDialog dialog = new MyDialog(Activity_LightRemote2.this, R.style.dialog);
    	        dialog.show();    	
    	        NetTool scan = new NetTool(Activity_LightRemote2.this);
    	        IP = scan.getLocAddress();
    			String locAddress = scan.getLocAddrIndex();
    			// Plain string concatenation appends 255 to whatever getLocAddrIndex returns.
    			String current_ip = locAddress+255;
    			UdpDataSource.setdesIpAddr(current_ip);
    			// The receive port is sent in the command so the device can reply to the port that
    			// handler1 listens on.
    			int Port = UdpDataSource.getPortRecv();     			
    			ihf_device device = new  ihf_device();
    			Cursor devcursor = device.Query(Activity_LightRemote2.this, "id="+devid); 
    			Mac = null;
    			ProductName = null;
    			// When devid has no device row, Mac and ProductName stay null and are still passed
    			// to Setswitch.
    			if (devcursor.moveToFirst()) {
    			    Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
    			    ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
    			}
    			UdpModel.Setswitch(lightstate,DeviceType,IP,Port,ProductName,IRFRQ,Mask,Mac);
    			device.closeDb(); 			
    		} 

    }


	
	
    /**
     * UDP state query: same broadcast setup as switchcontrol, but sends Serchswitch. The device's
     * reply reaches handler1 as MSG_RECV_STATE_OK and is handled by Updatedevonlinerecv.
     */
    public void switchupdate(){  
    	String IP;    	 
    	String Mac;
    	String ProductName;    	
    	if(devid == 0){
    		 Toast.makeText(Activity_LightRemote2.this, "\u6b64\u9065\u63a7\u8bbe\u5907\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
		}else{
			NetTool scan = new NetTool(Activity_LightRemote2.this);
	        IP = scan.getLocAddress();
			String locAddress = scan.getLocAddrIndex();
			String current_ip = locAddress+255;
			UdpDataSource.setdesIpAddr(current_ip);
			System.out.println("\u672c\u673aIP:"+IP);
			int Port = UdpDataSource.getPortRecv();    

			ihf_device device = new  ihf_device();
			Cursor devcursor = device.Query(Activity_LightRemote2.this, "id="+devid); 
			Mac = null;
			ProductName = null;
			if (devcursor.moveToFirst()) {
			    Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			    ProductName = devcursor.getString(devcursor.getColumnIndex("devname"));
			}
			UdpModel.Serchswitch(IP,Port,ProductName,Mac);
			device.closeDb(); 
		}  
    } 
    
    
    /**
     * Parses a UDP reply and redraws the buttons. If the text does not parse, recv1 stays an empty
     * object, every getInt throws, and the defaults Model 0 and RespCode 2 apply, so a bad packet
     * shows the parameter-error toast.
     */
    public void Updatedevonlinerecv(String recvData){
    	System.out.println("shoudao");
		JSONObject recv1 = new JSONObject();
		try {
			recv1 = new JSONObject(recvData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}  
		int model = 0;
		try {
			model = recv1.getInt("Model");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		int RespCode = 2;
		try {
			RespCode = recv1.getInt("RespCode");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		if (RespCode == 2) {
			Toast.makeText(Activity_LightRemote2.this, "\u53c2\u6570\u5f02\u5e38", Toast.LENGTH_LONG).show();        		
		} else {

			try {
				recv1.getString("Mac");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// Buttons change only for RespCode 0 from Model 5; any other non-2 code is ignored
			// without a message.
			boolean status = RespCode == 0;
			status = status & (model == 5);
			// A missing Mask leaves 0, which reads as both lights off.
			int mask = 0;
			if (status) {
				try {
					mask = recv1.getInt("Mask");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// bit 0: light 1, bit 1: light 2
				int light1 = mask % 2;
				int light2 = (mask % 4)/2;
				
				
				
				if (light1 == 1) {
					 l1 = true;
					 Updatezhuangtai(index-1, 1);
					 // resetImages runs once, before either light's pressed image is set, so the
					 // result is one pressed image per light and both all buttons unpressed.
					 resetImages();
					 Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					} else {
					 l1 = false;
					 Updatezhuangtai(index-1, 0);
					 resetImages();
					 Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					}				
				
			
				if (light2 == 1) {
					l2 = true;
					Updatezhuangtai(index, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				 }else{					
					l2 = false;
					Updatezhuangtai(index, 0);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
                }						
								
			}
		} 
		

    }
    
    
    /**
     * HTTP path for a command. It needs both Account ids to differ from -1, looks up the device
     * MAC and sends Httpsetswitch. OpType receives the light state (1 on, 0 off), and Mask
     * receives the combined value built by zongheSet.
     */
    public void setSwitchonline(int OpType,int DeviceType,int Mask){
        int UserID;
		int GroupID;        
		UserID = (int) Account.userId;
        GroupID = (int) Account.groupId;
        if(UserID != -1 && GroupID != -1) {
			String Mac;
			ihf_device device = new  ihf_device();
			Cursor devcursor = device.Query(Activity_LightRemote2.this, "id="+devid); 
			Mac = null;
			if (devcursor.moveToFirst()) {
			    Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			}

			HttpModel.Httpsetswitch(UserID,GroupID,DeviceType,OpType,Mac,Mask);
			Handler handler = new Handler() {                    
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Success sets httptoudp, so the pending UDP fallback in zongheSet skips its
					// send, and marks the device online.
					if (msg.what == 0) { 
						final MyDialog dialog = new MyDialog(Activity_LightRemote2.this, R.style.dialog);
						dialog.show();	
						httptoudp = 1;
						shebeiflag = 1;
					}
					if (msg.what == 14) {
						Toast.makeText(Activity_LightRemote2.this, "\u672a\u767b\u9646", Toast.LENGTH_SHORT).show();
					}
				}

			};
			HttpModel.bindHandler(handler);
			
        }else{        	
			   Toast.makeText(Activity_LightRemote2.this, "\u672a\u767b\u9646", Toast.LENGTH_SHORT).show();
		}
    	
    }
    
    
    
    /**
     * Sends a command by HTTP when the network is available and keeps UDP as a backup. HTTP gets
     * IRFRQ*256+Mask; for example all_grad turning both lights off passes IRFRQ 1 and Mask 3,
     * giving 259, while UDP receives 1 and 3 separately. With no network it goes straight to UDP.
     */
    public void zongheSet(final int lightstate, final int DeviceType, final int IRFRQ, final int Mask){
    	if(Fasong.isNetworkAvailable(Activity_LightRemote2.this)) {    		
    	    	httptoudp = 0;
    	    	setSwitchonline(lightstate, DeviceType,IRFRQ*256+Mask);    	    	
    	    	Runnable work=new Runnable() {  
    	        @Override  
    	        public void run() { 
    	        	// fall back to local UDP when the HTTP request has not succeeded
    	        	if(httptoudp == 0){    	        		
    	        	   switchcontrol(lightstate, DeviceType,IRFRQ,Mask); 
    	        	}
    	     } };  
    	    // After 200 ms the runnable sends by UDP unless the HTTP handler has set httptoudp to
    	    // 1 by then.
    	    Handler handler=new Handler();  
    	    handler.postDelayed(work,200);
    	    // Checked right away, before any HTTP reply to this command, so it reflects replies to
    	    // earlier requests.
    	    if(shebeiflag == 0){
     		   Toast.makeText(Activity_LightRemote2.this, "\u5f00\u5173\u8bbe\u5907\u5904\u4e8e\u79bb\u7ebf", Toast.LENGTH_SHORT).show();        
    		}
        }else{
        	switchcontrol(lightstate, DeviceType,IRFRQ,Mask);
        }
    }
    


    /**
     * HTTP state query. The handler is bound before Httpcheckswitch is called. On success (what 0)
     * it decodes HttpModel.STATUS; on what 1 it falls back to the UDP query switchupdate. Missing
     * login ids only show a toast.
     */
    public void getSwitchonline(int DeviceType){
        int UserID;
		int GroupID;        
		UserID = (int) Account.userId;
        GroupID = (int) Account.groupId;
        if(UserID != -1 && GroupID != -1) {
			String Mac;
			ihf_device device = new  ihf_device();
			Cursor devcursor = device.Query(Activity_LightRemote2.this, "id="+devid); 
			Mac = null;
			if (devcursor.moveToFirst()) {
			    Mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
			}
		
			Handler handler = new Handler() {                    
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) { 
						shebeiflag = 1;
						// % 256 drops the high byte before the light bits are read. For STATUS 258
						// (1*256+2): light1 = 258 % 2 = 0 and light2 = (2 % 4)/2 = 1. Light 1 can
						// skip % 256 because 256 is even.
						int mask = HttpModel.STATUS;
						// bit 0: light 1, bit 1: light 2
						int light1 = mask % 2;
						int light2 = (mask % 256 % 4)/2;
							if (light1 == 1) {
								l1 = true;
								resetImages();
								Updatezhuangtai(index-1, 1);
								Light1_on.setImageResource(R.drawable.light_on_button_pressed);
							} else {
								l1 = false;
								resetImages();
								Updatezhuangtai(index-1, 0);
								Light1_off.setImageResource(R.drawable.light_off_button_pressed);
							}		
							if (light2 == 1) {
								l2 = true;
								Updatezhuangtai(index, 1);
								Light2_on.setImageResource(R.drawable.light_on_button_pressed);
							} else {
								l2 = false;
								Updatezhuangtai(index, 0);
								Light2_off.setImageResource(R.drawable.light_off_button_pressed);
							}	
					} else if (msg.what == 1) {
						switchupdate();
					}
				}

			};
			HttpModel.bindHandler(handler);
			HttpModel.Httpcheckswitch(UserID, GroupID, DeviceType, Mac, 0);
        }else{        	
			   Toast.makeText(Activity_LightRemote2.this, "\u672a\u767b\u9646", Toast.LENGTH_SHORT).show();
		}
    	
    }
    
    /**
     * Sends both the HTTP and the UDP state query each time; a reply from either one redraws the
     * buttons.
     */
    public void zongheupdate(){
    	getSwitchonline(0);
        switchupdate();
    }	
    
    /**
     * One listener serves all nine switch buttons and picks a branch by view id. Each branch
     * redraws images, stores the state and calls zongheSet with DeviceType 0. The light state is 1
     * for on and 0 for off. Mask is 1 for light 1, 2 for light 2 and 3 for both. IRFRQ is 1 only
     * for the all_grad button.
     */
    class SuperListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			vibrator.vibrate();
			res = v.getId();
			if(res==R.id.all_on){				
				// all_on sends only when at least one flag reads off; with all three already true
				// the click just vibrates.
				if(all == false || l1 == false || l2 == false){
					resetImages();
					Updatezhuangtai(index-1, 1);
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					zongheSet(1, 0, 0, 3);	
					all = true;
					l1 = true;
					l2 = true;
				} 
			} 
			if(res==R.id.all_off){
				// all_off likewise sends only when at least one flag reads on.
				if(all == true || l1 == true || l2 == true){
				    resetImages();
				    Updatezhuangtai(index-1, 0);
				    Updatezhuangtai(index, 0);
				    Alloff.setImageResource(R.drawable.all_off_pressed);
				    Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				    Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 3);
					all = false;
					l1 = false;
					l2 = false;
				}  
			} 
			if(res==R.id.all_grad){
				resetImages();
				// all_grad toggles both lights together: both on turns both off; any other mix
				// turns both on. "all" then follows l1.
				if(l1 && l2){
					Updatezhuangtai(index-1, 0);
					Updatezhuangtai(index, 0);
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				    Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				    zongheSet(0, 0, 1, 3);
				    l1 = false;
				    l2 = false;
				}else{	
					Updatezhuangtai(index-1, 1);
					Updatezhuangtai(index, 1);
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					zongheSet(1, 0, 1, 3);
					l1 = true;
					l2 = true;
				}
				all = l1;
			} 
			if(res==R.id.light1_on){
				if(l1 == false){
					// Single-light branches call resetImagesTop so the other light's images stay
					// as they were.
					resetImagesTop();
					Updatezhuangtai(index-1, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
					l1 = !l1;
				}  
			}			
			if(res==R.id.light1_off){
				if(l1 == true){
					resetImagesTop();
					Updatezhuangtai(index-1, 0);
					Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
					l1 = !l1;
				}  
			}
			// Sends the opposite of the current l1, then flips l1 to match what was sent.
			if(res==R.id.light1_grad){
				resetImagesTop();
				if(l1 == true){
					Updatezhuangtai(index-1, 0);
					Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 1);
				}else{	
					Updatezhuangtai(index-1, 1);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 1);
				}
				l1 = !l1;
			}
			if(res==R.id.light2_on){
				if(l2 == false){
					resetImagesTop();
					Updatezhuangtai(index, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 2);
					l2 = !l2;
				}  
			}			
			if(res==R.id.light2_off){
				if(l2 == true){
					resetImagesTop();
					Updatezhuangtai(index, 0);
					Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 2);
					l2 = !l2;
				}  
			}			
			if(res==R.id.light2_grad){
				resetImagesTop();
				if(l2 == true){
					Updatezhuangtai(index, 0);
					Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					zongheSet(0, 0, 0, 2);
				}else{
					// In the off branch l2 is set false first, so the flip below leaves it true,
					// matching the "on" command that was sent.
					l2 = false;
					Updatezhuangtai(index, 1);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
					zongheSet(1, 0, 0, 2);
				}
				l2 = !l2;
			}	
			
				
		}
		

	}
    
    
 /**
  * Resolves devid. It reads the controller row's lightdevmac (from the last row if several match),
  * then scans every device row and takes the id of the first one whose devmac equals it. devid
  * stays 0 when none match.
  */
 public void devidinitial(){
    	
    	ihf_telecontroller telecon = new ihf_telecontroller();
    	String cond = "id=" + index;
		Cursor telcursor = telecon.Query(this,cond);
		String telconparam = null;
		String telconmac = null;
    	while (telcursor.moveToNext()) {
    		telconparam = telcursor.getString(telcursor.getColumnIndex("telconparam"));    				
    	    telconmac = telconmac(telconparam);
    	}
    	ihf_device device = new  ihf_device();
    	Cursor devcursor = device.Query(Activity_LightRemote2.this, null); 
    	String mac = null; 
    	int id = 0;
    	while (devcursor.moveToNext()) {
    		mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
    		id = devcursor.getInt(devcursor.getColumnIndex("id"));
    		if(mac.equals(telconmac)){
    			devid = id;
    			break;
    		}  		
    	}
    	
    }
    
    /**
     * Turns the '~'-encoded parameters back into JSON and returns "lightdevmac". It returns null
     * when the input is null, the JSON does not parse, or the key is missing.
     */
    public String telconmac(String telconparam){  	
		String telconmac = null; 
		if(telconparam != null){			
            System.out.println("temp:"+telconparam);
            String Swork = telconparam.replace("~", "\"");
            JSONObject params = null;
            try {
				params = new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
				return telconmac;
			}
            try {
            	telconmac = params.getString("lightdevmac");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return telconmac;
    }
    
    /**
     * Returns the controller's stored name without its last character, so "Hall1" becomes "Hall";
     * it is used as the action bar title.
     */
    public String telconnameget(){
        String cond = "id=" + index;
        String name = "";
        ihf_telecontroller telecon = new ihf_telecontroller();
        Cursor cursor = telecon.Query(this, cond);
        if (cursor.moveToFirst()) {
        	name = cursor.getString(cursor.getColumnIndex("telconname")); 
        }
        cursor.close();
        telecon.closeDb();
    	return name.substring(0, name.length() - 1); 
    }
    
    /**
     * Shows the pressed "add to state" image and marks both lights' controller rows with
     * lightstatelist = 1; nothing here resets the image.
     */
    class ZttianjiaListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Zttianjia.setImageResource(R.drawable.curtain_add_to_state_pressed);
			Updatestatelist(index);
			Updatestatelist(index-1);
		}
    }
    
}
