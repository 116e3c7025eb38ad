/*
 * Lists the stored remote controls as tappable tiles so the user can pick one while building a
 * scene, and opens the matching button-selection screen. onCreate keeps the flag, index and workid
 * extras from the launching intent, and every click handler forwards them unchanged to the next
 * screen. controllist reads all rows of the remote-control table once. Kind 9 and kind 5 rows that
 * share a lighttmstp value with the row before them are folded into a single tile. A tapped tile
 * carries its row id as its view tag, and the listeners use that id to query the table again.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Piccompress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_controllist extends Activity_Base {
	/**
	 * Holds the live screen from the end of onCreate until onDestroy, so other code can reach it
	 * through the class.
	 */
	public static Activity instance = null;
	/**
	 * The three fields below are copied from the launching intent and passed on untouched to every
	 * screen opened from here.
	 */
	private int flag = 0;
	private int index = 0;
	private int WorkId=0;
	private ListView lv;
	private String telecon_path = null;
	private int[] IDlist;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		flag = intent.getExtras().getInt("flag");
		index = intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		// Directory prefix that each row's telconpic file name is appended to when its tile image
		// is loaded.
		telecon_path=getResources().getString(R.string.teleconpic_path);
		setActionBarTitle("控制列表");
		controllist();
        // Set only after the list is built.
        instance = this;
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Cleared so the static field does not keep pointing at a destroyed screen.
	        instance = null;
	    }
	//查询遥控编号和遥控图片
    
    public void controllist(){
    	Bitmap bm = null;
        // Removing the existing tiles first lets repeated calls rebuild the list instead of adding
        // it twice.
        LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
        linear.removeAllViewsInLayout();
	 ihf_telecontroller telecon = new ihf_telecontroller();
	 Cursor cursor = telecon.Query(this, null);
	        String[] ss = new String[cursor.getCount()];
	        // Timestamp of the last kind 9 or 5 tile added. It is shared by both kinds and starts
	        // at 0, so a first grouped row whose timestamp is 0 gets no tile.
	        long lasttmstp=0;
	        while (cursor.moveToNext()) {
	        	int kind= cursor.getInt(cursor.getColumnIndex("telconkind"));
	        	int id = cursor.getInt(cursor.getColumnIndex("id"));//获取遥控的实例号
	        	String telconpic = cursor.getString(cursor.getColumnIndex("telconpic"));         
		        String telconname = cursor.getString(cursor.getColumnIndex("telconname"));
		        String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
		        // Ordinary remotes get one tile per row. Rows of kind 9 and 5 are grouped by
		        // consecutive equal lighttmstp values, e.g. rows 7, 8 and 9 with the same value
		        // produce one tile tagged 7.
		        if(kind!=9&&kind!=5){
		        	LayoutInflater inflater = (LayoutInflater) 						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        	final View remoteview = inflater.inflate(R.layout.dtremote_device,null);
		        	// The row id stored as the tag is what the click listeners read back to look
		        	// the row up again.
		        	remoteview.setTag(id);
		        	File luj = new File(telecon_path + telconpic);
		        	ImageView remotepic = (ImageView) remoteview.findViewById(R.id.remotepic);
		        	Piccompress piccompress = new Piccompress();
		        	bm = piccompress.getimage(luj.getAbsolutePath());
		        	remotepic.setImageBitmap(bm);
		        	TextView txt = (TextView) remoteview.findViewById(R.id.remotename);
					txt.setText(telconname);
		        	remoteview.setOnClickListener(new RemoteListener());
		        	linear.addView(remoteview);
		        }else if(kind==9||kind==5){
		        	if(kind==9){
		        		long lighttmstp=Lighttmstpget(telconparam);
		        		// Only a change from the previous grouped row starts a new tile, so
		        		// grouping depends on the cursor's row order.
		        		if(lighttmstp!=lasttmstp){
		        			LayoutInflater inflater = (LayoutInflater) 						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        			final View remoteview = inflater.inflate(R.layout.dtremote_device,null);
		        			remoteview.setTag(id);
		        			lasttmstp=lighttmstp;
		        			File luj = new File(telecon_path + telconpic);
		        			ImageView remotepic = (ImageView) remoteview.findViewById(R.id.remotepic);
		        			Piccompress piccompress = new Piccompress();
		        			bm = piccompress.getimage(luj.getAbsolutePath());
		        			remotepic.setImageBitmap(bm);
		        			TextView txt = (TextView) remoteview.findViewById(R.id.remotename);
		        			// The last character of the first grouped row's name is dropped so the
		        			// tile shows a shared name; a name of length 0 would throw here.
		        			txt.setText(telconname.substring(0, telconname.length() - 1));
		        	        // Kind 9 tiles go through LightListener, which inspects the following
		        	        // rows to find the group size.
		        	        remoteview.setOnClickListener(new LightListener());
		        			linear.addView(remoteview);	
		        			}
		        	}else if (kind==5){
		        		long lighttmstp=Lighttmstpget(telconparam);
		        		if(lighttmstp!=lasttmstp){
		        			LayoutInflater inflater = (LayoutInflater) 						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        			final View remoteview = inflater.inflate(R.layout.dtremote_device,null);
		        			remoteview.setTag(id);
		        			lasttmstp=lighttmstp;
		        			File luj = new File(telecon_path + telconpic);
		        			ImageView remotepic = (ImageView) remoteview.findViewById(R.id.remotepic);
		        			Piccompress piccompress = new Piccompress();
		        			bm = piccompress.getimage(luj.getAbsolutePath());
		        			remotepic.setImageBitmap(bm);
		        			TextView txt = (TextView) remoteview.findViewById(R.id.remotename);
		        			txt.setText(telconname.substring(0, telconname.length() - 1));
		        	        // Kind 5 tiles are grouped like lights but routed by kind through
		        	        // RemoteListener.
		        	        remoteview.setOnClickListener(new RemoteListener());
		        			linear.addView(remoteview);	
		        			}
		        	}
		        	}
		        }
			 telecon.closeDb();
    }
