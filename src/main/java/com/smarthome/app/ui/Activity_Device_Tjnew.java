/*
 * Sends the Wi-Fi name and password typed by the user to a new Wi-Fi module over UDP, then saves
 * the module as a device once it answers. onCreate packs the intent's ProductName, Mac, Mask and
 * DeviceType into newdevice, wires the progress button, registers handler1 with UdpDataSource and
 * starts its receive process. Tapping the button starts a timed progress run and calls
 * peizhiudpwifi to broadcast the settings; tapping again stops the run. When a reply arrives with
 * a RespCode other than 2 and Model 10, handler1 stores the device, clears newdevice and closes
 * this screen and the device list.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.tools.ProgressView;
import com.smarthome.app.tools.UdpDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Device_Tjnew extends Activity_Base {

	
	private String Device_path;
	private String Devicename;
	
	private EditText wifiname;   //ssid
	private EditText password;  //wifi密码
	private FrameLayout Peizhi; 
	private String desIpAddr;
	public Handler handler1 = null;
	/**
	 * After the device is saved this is set to null, and the save branch requires it to be
	 * non-null, so later replies do not insert the device again.
	 */
	private JSONObject  newdevice = null; //判断model号，以及获取相应的设备信息值
    private int i = 0;
    private String SSID = "";
    
    ProgressView progressBar; 
    private ProgressBar Barcycle;
    TextView progressText; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.device_tianjia);
    	
    	//获取当前连接的wifi名称
    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	// The quotes are stripped because getSSID reports the network name wrapped in double
    	// quotes.
    	if(wifiInfo.getSSID() != null){
    		SSID = wifiInfo.getSSID().replace("\"", "");
    	}
    	
    	setActionBarTitle("添加设备");
    	
    	Device_path = getResources().getString(R.string.device_path);
    	Devicename = getResources().getString(R.string.device_defautname);
    	
    	//带加载动画按键的初始化
    	Peizhi=(FrameLayout) findViewById(R.id.btn2);
    	
    	//输入WIFI名字、密码
    	wifiname=(EditText)findViewById(R.id.wifi_name);
    	password=(EditText)findViewById(R.id.wifi_password); 
    	
    	//匹配framelayout中的进度文字、进度条
    	progressBar = (ProgressView) Peizhi.getChildAt(1);
    	progressText = (TextView) Peizhi.getChildAt(0);
    	progressText.setText("配置");
    	progressBar.setProgress(100);

    	Intent intent =getIntent();
    	String ProductName=intent.getStringExtra("ProductName");
    	String Mac=intent.getStringExtra("Mac");
    	String Mask=intent.getStringExtra("Mask");
    	// getExtras() is used directly, so the intent must carry extras.
    	int DeviceType= intent.getExtras().getInt("DeviceType");
    	
    	newdevice = new JSONObject();
		try {
			newdevice.put("DeviceType", DeviceType);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			newdevice.put("ProductName",ProductName);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			newdevice.put("Mac", Mac);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			newdevice.put("Mask", Mask);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
    	
    	//配置进度的定时推进
    	handler = new Handler();  
        // Each tick adds 1 to the progress and reposts after processingPeriod/100 ms, which is 100
        // ms with the default of 10000. A run starting at 0 fails at p=101, after about 10
        // seconds. Once processing is false, whether from failure, cancel or success, the next
        // tick resets the button to 100 and the idle label.
        onProcessRunnable = new Runnable() {  
            public void run(){
            	//进度每次加一，超过100仍未收到结果则判定配置失败
            	int p = progressBar.getProgress();
            	progressBar.setProgress(++p);
            	if(p>100){
            		processing = false;
            		Toast.makeText(Activity_Device_Tjnew.this, "配置失败",Toast.LENGTH_SHORT).show();
            	}
                if(processing){  
                    handler.postDelayed(this, processingPeriod/100);
                }  
                else{
                	progressBar.setProgress(100);
                	progressText.setText("配置");
                }
            }  
        }; 
        
      //按键响应监听
        Peizhi.setOnClickListener(new View.OnClickListener() {   
        	@Override
        	public void onClick(View v) {
        		// A tap during a run only clears processing; the pending tick then restores the
        		// idle look and stops reposting.
        		if(processing){
        			processing = false;
        		}else{
        			progressText.setText("取消");
        			progressBar.setProgress(0); 
        			processing = true; 
        			handler.postDelayed(onProcessRunnable, processingPeriod/100);
        			peizhiudpwifi();
        		}
        	}
        });
        //接收配置成功的消息
    	handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
        		if (msg.what == UdpDataSource.MSG_RECV_STATE_OK) {
        			String recvData=(String) msg.obj;
        			JSONObject recv1 = new JSONObject();
        			int RespCode = 2;
        			int model = 0;
        			try {
						 recv1= new JSONObject(recvData);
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
						Log.v("xiaojian","RespCode="+RespCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			if(RespCode == 2){
        				Toast.makeText(Activity_Device_Tjnew.this,"参数异常", Toast.LENGTH_LONG).show();
        			}else{
        				String Mac = null;
        				try {
							Mac = recv1.getString("Mac");
						} catch (JSONException e) {
							e.printStackTrace();
						}
        				
        				//当设备信息不为空并且 设备的版本号等于10时保存设备信息到数据库
	        			if((model == 10 ) & (newdevice != null )){
	        				System.out.println("保存设备到数据库");
	        				Toast.makeText(Activity_Device_Tjnew.this,"配置成功",Toast.LENGTH_SHORT).show();
	        				int DeviceType = 0;
	        				try {
				        		DeviceType = newdevice.getInt("DeviceType");
				        	} catch (JSONException e) {
				        		e.printStackTrace();
				        	}
				        
			        		String name = "";
			        		try {
			        			// The name is ProductName followed by one more than the number of
			        			// stored devices of this type; e.g. "Plug" with two existing
			        			// devices gives "Plug3".
			        			name = newdevice.getString("ProductName")+getcount(DeviceType);
			        		} catch (JSONException e) {
			        			e.printStackTrace();
			        		}
				        	try {
				        		desIpAddr = newdevice.getString("Mask");
				        	} catch (JSONException e) {
				        		e.printStackTrace();
				        	}
				        	Savetosql(Mac,DeviceType,name,desIpAddr);
				        	newdevice = null;
				        	processing=false;
				         	Activity_Device_Tjnew.this.finish();
				         	// Also closes the device list screen through its static instance, when
				         	// that instance exists.
				         	if(Activity_Devicelist.instance != null){
				         	Activity_Devicelist.instance.finish();
				         	}
				        }
        			} 
				} 
			} 
        }; 
        UdpDataSource.registerHandler(handler1);
        UdpDataSource.startRecvProcess();
    } 

    boolean processing = false;  
    /**
     * Time budget in ms for one configuration run; the runnable ticks once every hundredth of it.
     */
    int processingPeriod = 10000;  
    Handler handler;  
    Runnable onProcessRunnable;
    
    //配置wifi模块
    public void peizhiudpwifi(){
    	
		NetTool scan=new NetTool(this);
		String IP = scan.getLocAddress();   //得到本地ip地址
		String locAddress=scan.getLocAddrIndex();   //本地ip的网段前缀，拼接255得到广播地址
		String current_ip=locAddress+255;
		String Mac = null;
		try {
			Mac = newdevice.getString("Mac");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//利用接口实现发送udp包给WiFi模块设置目标Ip地址和端口
		UdpDataSource.setdesIpAddr(current_ip);     //设置目标ip
		
		// The module is sent this phone's IP and UdpDataSource's receive port, together with the
		// typed network name and password.
		int Port =  UdpDataSource.getPortRecv();  //接收端口
		String ProductName = wifiname.getText().toString();
		String OpType =  password.getText().toString();
		
	    UdpModel.SetRemotewifi(Mac,IP,Port,ProductName,OpType);
   }
    
    
    /**
     * Inserts one device row marked online, with the default picture; an empty name falls back to
     * the device_defautname resource.
     */
    public void Savetosql(String mac , int type ,String productname ,String ip){
		//存设备到数据库
		ihf_device device=new ihf_device();
		ContentValues value= new ContentValues();
		
		String name = productname;
		if(name.equals("")){
			name = Devicename;
		}
		value.put("devname",name);
		value.put("devpic", "device_defaut.png");
		value.put("devmac", mac);
		value.put("devtype", type);
		value.put("devonline ", 1);
		value.put("devip", ip);
		
		device.Insert(this, value);
	}
    
	/**
	 * Returns the number of stored devices of the given type plus one, e.g. 2 existing rows give
	 * 3; it serves as the numeric suffix of a new device's name.
	 */
	public int getcount(int type){
    	ihf_device device = new ihf_device();
    	Cursor cursor = device.Query(this, "devtype="+type);
    	int count = cursor.getCount();
    	cursor.close();
    	device.closeDb();
    	count = count + 1;
    	return count;
    }
}
