/*
 * Shows a TV remote layout whose keys carry button numbers as view tags, so a custom step can be
 * built from one key. A learned key's press reads the remote's stored parameter JSON from the
 * database, picks that key's entry and opens CustomWorkInputWindow2 with it. The number key and
 * the more key instead open further remote screens. All three paths pass on, unchanged, the five
 * context values that onCreate copies from the launching intent.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.CustomWorkInputWindow2;
import com.smarthome.app.tools.RemoteStudyWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_custom_selecbutton_tv extends Activity{
	private View Tvremote1;
	private View Tvremote2;
	private View Tvremote3;
	private View Tvremote4;
	private View Tvremote5;
	private View Tvremote6;//more按钮
	private View Tvremote7;
	private View Tvremote8;
	private View Tvremote9;
	private View Tvremote10;
	private View Tvremote11;
	private View Tvremote12;
	private View Tvremote13;
	private View Tvremote15;
	private View Tvremote16;
	private View Tvremote18;
	/**
	 * index, telconid, flag, WorkId and Bntid are filled once in onCreate and only read
	 * afterwards, by the listeners.
	 */
	private int index;
	private int telconid;
	private View number_btn; //数字按钮
	private int flag;
	private int WorkId;
	private int Bntid;
    private RemoteStudyWindow menuWindow;
	

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.remote_tv_new);
            
	        Intent intent=getIntent();
			// Bundle.getInt returns 0 for a key that is absent, so a missing extra becomes 0
			// rather than an error.
			flag=intent.getExtras().getInt("flag");
			telconid=intent.getExtras().getInt("telconid");
			index=intent.getExtras().getInt("index");
			WorkId=intent.getExtras().getInt("workid");
			Bntid=intent.getExtras().getInt("Bntid");
			
			
			// Must run before the listeners are attached, because it is what assigns the view
			// fields used below.
			Bangding();
			
			Tvremote1.setOnClickListener(new Remoteworklistener());
			Tvremote2.setOnClickListener(new Remoteworklistener());
			Tvremote3.setOnClickListener(new Remoteworklistener());
			Tvremote4.setOnClickListener(new Remoteworklistener());
			Tvremote5.setOnClickListener(new Remoteworklistener());
			// Only this key goes to the more screen; every other remote key goes through the
			// stored-parameter lookup.
			Tvremote6.setOnClickListener(new bntlistenermore());
			Tvremote7.setOnClickListener(new Remoteworklistener());
			Tvremote8.setOnClickListener(new Remoteworklistener());
			Tvremote9.setOnClickListener(new Remoteworklistener());
			Tvremote10.setOnClickListener(new Remoteworklistener());
			Tvremote11.setOnClickListener(new Remoteworklistener());
			Tvremote12.setOnClickListener(new Remoteworklistener());
			Tvremote13.setOnClickListener(new Remoteworklistener());
			Tvremote15.setOnClickListener(new Remoteworklistener());
			Tvremote16.setOnClickListener(new Remoteworklistener());
			Tvremote18.setOnClickListener(new Remoteworklistener());
			number_btn.setOnClickListener(new bntlistener());
			

			
	        
	    }
	//返回
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Only the home item is consumed; returning false for anything else leaves it to the
	        // framework.
	        boolean retVal = true;
	        switch (item.getItemId()) {
	            // 点击返回按钮
	            case android.R.id.home: {
	                finish();
	                break;
	            }

	            default:
	                retVal = false;
	        }
	        return retVal;
	    }
		
	//绑定按钮，tag为按钮编号
	public void Bangding()
	{
		// Each tag is the key looked up in the stored JSON, and tags do not follow view order:
		// tv_remote8 is 10 and tv_remote10 is 8. The tags 1001 and 1002 are never looked up, since
		// those two views have their own listeners.
		Tvremote1=findViewById(R.id.tv_remote1);
		Tvremote1.setTag(1);
		Tvremote2=findViewById(R.id.tv_remote2);
		Tvremote2.setTag(2);
		Tvremote3=findViewById(R.id.tv_remote3);
		Tvremote3.setTag(3);
		Tvremote4=findViewById(R.id.tv_remote4);
		Tvremote4.setTag(4);
		Tvremote5=findViewById(R.id.tv_remote5);
		Tvremote5.setTag(5);
		Tvremote6=findViewById(R.id.tv_remote6);
		Tvremote6.setTag(1001);
		Tvremote7=findViewById(R.id.tv_remote7);
		Tvremote7.setTag(6);
		Tvremote8=findViewById(R.id.tv_remote8);
		Tvremote8.setTag(10);
		Tvremote9=findViewById(R.id.tv_remote9);
		Tvremote9.setTag(12);
		Tvremote10=findViewById(R.id.tv_remote10);
		Tvremote10.setTag(8);
		Tvremote11=findViewById(R.id.tv_remote11);
		Tvremote11.setTag(14);
		Tvremote12=findViewById(R.id.tv_remote12);
		Tvremote12.setTag(11);
		Tvremote13=findViewById(R.id.tv_remote13);
		Tvremote13.setTag(7);
		Tvremote15=findViewById(R.id.tv_remote15);
		Tvremote15.setTag(13);
		Tvremote16=findViewById(R.id.tv_remote16);
		Tvremote16.setTag(9);
		Tvremote18=findViewById(R.id.tv_remote18);
		Tvremote18.setTag(15);
		number_btn=findViewById(R.id.number_btn);
		number_btn.setTag(1002);
	}
		
	//添加按钮监听
		class bntlistener implements View.OnClickListener{
			

			@Override
			public void onClick(View v) {
				// Carries the same context as the learned-button path.
				Intent intent=new Intent();
				intent.putExtra("index",index);
				intent.putExtra("flag",flag);
				intent.putExtra("telconid",telconid);
				intent.putExtra("workid",WorkId);
				intent.putExtra("Bntid",Bntid);
				intent.setClass(Activity_custom_selecbutton_tv.this, Activity_TV_num_custom.class);
				startActivity(intent);
				
			}
			
		}
		class bntlistenermore implements View.OnClickListener{//添加more按钮

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("index",index);
				intent.putExtra("flag",flag);
				intent.putExtra("telconid",telconid);
				intent.putExtra("workid",WorkId);
				intent.putExtra("Bntid",Bntid);
				intent.setClass(Activity_custom_selecbutton_tv.this, Activity_TV_more_custom.class);
				startActivity(intent);
				
			}
			
		}
		
		class Remoteworklistener implements View.OnClickListener{

	        @Override
	        public void onClick(View v) {
	        	int kind=0;
	            // setTag stored a boxed Integer, so the cast unboxes it back to the button number.
	            final int buttonid=(Integer)(v.getTag());
	            final int id=telconid;
	            final int ind=index;
	            
	            ihf_telecontroller telecon= new ihf_telecontroller();
	            String cond = "id=" + telconid;
	    		String Swork = null;
	    	    Cursor cursor = telecon.Query(Activity_custom_selecbutton_tv.this, cond);
	    	    // Only the first row matching the id is read.
	    	    if (cursor.moveToFirst()) {
	    	    	String temp = cursor.getString(cursor.getColumnIndex("telconparam"));// 内容
	    	    	if (temp != null) {
	    	    		System.out.println("temp:"+temp);
	    	    		// The column stores double quotes as '~', so this restores JSON text, e.g.
	    	    		// {~12~:{}} becomes {"12":{}}.
	    	    		Swork = temp.replace("~", "\"");
	    	    	}
	    	    	cursor.close();
	    	    }
	    	    telecon.closeDb();
	    	    JSONObject params = new JSONObject();
	    	    JSONObject button = null;
	    	    // If no row, no column value or an empty string was found, button stays null and
	    	    // the not-learned toast shows.
	    	    if (Swork != null && !"".equals(Swork))
	    	    {
	    	    	try {
						params = new JSONObject(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparsable parameter text ends the click with no toast at all.
						return;
					}
		            try {
						// The key is the tag as a decimal string, e.g. tag 12 reads "12". A
						// missing key throws, is caught, and leaves button null.
						button=(JSONObject) params.get(buttonid+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    	    }
           

            System.out.println("id"+buttonid);
            System.out.println("标志"+button);
            
            if(button==null){
            	Toast.makeText(Activity_custom_selecbutton_tv.this, "未学习", Toast.LENGTH_SHORT).show();
            }else{
            	
               	// kind is always 0 on this path; the window gets the key's stored entry together
               	// with the forwarded context.
               	CustomWorkInputWindow2 menuWindow=new CustomWorkInputWindow2(Activity_custom_selecbutton_tv.this,kind,id,  buttonid,  ind,  flag,  WorkId,  button, Bntid);
				menuWindow.show();
            }
               
             
            
        }
	    }
}