/**
 * Converts a stored param to JSON by turning each "~" into a double quote and returns its
 * lighttmstp value. It returns -1 for a null param, for text that does not parse, or when the key
 * is missing.
 */
public long Lighttmstpget(String telconparam){
	JSONObject object = null;
	long lighttmstp = -1;
	if (telconparam!=null) {
		String Swork = telconparam.replace("~", "\"");
		// empty fallback so unparsable params yield -1 instead of a crash
		object = new JSONObject();
		try {
			object = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// After a failed parse, object is the empty fallback, so this throws too and
			// lighttmstp stays -1.
			lighttmstp = object.getLong("lighttmstp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	return lighttmstp;
}
/**
 * Works out how many consecutive rows share the tapped light's timestamp and opens the one-, two-
 * or three-way light screen to match.
 */
class LightListener implements OnClickListener{
	@Override
	public void onClick(View v) {
		// The tag is the id of the first row in the group, as set in controllist.
		int ind=(Integer)v.getTag();
		String cond = ("id=" + ind);
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(v.getContext(), cond);
		String telconparam = null;
		String telconparam1 = null;
		String telconparam2 = null;
		if (cursor.moveToFirst()) {
			telconparam = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			  cursor.close();
		  }
		 telecon.closeDb();
		 // A row that is missing or lacks the key gives -1, which matches only when the tapped
		 // row's value is also -1.
		 long light1=Lighttmstpget(telconparam);
		 // Relies on the rows of a group having consecutive ids starting at the tapped id.
		 cond = ("id=" +(ind+1));
		 cursor = telecon.Query(v.getContext(), cond);
		 if (cursor.moveToFirst()) {
			 telconparam1 = cursor.getString(cursor.getColumnIndex("telconparam"));
			  cursor.close();
		  }
		 telecon.closeDb();
		 long light2=Lighttmstpget(telconparam1);
		 cond = ("id=" +(ind+2));
		 cursor = telecon.Query(v.getContext(), cond);
		 if (cursor.moveToFirst()) {
			 telconparam2 = cursor.getString(cursor.getColumnIndex("telconparam"));
			  cursor.close();
		  }
		 telecon.closeDb();
		 long light3=Lighttmstpget(telconparam2);
		 // Both neighbours are compared with the first row, not with each other; if only id+2
		 // matches, the count is still 2.
		 int lianshu=1;
		 if(light1==light2){lianshu++;}
		 if(light1==light3){lianshu++;}
		 Intent intent = new Intent();
	        intent.putExtra("flag", flag);
	        intent.putExtra("index", index);
	        intent.putExtra("workid",WorkId);
	        // The id passed on is the last row in the group, e.g. a count of 3 for tapped id 7
	        // sends telconid 9.
	        switch(lianshu){
	        case 1:
	        	intent.putExtra("telconid",ind);
	        	intent.setClass(v.getContext(),
	        			Activity_sence_selectivity_light1.class);
	        	v.getContext().startActivity(intent);
	        	break;
	        case 2:
	        	intent.putExtra("telconid",ind+1);
	        	intent.setClass(v.getContext(),
	        			Activity_sence_selectivity_light2.class);
	        	v.getContext().startActivity(intent);
	        	break;
	        case 3:
	        	intent.putExtra("telconid",ind+2);
	        	intent.setClass(v.getContext(),
	        			Activity_sence_selectivity_light3.class);
	        	v.getContext().startActivity(intent);
	        	break;
	        }
	}	
}
/**
 * Looks up the tapped row's kind and opens the button screen for that kind of remote.
 */
class RemoteListener implements OnClickListener {
        public void onClick(View v) {
                int ind= (Integer)v.getTag();
                String cond = "id=" + ind;
                ihf_telecontroller telecon = new ihf_telecontroller();
                Cursor cursor = telecon.Query(v.getContext(), cond);
                // Stays 0 if no row matches the id, which sends the user to the case 0 screen.
                int kind = 0;
		if (cursor.moveToFirst()) {
		      kind = cursor.getInt(cursor.getColumnIndex("telconkind"));
		}
		cursor.close();
		telecon.closeDb();
                Intent intent = new Intent();
                intent.putExtra("flag", flag);
               	// Any kind without a case here, such as 2, starts no screen, and the tap does
               	// nothing visible.
               	switch(kind){
            	case 0:
            		intent.setClass(Activity_sence_controllist.this,
            				Activity_sence_selecbutton_tv.class);
            		intent.putExtra("index", index);
                    intent.putExtra("telconid",ind);
                    intent.putExtra("workid",WorkId);
            		Activity_sence_controllist.this.startActivity(intent);
            	break;
            	case 1://音响
            		intent.setClass(Activity_sence_controllist.this,
            				Activity_sence_selecbutton_sound.class);
            		intent.putExtra("index", index);
                    intent.putExtra("telconid",ind);
                    intent.putExtra("workid",WorkId);
            		Activity_sence_controllist.this.startActivity(intent);
            	break;
            	case 3://自定义
            		intent.setClass(Activity_sence_controllist.this,
            				Activity_sence_selecbutton_custom.class);
            		intent.putExtra("index", index);
                    intent.putExtra("telconid",ind);
                    intent.putExtra("workid",WorkId);
            		Activity_sence_controllist.this.startActivity(intent);
            	break;
            	case 4:
            		intent.setClass(Activity_sence_controllist.this,
            				Activity_sence_selecbutton_air.class);
            		intent.putExtra("index", index);
                    intent.putExtra("telconid",ind);
                    intent.putExtra("workid",WorkId);
            		Activity_sence_controllist.this.startActivity(intent);
            	break;
            	case 5://窗帘
            		intent.setClass(Activity_sence_controllist.this,
            				Activity_sence_selecbutton_curtain.class);
            		intent.putExtra("index", index);
                    intent.putExtra("telconid",ind);
                    intent.putExtra("workid",WorkId);
            		Activity_sence_controllist.this.startActivity(intent);
            	break;
            	}
           }
    }
}
