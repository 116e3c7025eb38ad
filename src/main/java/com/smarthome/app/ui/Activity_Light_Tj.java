/*
 * Creates one to three light records in the remote-controller table from a single typed name, then
 * opens the matching light remote screen. The count arrives as the "lianshu" extra and the device
 * MAC as the "Mac" extra. The action-bar button picks one of three near-identical add methods by
 * that count. Each add method builds its rows through initial and inserts them with
 * ihf_telecontroller. It then reads an id back from the last row of a full query and starts
 * Activity_LightRemote1, 2 or 3 with that id.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemoteLight;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;

import java.util.Calendar;

public class Activity_Light_Tj extends Activity_Base {

	private EditText Name;
	/**
	 * Id read back from the last row after inserting; it keeps its previous value (0 on first use)
	 * when the query returns no rows.
	 */
	private int Tjid;
	private int lianshu;
	private String Mac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_tianjia);
		setActionBarTitle("添加灯光");

		Intent it=getIntent();
		// getExtras() is used without a check, so the starting intent must carry extras.
		lianshu=it.getExtras().getInt("lianshu");
		System.out.println("liansu"+lianshu);
		// Kept for initial, which embeds it in the stored parameter JSON of every row.
		Mac=it.getExtras().getString("Mac");
		
		Name=(EditText) findViewById(R.id.light_tianjia);

		
		addActionBarMenu("添加", new View.OnClickListener() {
            public void onClick(View v) {
                // Only counts 1, 2 and 3 do anything; any other value leaves the click with no
                // effect.
                switch (lianshu) {
                case 1:
                	Tianjia1();

                	break;
                case 2:
                	Tianjia2();
                	break;
                case 3:
                	Tianjia3();
                	break;
                default:
                    break;
                }
            }
        });
		
		
	}
	public void Tianjia1(){
		ContentValues telconparam = new ContentValues();
		
		String name=Name.getText().toString();
		// One timestamp per click, shared by every row created in that click.
		long time=Calendar.getInstance().getTimeInMillis();

		telconparam=initial(name,time);
		
		System.out.println("telconparam1:"+telconparam.get("telconname").toString());

		ihf_telecontroller telecon=new ihf_telecontroller();
		telecon.Insert(this, telconparam);

		ihf_telecontroller telecontroller=new ihf_telecontroller();
		// The selection is null, and the id is taken from whichever row the cursor returns last
		// after the insert above.
		Cursor cursor = telecontroller.Query(this,null);
		if (cursor.moveToLast()) {
			Tjid = cursor.getInt(cursor.getColumnIndex("id"));
		 
		}
		cursor.close();
		telecontroller.closeDb();
		System.out.println(Tjid+"");
		// The remote screen receives the row id as "index", the light device id from UdpModel, and
		// control kind 3.
		Intent it=new Intent();
		it.putExtra("index", Tjid);
		it.putExtra("devid", UdpModel.lightdevid);
		it.putExtra("controllkind", 3);
		it.setClass(this, Activity_LightRemote1.class);
		startActivity(it);

	}
	
	public void Tianjia2(){
		ContentValues telconparam1 = new ContentValues();
        ContentValues telconparam2 = new ContentValues();
		String name=Name.getText().toString();
		long time=Calendar.getInstance().getTimeInMillis();

		// A String plus an int concatenates, so a name of "Hall" gives rows "Hall1" and "Hall2".
		telconparam1=initial(name+1,time);
		telconparam2=initial(name+2,time);

		System.out.println("telconparam1:"+telconparam1.get("telconname").toString());
		System.out.println("telconparam2:"+telconparam2.get("telconname").toString());
		ihf_telecontroller telecon=new ihf_telecontroller();
		telecon.Insert(this, telconparam1);
		telecon.Insert(this, telconparam2);

		ihf_telecontroller telecontroller=new ihf_telecontroller();
		Cursor cursor = telecontroller.Query(this,null);
		if (cursor.moveToLast()) {
			Tjid = cursor.getInt(cursor.getColumnIndex("id"));

		}
		cursor.close();
		telecontroller.closeDb();
		System.out.println(Tjid+"");
		Intent it=new Intent();
		it.putExtra("index", Tjid);
		it.putExtra("devid", UdpModel.lightdevid);
		it.putExtra("controllkind", 3);
		// The two-row version opens the second remote screen.
		it.setClass(this, Activity_LightRemote2.class);
		startActivity(it);

	}
	public void Tianjia3(){
		ContentValues telconparam1 = new ContentValues();
		ContentValues telconparam2 = new ContentValues();
		ContentValues telconparam3 = new ContentValues();
		String name=Name.getText().toString();
		long time=Calendar.getInstance().getTimeInMillis();

		telconparam1=initial(name+1,time);
		telconparam2=initial(name+2,time);
		// Three rows get the suffixes 1, 2 and 3, but Tjid below still receives a single id.
		telconparam3=initial(name+3,time);
		System.out.println("telconparam1:"+telconparam1.get("telconname").toString());
		System.out.println("telconparam2:"+telconparam2.get("telconname").toString());
		System.out.println("telconparam3:"+telconparam3.get("telconname").toString());
		ihf_telecontroller telecon=new ihf_telecontroller();
		telecon.Insert(this, telconparam1);
		telecon.Insert(this, telconparam2);
		telecon.Insert(this, telconparam3);

		ihf_telecontroller telecontroller=new ihf_telecontroller();
		Cursor cursor = telecontroller.Query(this,null);
		if (cursor.moveToLast()) {
			Tjid = cursor.getInt(cursor.getColumnIndex("id"));

		}
		cursor.close();
		telecontroller.closeDb();
		System.out.println(Tjid+"");
		Intent it=new Intent();
		it.putExtra("index", Tjid);
		it.putExtra("devid", UdpModel.lightdevid);
		it.putExtra("controllkind", 3);
		it.setClass(this, Activity_LightRemote3.class);
		startActivity(it);

	}
	/**
	 * Builds one row. Kind 9 is the value Activity_Main selects when it reads lights. Every double
	 * quote in the RemoteLight JSON is stored as "~", and Activity_Main turns each "~" back into a
	 * quote before parsing.
	 */
	public ContentValues initial(String name,long time){
		ContentValues telconparam = new ContentValues();
		
		telconparam.put("telconname", name);
		telconparam.put("telconpic", "light_defaut.png");
		telconparam.put("telconkind", 9);
		telconparam.put("telconparam",RemoteLight.Lightremotebutton(time,0,0,0,Mac).toString().replace("\"", "~"));
		return telconparam;
	}
	
	

}
