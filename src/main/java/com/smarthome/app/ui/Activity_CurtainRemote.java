/*
 * Shows a remote screen for one curtain device and drives it over HTTP, with a UDP broadcast
 * fallback, while keeping the remote's stored JSON state in step. onCreate first runs
 * devidinitial, which finds the device row whose MAC matches the remote's stored MAC, so every
 * later query and command depends on devid. Status queries go out over HTTP and UDP together, and
 * replies are decoded by the two updateViewOn methods. Open and close clicks redraw the screen,
 * write the new state into the database and then call zongheSet. The fields shebeiflag and
 * httptoudp are shared between the message handlers and delayed runnables to track whether the
 * device answered and whether the UDP fallback is still needed.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class Activity_CurtainRemote extends Activity_Base {
	private ImageView CurtainPic;
	private ImageView ButtonOn;
	private ImageView ButtonOff;
	private ImageView ButtonStop;
	private ImageView Zttianjia;
	/**
	 * Row id of the remote in the telecontroller table, read from the intent; state writes use
	 * index-2 as the row id, but lookups use index itself.
	 */
	private int index;
	/**
	 * Id of the device row whose devmac equals the remote's lightdevmac; it stays 0 when nothing
	 * matches, and the UDP paths then report the device as deleted.
	 */
	private int devid = 0;
	/**
	 * Passed as IRFRQ but never reassigned in this class, so the HTTP mask IRFRQ*256+Mask reduces
	 * to the plain mask.
	 */
	private int onoffkind = 0;
	/**
	 * Reset to 0 before each HTTP command; the HTTP success handler sets it to 1, which cancels
	 * the delayed UDP resend.
	 */
	private int httptoudp = 0;
	/**
	 * Online flag: any successful HTTP or UDP reply sets it to 1, and refresh clears it so the
	 * offline check reflects only the new query.
	 */
	private int shebeiflag = 0;
	/**
	 * Holds the most recent UDP receive handler; each UDP query or command replaces it with a new
	 * one.
	 */
	private Handler handler1 = null;
	private int onoffflag = 0;
	
	VibrateHelper vibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.curtain_remote);
		vibrator = new VibrateHelper(Activity_CurtainRemote.this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getExtras must be non-null here, so the caller has to supply the "index" extra.
		index = extras.getInt("index");
		// Must run before any query or command, because they all look the device up through devid.
		devidinitial();
		setActionBarTitle(telconnameget());
		Zttianjia = (ImageView) findViewById(R.id.curtain_tianjia_zt);
		ButtonOn = (ImageView) findViewById(R.id.curtain_on);
		ButtonOff = (ImageView) findViewById(R.id.curtain_off);
		ButtonStop = (ImageView) findViewById(R.id.curtain_stop);
		CurtainPic = (ImageView) findViewById(R.id.curtain);
		Zttianjia.setOnClickListener(new ZttianjiaListener());
		ButtonOn.setOnClickListener(new ButtonOnListener());
		ButtonOff.setOnClickListener(new ButtonOffListener());
		ButtonStop.setOnClickListener(new ButtonStopListener());
		initActionBarMenu();
		
		// Starts the first status query, which the offline check in onResume waits 1.5 seconds
		// for.
		zongheupdate();
	}
	
	void initActionBarMenu() {
        String title = "刷新";

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            	vibrator.vibrate();
                Toast.makeText(Activity_CurtainRemote.this, "刷新", Toast.LENGTH_SHORT).show();
                // Clearing the flag first means the offline toast and the later checks depend only
                // on replies to this refresh.
                shebeiflag = 0;
                zongheupdate();
            }
        };

        addActionBarMenu(title, listener);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs 1.5 seconds after resuming and warns only if no reply has set shebeiflag by then.
        Runnable work = new Runnable() {
        	public void run() {
        		if(shebeiflag == 0) {
        			Toast.makeText(Activity_CurtainRemote.this, "窗帘设备处于离线", Toast.LENGTH_SHORT).show();
        		}
        	}	
        };
        (new Handler()).postDelayed(work, 1500);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        
        // Passing null replaces the handlers this activity registered; onResume does not register
        // them again, so only a new query or command does.
        HttpModel.bindHandler(null);
        UdpDataSource.registerHandler(null);
    }
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            r = true;
            break;
        default:
            break;
        }
        return r;
    }
	
	/**
	 * Both queries start at once, and a failed HTTP reply starts another UDP query, so an HTTP
	 * failure leads to two UDP queries.
	 */
	public void zongheupdate() {							//综合查询
		searchSwitchHttp(3);								//Http方式查询
		searchSwitchUDP();									//UDP方式查询	
	}
	
	public void searchSwitchHttp(int DeviceType) {			//Http方式查询
		
		final int UserID = (int) Account.userId;			//取得用户ID		
		final int GroupID = (int) Account.groupId;		//取得群组ID
		// An id of -1 is treated as not logged in.
		if(UserID != -1 && GroupID != -1) {
			Log.v("devtrace","Http方式查询前判断：UserID"+UserID+"GroupID"+GroupID);
			ihf_device device=new ihf_device();			//选择device数据表
			String Mac = null;
			Cursor devcursor=device.Query(Activity_CurtainRemote.this, "id=" + devid);
			if (devcursor.moveToFirst()) {								//查询Mac
				// Mac stays null if no device row has id devid, and it is passed on as null.
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac")); 
			}
			
			final Handler handler2 = new Handler()
			{
					public void handleMessage(Message msg) {
						super.handleMessage(msg);	
						if(msg.what == 0) {
							shebeiflag = 1;	
							// On result code 0 the status word is read from HttpModel.STATUS, not
							// from the message.
							int mask = HttpModel.STATUS;
							updateViewOnHttpGet(mask);						
							}
					 else{
						 Log.v("devtrace","Http方式查询接收不成功才会看到这一条："+msg.what);
						 // Any nonzero result falls back to a UDP query.
						 searchSwitchUDP();
					 }	
					}
			};
			HttpModel.bindHandler(handler2);
			HttpModel.Httpcheckswitch(UserID, GroupID, DeviceType, Mac,0);
		}
		else{
			Toast.makeText(Activity_CurtainRemote.this, "未登陆", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void searchSwitchUDP() {						//UDP方式查询
		// devid 0 means devidinitial found no device with the remote's MAC.
		if(devid == 0) {
			Toast.makeText(Activity_CurtainRemote.this,"此灯光设备已删除", Toast.LENGTH_SHORT).show();
		}
		else {
			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();		//取得本机ip
			String locAddress = scan.getLocAddrIndex();		
			
			// Destination is the broadcast address, formed by appending 255 to the prefix that
			// getLocAddrIndex returns.
			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			int Port = UdpDataSource.getPortRecv();		//取得本机端口
			ihf_device device=new ihf_device();			//选择device数据表
			
			String ProductName = null;
			String Mac = null;
			Cursor devcursor=device.Query(Activity_CurtainRemote.this, "id=" + devid);
			if (devcursor.moveToFirst()) {								//查询Mac
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac")); 
				ProductName = devcursor.getString(devcursor.getColumnIndex("devname")); //获取产品名称
				}
			handler1 = new Handler()
			{
					public void handleMessage(Message msg) {
						super.handleMessage(msg);	
						if(msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
							shebeiflag = 1;									//设备在线
							String recvData = (String)msg.obj;
							Log.v("devtrace","UDP**查询**接收："+recvData);
							updateViewOnUdpGet(recvData);
							}	
					}
			};			
			// The handler is registered and receiving is started before the query is sent, so a
			// quick reply has somewhere to go.
			UdpDataSource.registerHandler(handler1);			//注册UDP接收句柄
			UdpDataSource.startRecvProcess();				//启动UDP接收进程
			UdpModel.Serchswitch(IP, Port, ProductName, Mac);		//UDP查询信号发送
			device.closeDb();
		}
	}
	
	
	
	/**
	 * Tries HTTP first, then waits 200 ms and sends the same command over UDP unless HTTP success
	 * has set httptoudp to 1 by then.
	 */
	public void zongheSet(final int lightstate,final int DeviceType,final int IRFRQ,final int Mask){	//综合控制	
		
		if(Fasong.isNetworkAvailable(this)) {
			this.httptoudp = 0;
			// Packs frequency and mask into one int, for example IRFRQ 1 and Mask 4 give 1*256+4 =
			// 260; with IRFRQ 0 it is just the mask.
			setSwitchHttp(lightstate, DeviceType, IRFRQ*256+Mask);
			Runnable work = new Runnable() {
				
				public void run() {
					if(httptoudp == 0) {
						setSwitchUdp(lightstate, DeviceType, IRFRQ, Mask);
		            }
				}	
			 };
	         (new Handler()).postDelayed(work, 200);	
			// Checked right away, so it reflects replies to earlier queries rather than to this
			// command.
			if(shebeiflag == 0) {
	        	Toast.makeText(Activity_CurtainRemote.this,"窗帘设备处于离线", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// With no network available, UDP is sent directly with no HTTP attempt.
			setSwitchUdp(lightstate, DeviceType, IRFRQ, Mask);
		}
	}
	
	
	public void setSwitchHttp(int OpType,int DeviceType,int Mask) {		//Http方式控制
		final int UserID = (int) Account.userId;			//取得用户ID		
		final int GroupID = (int) Account.groupId;		//取得群组ID
		
		if(UserID != -1 && GroupID != -1) {
			ihf_device device=new ihf_device();			//选择device数据表
			Cursor devcursor=device.Query(Activity_CurtainRemote.this, "id=" + devid);
			String Mac = null;
			if (devcursor.moveToFirst()) {								//查询Mac
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac")); 
			}
			
			// The request is issued before handler2 is bound here, which is the reverse of the
			// order in searchSwitchHttp.
			HttpModel.Httpsetswitch(UserID, GroupID, DeviceType, OpType, Mac, Mask);
			
			final Handler handler2 = new Handler()
			{
					public void handleMessage(Message msg) {
						super.handleMessage(msg);	
						// Success shows the dialog, marks the device online and sets httptoudp so
						// the pending UDP resend does nothing.
						if(msg.what == 0){
							MyDialog mDialog = new MyDialog(Activity_CurtainRemote.this, R.style.dialog);
						    mDialog.show();
						    httptoudp = 1;
						    shebeiflag = 1;							
						}
						// Result code 14 is shown as not logged in.
						if(msg.what == 14){
							Toast.makeText(Activity_CurtainRemote.this,"未登陆", Toast.LENGTH_SHORT).show();										
						}	
					}
			};
			HttpModel.bindHandler(handler2);
		}
		else{
			Toast.makeText(Activity_CurtainRemote.this,"未登陆", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setSwitchUdp(int lightstate,int DeviceType,int IRFRQ,int Mask) {		//UDP方式控制
		if(devid == 0) {
			Toast.makeText(Activity_CurtainRemote.this,"此窗帘设备已删除", Toast.LENGTH_SHORT).show();
		}
		else {
			// The dialog appears as soon as the command is sent, before and regardless of any
			// reply.
			MyDialog mDialog = new MyDialog(Activity_CurtainRemote.this, R.style.dialog);
		    mDialog.show();
			NetTool scan = new NetTool(this);
			String IP = scan.getLocAddress();		//取得本机ip
			String locAddress = scan.getLocAddrIndex();
			
			String current_ip = locAddress + 255;
			UdpDataSource.setdesIpAddr(current_ip);
			int Port = UdpDataSource.getPortRecv();		
			ihf_device device=new ihf_device();			//选择device数据表
			String ProductName = null;
			String Mac = null;
			Cursor devcursor=device.Query(Activity_CurtainRemote.this, "id=" + devid);
			if (devcursor.moveToFirst()) {								//查询Mac
				Mac = devcursor.getString(devcursor.getColumnIndex("devmac")); 
				ProductName = devcursor.getString(devcursor.getColumnIndex("devname")); //获取产品名称
				}
			// Command replies only mark the device online; unlike the query handler, they do not
			// redraw the view.
			handler1 = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Log.v("devtrace","UDP**控制**接收："+msg);
					if(msg.what == UdpDataSource.MSG_RECV_STATE_OK){
						shebeiflag = 1;
					}
				}
			}; 
			
			UdpDataSource.registerHandler(handler1);
			UdpDataSource.startRecvProcess();	
			UdpModel.Setswitch(lightstate,DeviceType,IP,Port,ProductName, IRFRQ, Mask,Mac);
			device.closeDb();
		}
	}
	
	/**
	 * Decodes the low byte: bit 0 means open, bit 1 means stop, and the value divided by 4 must be
	 * exactly 1 for closed. For example, 260 gives 260%256 = 4, so onoff is 1 and mask1 is 0,
	 * which means closed. For 5 both branches run and close is applied last.
	 */
	public void updateViewOnHttpGet(int mask) {
		int onoff = 0, stop = 0, mask1 = 0;
		onoff = (mask%256) / 4;					//判断是开还是关
		stop = ((mask%256) % 4) / 2;			//判断是否停止
		mask1 = mask % 2;
		if(mask1 == 1) {							//开
			resetImages();
			ButtonOn.setImageResource(R.drawable.curtain_button_on_pressed);
			CurtainPic.setImageResource(R.drawable.curtain_both_on);
			Updatezhuangtai(index-2,1);
		}
		if (stop == 1) {
			Toast.makeText(Activity_CurtainRemote.this,"暂停功能尚未开放", Toast.LENGTH_SHORT).show();
		} 
		if(onoff == 1) {						//关
			resetImages();
			ButtonOff.setImageResource(R.drawable.curtain_button_off_pressed);
			CurtainPic.setImageResource(R.drawable.curtain_both_off);
			Updatezhuangtai(index-2,0);
		}
	}
	
	public void updateViewOnUdpGet(String recvData) {
		int model = 0,mask = 0;
		int onoff = 0, stop = 0, mask1 = 0;
		
		// 将json格式的字符串转换为json对象
		JSONObject recv = new JSONObject();
		
		 // If parsing fails, recv stays empty, every getInt below fails, and RespCode keeps its
		 // default of 2, which shows the parameter error toast.
		 try {
			 recv = new JSONObject(recvData);
    	     } catch (JSONException e) {
			 e.printStackTrace();
    	     }
		 
		 // 返回model
		 try {
			 model = recv.getInt("Model");
  	     } catch (JSONException e) {
			 e.printStackTrace();
  	     }
		 
		int RespCode = 2; // 查询返回的状态
		try {
			RespCode = recv.getInt("RespCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (RespCode == 2) {
			Toast.makeText(Activity_CurtainRemote.this,"参数异常",Toast.LENGTH_LONG).show();
		} 
		 else {
			 String Mac = null;
			try {
				Mac = recv.getString("Mac");
			} catch (JSONException e) {
				e.printStackTrace();
			}   
			 // The view changes only when RespCode is 0 and Model is 5; other codes are ignored
			 // silently.
			 if ((RespCode == 0) & (model == 5)) {
				 String OpType;
				 try {
					 OpType = recv.getString("OpType");
		  	     } catch (JSONException e) {
					 e.printStackTrace();
		  	     }  
				 try {
						 mask = recv.getInt("Mask");
		        } catch (JSONException e) {
						 e.printStackTrace();
		        }
				 // No %256 here, so any Mask of 8 or more makes onoff 2 or more and closes
				 // nothing; a missing Mask stays 0 and changes nothing.
				 onoff = mask / 4;
				 stop = ( mask%4) / 2;
				 mask1 = mask%2;
				 if(mask1 == 1) {					//开
						resetImages();
						ButtonOn.setImageResource(R.drawable.curtain_button_on_pressed);
						CurtainPic.setImageResource(R.drawable.curtain_both_on);
						Updatezhuangtai(index-2,1);
					}
					if (stop == 1) {
						Toast.makeText(Activity_CurtainRemote.this,"暂停功能尚未开放", Toast.LENGTH_SHORT).show();
					} 
					if(onoff == 1) {						//关
						resetImages();
						ButtonOff.setImageResource(R.drawable.curtain_button_off_pressed);
						CurtainPic.setImageResource(R.drawable.curtain_both_off);
						Updatezhuangtai(index-2,0);
					}
			 }
		}
	}
	
	/**
	 * Puts both buttons back to unpressed before one of them is highlighted.
	 */
	public void resetImages() {
		ButtonOn.setImageResource(R.drawable.curtain_button_on_unpressed);
		ButtonOff.setImageResource(R.drawable.curtain_button_off_unpressed);
	}
	
	/**
	 * telconparam holds JSON with every double quote stored as ~, so it is decoded, lightstate is
	 * set, and it is re-encoded before the update. Returns without writing if the row is missing,
	 * the value is null or the JSON does not parse.
	 */
	public void Updatezhuangtai(int Id,int state) {
		ihf_telecontroller telecon=new ihf_telecontroller();
        String cond="id="+Id;
        Cursor cursor=telecon.Query(Activity_CurtainRemote.this, cond);
        String temp,Swork = null;
        JSONObject params;
        
		if (cursor.moveToFirst()) {
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if(temp!=null)
	            Swork = temp.replace("~","\"");
			cursor.close();
		}	
		telecon.closeDb();
       
		if(Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
			} 	catch (JSONException e) {
			e.printStackTrace();
			return;
			}		
		try {
			params.put("lightstate", state);
		    }	catch (JSONException e) {
		    e.printStackTrace();
		    }		
	
		ContentValues value=new ContentValues();
		value.put("telconparam", params.toString().replace("\"","~"));	
		telecon.Update(Activity_CurtainRemote.this, value, cond);
	}
	
	
	/**
	 * Same decode, modify and re-encode cycle as Updatezhuangtai, but it sets lightstatelist to 1.
	 */
	public void Updatestatelist(int Id) {
		ihf_telecontroller telecon=new ihf_telecontroller();
        String cond="id="+Id;
        Cursor cursor=telecon.Query(Activity_CurtainRemote.this, cond);
        String temp,Swork = null;
        JSONObject params;
        
		if (cursor.moveToFirst()) {
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if(temp!=null)
	            Swork = temp.replace("~","\"");
			cursor.close();
		}	
		telecon.closeDb();
       
		if(Swork == null)
			return;
		try {
			params = new JSONObject(Swork);
			} 	catch (JSONException e) {
			e.printStackTrace();
			return;
			}		
		try {
			params.put("lightstatelist", 1);
		    }	catch (JSONException e) {
		    e.printStackTrace();
		    }		
	
		ContentValues value=new ContentValues();
		value.put("telconparam", params.toString().replace("\"","~"));	
		telecon.Update(Activity_CurtainRemote.this, value, cond);
	}
	
	public void devidinitial() {   
	    	
	    	ihf_telecontroller telecon=new ihf_telecontroller();
            String cond="id="+index;
            Cursor telcursor=telecon.Query(Activity_CurtainRemote.this, cond);
            String telconparam ;
            String telconmac = null;
            
            // If several rows match, the MAC from the last one is kept.
            while(telcursor.moveToNext()){
        	    telconparam = telcursor.getString(telcursor.getColumnIndex("telconparam"));
               telconmac = telconmac(telconparam);                
            }
		     
		    ihf_device device=new ihf_device();
		    Cursor devcursor=device.Query(Activity_CurtainRemote.this, null);
    	    String mac = null;
    	    int id;
            while(devcursor.moveToNext()){
    		    mac = devcursor.getString(devcursor.getColumnIndex("devmac"));
    		    id = devcursor.getInt(devcursor.getColumnIndex("id"));
    		    // The first device row with an equal MAC wins; if telconmac is null nothing
    		    // matches and devid stays 0.
    		    if(mac.equals(telconmac)){
    		    	devid = id;
    		    	break;
    		    }
            }    		    
        }
	    
	    /**
	     * Returns null for null input, JSON that does not parse, or a missing lightdevmac key.
	     */
	    public String telconmac(String telconparam) {
	    	String telconmac = null;
	    	if(telconparam != null){	    		
                String Swork = telconparam.replace("~","\"");
                JSONObject params;
                try {
    			    params = new JSONObject(Swork);
    		        } 	catch (JSONException e) {
    			    e.printStackTrace();
    			    return telconmac;
    		        }	
                try {
                	telconmac = params.getString("lightdevmac");
        	    }	catch (JSONException e) {
        	    	e.printStackTrace();
	                }
            }
	    	return	telconmac;
	    }
	    
	    public String telconnameget() {         //遥控器名字获取
			
		    String cond="id=" + index;
		    String name = "";
		    ihf_telecontroller telecon=new ihf_telecontroller();
            Cursor cursor=telecon.Query(Activity_CurtainRemote.this, cond);
            if (cursor.moveToFirst()) {
            	 name = cursor.getString(cursor.getColumnIndex("telconname"));
            }
            cursor.close();
    		telecon.closeDb();
    		// Drops the last character of the stored name; if no row is found the name is empty,
    		// and substring(0, -1) throws StringIndexOutOfBoundsException.
    		return name.substring(0, name.length()-1);
		}
	    
	    class ZttianjiaListener implements View.OnClickListener {
		    public void onClick(View v) {
		    	vibrator.vibrate();
		    	// The pressed image stays on, because nothing here resets it.
		    	Zttianjia.setImageResource(R.drawable.curtain_add_to_state_pressed);
		        Updatestatelist(index-2);				
		    }
	    }

	    class ButtonOnListener implements View.OnClickListener {
		    public void onClick(View v) {
		    	vibrator.vibrate();
		        resetImages();				
		        ButtonOn.setImageResource(R.drawable.curtain_button_on_pressed);
		        CurtainPic.setImageResource(R.drawable.curtain_both_on); 
			    // The screen and the stored state change before the command is sent, whether or
			    // not the device answers.
			    Updatezhuangtai(index-2,1);
			    // Operation 1, device type 3 and mask 1, which matches bit 0 meaning open in the
			    // decoders.
			    zongheSet(1, 3, onoffkind, 1);	//打开
		    }
	    }

	    class ButtonOffListener implements View.OnClickListener {
		    public void onClick(View v) {
			vibrator.vibrate();
		    	resetImages();						
	    		ButtonOff.setImageResource(R.drawable.curtain_button_off_pressed);
				CurtainPic.setImageResource(R.drawable.curtain_both_off); 
		        Updatezhuangtai(index-2,0);
				// Mask 4 matches the decoders' value 4 for closed.
				zongheSet(1, 3, onoffkind, 4);		//关闭
		    }
	    }

	    class ButtonStopListener implements View.OnClickListener {
		    public void onClick(View v) {
		    	// Stop only shows a toast and sends nothing to the device.
		    	Toast.makeText(Activity_CurtainRemote.this,"暂停功能尚未开放", Toast.LENGTH_SHORT).show();
		    }
	    }
	    
	    
}
