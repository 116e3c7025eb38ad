/*
 * Runs code learning for one button of a stored remote. The constructor sends a study request over
 * UDP, builds a waiting dialog that show() displays, and registers a Handler for replies. A Model
 * 8 reply with RespCode 0 prompts a follow-up request to the MAC it names; a Model 9 reply carries
 * the learned code, which is merged into the telconparam column of the remote's ihf_telecontroller
 * row before the dialog closes. That column holds JSON with each double quote swapped for ~: an
 * object keyed by button id for kind 1, an array indexed by it for kind 2.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteStudyWindow {
	public Handler handler0 = null;
    Dialog dlg ;
	private Activity con;
	/**
	 * Id of the ihf_telecontroller row whose telconparam receives the learned code.
	 */
	private int Index;
	/**
	 * Only 1 and 2 lead to a write; with any other kind, Model 9 replies are ignored and the
	 * dialog stays open.
	 */
	private int telconkind;
	/**
	 * Id of the ihf_device row whose devmac Study() sends to.
	 */
	private int devid;
	/**
	 * Key for kind 1, written as a string; position in the array for kind 2.
	 */
	private int Buttonid;
	private String studyMac;
	
	public RemoteStudyWindow(final Activity context, final int ind, final int buttonid, final int kind, final int did) {

		con = context;
		Index = ind;
		Buttonid = buttonid;
		telconkind = kind;
		devid = did;
		// Study() reads con and devid, so it has to stay after those assignments.
		Study();
		
	    dlg = Dialog.create(context)
       	     .setTitle("学习中，请稍后")
       	     .message("若要停止学习，请点击取消")
       	     .negativeButton("取消", new Dialog.OnClickListener() {
       	    	 public boolean onClick(Dialog dlg) {
       	    		
       	        	 return true;
       	         }
       	     });
	    
	    // The no-argument Handler binds to the constructing thread's Looper, so handleMessage,
	    // including the database write and dismiss, runs on that thread.
	    handler0 = new Handler(){
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case UdpDataSource.MSG_RECV_STATE_OK:	                                            	                
                        String recvData = (String)msg.obj;
                        JSONObject recv1=new JSONObject( );
                        // These defaults make a bad reply harmless: if parsing fails recv1 stays
                        // empty, both reads throw and are caught, and Model 0 with RespCode 2
                        // matches no branch.
                        int model = 0, flag = 2;
                        try {
							recv1 = new JSONObject(recvData);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
                        try {
							model =recv1.getInt("Model");
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        try {
                        	flag = recv1.getInt("RespCode");
                        } catch (JSONException e) {
							e.printStackTrace();
						}
                        String mac = null;
                        // A missing Mac is caught and Require still runs, with null.
                        if( ( model == 8 ) && ( flag == 0 ) ){
						   try {
		                    mac=recv1.getString("Mac");
						   } catch (JSONException e) {
								e.printStackTrace();
							}
                           Require(mac); 
                        }
                        
                        if( ( model == 9 ) & ( telconkind == 1 ) ){
                        	ihf_telecontroller telecon = new ihf_telecontroller();
                        	String cond = "id=" + Index;
                        	String Swork = null;
                        	Cursor cursor = telecon.Query(con, cond);
                        	if (cursor.moveToFirst()) {
                        		String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
                        		if(temp!=null)
                        		{
                            		System.out.println("temp:"+temp);
                            		// Stored text uses ~ for each double quote, so
                            		// {~3~:{~IRFRQ~:38}} becomes {"3":{"IRFRQ":38}} here.
                            		Swork=temp.replace("~", "\"");  
                            	}
                        		cursor.close();
                        	}

                    		telecon.closeDb();
                    		
                        	JSONObject kindparams0 = new JSONObject();
                        	 try {
                        		 // Reads stop at the first missing field; entries put before it
                        		 // stay.
                        		 kindparams0.put("IRFRQ", recv1.getInt("IRFRQ"));
                            	 kindparams0.put("TimeScale", recv1.getInt("TimeScale"));
                            	 kindparams0.put("OpType", recv1.getString("OpType"));
					            } catch (JSONException e) {e.printStackTrace();}
                        	   
                        	   JSONObject params = new JSONObject();
                        	   // With no stored text, or text that fails to parse, params stays
                        	   // empty and only this button's entry is written.
                        	   if (   Swork == null  ||  "".equals(Swork)  )
                        	   {
                        		
                        	    	
                        	   }
                        	   else
                        	   {
                        		   
								try {
									params = new JSONObject(Swork);
								} catch (JSONException e) {
									e.printStackTrace();
								}
                        	   }
                        	   
                       		try {
								// Learning button 3 again replaces the entry under "3" and keeps
								// the other buttons' entries.
								params.put(""+Buttonid, kindparams0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
                       		   
                       		ContentValues value = new ContentValues();
                       		value.put("telconparam", params.toString().replace("\"", "~"));
                       		telecon.Update(con, value, cond);
                       		   
                       		dlg.dismiss();
                        	
                        }
                        
                        // Here the stored text is an array of per-button objects.
                        if( ( model == 9 ) & ( telconkind == 2 ) ){
                        	ihf_telecontroller telecon = new ihf_telecontroller();
                        	String cond = "id=" + Index;
                        	String Swork = null;
                        	Cursor cursor = telecon.Query(con, cond);
                        	if (cursor.moveToFirst()) {
                        		String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
                        		if(temp!=null)
                        		{
                            		System.out.println("temp:"+temp);
                            		Swork=temp.replace("~", "\"");  
                            	}
                        		cursor.close();
                        	}

                    		telecon.closeDb();
                        	
                    		JSONArray custom =  new JSONArray();
					   if (   Swork == null  ||  "".equals(Swork)  )
					   {
						
					    	
					   }
					   else
					   {
						   
						try {
							custom = new JSONArray(Swork);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   }
                        	   JSONObject params = new JSONObject(); 
					            try {
									// With no object at Buttonid, the empty object made above is
									// kept, so the reply's fields still reach UpdateJSONArray.
									params = custom.getJSONObject(Buttonid);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
					            int telconcellTimeScale = 0,telconcellIRFRQ = 0;
					            String telconcellOpType = "";
					            try {
					            	// A missing TimeScale leaves all three at their defaults; a
					            	// missing IRFRQ keeps TimeScale but not OpType.
					            	telconcellTimeScale = recv1.getInt("TimeScale");
					            	telconcellIRFRQ = recv1.getInt("IRFRQ");
							    	telconcellOpType= recv1.getString("OpType");
					            } catch (JSONException e) {e.printStackTrace();}
					            try {
							    	params.put("telconcellIRFRQ", telconcellIRFRQ);
								    params.put("telconcellTimeScale", telconcellTimeScale);
								    params.put("telconcellOpType", telconcellOpType);					          
					    		    params.put("telconcellremain", "1");					    		    
                       	} catch (JSONException e) {e.printStackTrace();}

                       		custom = JsonJiexi.UpdateJSONArray(custom, Buttonid, params);
                       		
                       		ContentValues value = new ContentValues();
                       		value.put("telconparam", custom.toString().replace("~", "\\u007e").replace("\"", "~"));
                       		telecon.Update(con, value, cond);
                       		   
                       		dlg.dismiss();
                        }
                        
                       }
                }
            };
       // handler0 is registered with UdpDataSource only here, after Study() has sent its request.
       UdpDataSource.registerHandler(handler0);
       UdpDataSource.startRecvProcess();

	}
	
	  /**
	   * Looks up the MAC of the ihf_device row with id devid, leaving it null if none matches, and
	   * sends UdpModel.Udpstudy with device type 1, the local IP and the receive port of
	   * UdpDataSource.
	   */
	  public void Study()
	    {
		  ihf_device device=new ihf_device();
	      String cond = "id=" + devid;
	      Cursor devcursor = device.Query(con, cond);
	      String Mac = null;
		  if(devcursor.moveToFirst())
		  {
			  Mac=devcursor.getString(devcursor.getColumnIndex("devmac"));
		  }
	      NetTool ip=new NetTool(con);
	      int  DeviceType = 1;
	      String IP=ip.getLocAddress();
	      String locAddress =ip.getLocAddrIndex();    	     
	      // String concatenation, not arithmetic: the text from getLocAddrIndex gets "255"
	      // appended.
	      String current_ip = locAddress+255;
	      UdpDataSource.setdesIpAddr(current_ip);
	      System.out.println("本机IP:"+IP);
	      int Port=UdpDataSource.getPortRecv();
	      UdpModel.Udpstudy(Mac,DeviceType,IP,Port);
	    }
	  /**
	   * Addresses the request as Study() does but takes the MAC from the Model 8 reply and sends
	   * RequireRemote instead.
	   */
	  public void Require(String Mac)
	    {
	       NetTool ip=new NetTool(con);
		   int  DeviceType = 1;
		   String IP=ip.getLocAddress();
		   String locAddress =ip.getLocAddrIndex();    	     
		   String current_ip = locAddress+255;
	       UdpDataSource.setdesIpAddr(current_ip);
	       int Port=UdpDataSource.getPortRecv();
	       UdpModel.RequireRemote(DeviceType, Mac, IP, Port);
	    }

	public void show()
	{
		dlg.show();
	}
	
}
