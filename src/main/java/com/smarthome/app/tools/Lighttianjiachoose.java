/*
 * Shows a three-button sheet for choosing how many controls a new light has; each button starts
 * Activity_Light_Tj with that count under "lianshu" and the MAC passed in under "Mac", then closes
 * the sheet.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.smarthome.app.ui.Activity_Light_Tj;

public class Lighttianjiachoose {


	ButtonsGroupDialog bgDialog = null;
	private Activity con;
	private int index;
	private int Bntid;
	private int devid;
	private String Mac;

	public Lighttianjiachoose(final Activity context,final String mac) {
		
		
		con = context;
		Mac = mac;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择灯光类型");
		

		// Buttons are added from three controls down to one; the handlers differ only in the
		// lianshu value, 3, 2 or 1.
		bgDialog.addButton("三控", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent();
				// Extra keys are case-sensitive, so Activity_Light_Tj has to read "lianshu" and
				// "Mac" exactly as spelled here.
				intent0.putExtra("lianshu", 3);
				intent0.putExtra("Mac", Mac);
				intent0.setClass(v.getContext(), Activity_Light_Tj.class);
				v.getContext().startActivity(intent0);
				bgDialog.dismiss();
			}
		});
		
		bgDialog.addButton("二控", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent();
				intent0.putExtra("Mac", Mac);
				intent0.putExtra("lianshu", 2);
				intent0.setClass(v.getContext(), Activity_Light_Tj.class);
				v.getContext().startActivity(intent0);
				bgDialog.dismiss();
				
			}
		});
		
		bgDialog.addButton("单控", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent();
				intent0.putExtra("Mac", Mac);
				intent0.putExtra("lianshu", 1);
				intent0.setClass(v.getContext(), Activity_Light_Tj.class);
				v.getContext().startActivity(intent0);
				bgDialog.dismiss();
				
			}
		});
	

		

	}
	
	
	public void show()
	{
		bgDialog.show();
	}
	
}
