/*
 * Reads the kind of the row whose id is index once, at construction, then wires three handlers
 * onto one ButtonsGroupDialog. The first hands index and Lianshu to an edit screen, the second
 * opens a remote screen picked by kind and count, and the third deletes the group's rows. Every
 * handler dismisses the sheet after acting; the delete also sets a flag on Activity_Main and
 * reruns the onResume of Fragment_sence when an instance exists. Callers construct the object and
 * then call show().
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_CurtainRemote;
import com.smarthome.app.ui.Activity_LightRemote1;
import com.smarthome.app.ui.Activity_LightRemote2;
import com.smarthome.app.ui.Activity_LightRemote3;
import com.smarthome.app.ui.Activity_Main;
import com.smarthome.app.ui.Activity_light_bianji;
import com.smarthome.app.ui.Fragment_sence;

/**
 * Action sheet for a light or curtain entry with Lianshu controls (1 to 3). Its rows are reached by
 * counting down from index.
 */
public class KuozhanremotelightWindow {

	ButtonsGroupDialog bgDialog = null;
	private Activity con;
	private int index;
	/**
	 * Only tested against 5 here; stays 0 when no row matches, which sends the remote button down
	 * the Lianshu path.
	 */
	private int telconkind;
	/**
	 * Count of rows in the group; only 1, 2 and 3 reach a light remote or a delete.
	 */
	private int Lianshu;
	
	public KuozhanremotelightWindow(final Activity context, final int ind, final int lianshu) {

		this.index = ind;
		this.Lianshu = lianshu;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		
		con = context;
				
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		Cursor cursor = telecon.Query(context, cond);
		if (cursor.moveToFirst()) {
			telconkind = cursor.getInt( cursor.getColumnIndex("telconkind") );
			cursor.close();
		}
		telecon.closeDb();
		
		bgDialog.addButton("编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("Lianshu", Lianshu);
				System.out.println("index"+index);
				intent.setClass(v.getContext(), Activity_light_bianji.class);
				v.getContext().startActivity(intent);
				bgDialog.dismiss();
						
				
			}
		});
		
		bgDialog.addButton("遥控器编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
		    	
		    	// A curtain group opens the curtain remote, as a tap on its tile does. Otherwise
		    	// Lianshu picks the light remote for one, two or three controls. Any other count
		    	// opens nothing, but the dialog still closes.
		    	if (telconkind == 5) {
		    		intent.putExtra("index", index);
		    		intent.putExtra("controllkind", 3);
		    		intent.setClass(v.getContext(), Activity_CurtainRemote.class);
		    		v.getContext().startActivity(intent);
		    	} else
		    	switch(Lianshu){
	    		case 1:
			    		intent.putExtra("index",index);
						intent.putExtra("controllkind", 3);
				    	// Light remotes also get the light device id under devid; the curtain
				    	// branch above sends none.
				    	intent.putExtra("devid", UdpModel.lightdevid);		    			
	    			intent.setClass(v.getContext(), Activity_LightRemote1.class);
	    			v.getContext().startActivity(intent);
		    		break;
	    		case 2:
	    			intent.putExtra("index",index);
					intent.putExtra("controllkind", 3);
			    	intent.putExtra("devid", UdpModel.lightdevid);		    			
	    			intent.setClass(v.getContext(), Activity_LightRemote2.class);
	    			v.getContext().startActivity(intent);
	    			break;
	    		case 3:
	    			intent.putExtra("index",index);
					intent.putExtra("controllkind", 3);
			    	intent.putExtra("devid", UdpModel.lightdevid);		    			
	    			intent.setClass(v.getContext(), Activity_LightRemote3.class);
	    			v.getContext().startActivity(intent);
		    		break;
	    		default:
	    			break;
	    	}	

				bgDialog.dismiss();
				
			}
		});
	
		
		bgDialog.addButton("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Set to 1 before any row is removed, even when Lianshu matches no case; this
				// class never clears it.
				Activity_Main.light_StateUpdateflag=1;
				ihf_telecontroller telecon = new ihf_telecontroller();
				// Deletes count down from index: with index 12 and Lianshu 3 the rows with ids 12,
				// 11 and 10 go; with Lianshu 2, rows 12 and 11.
				switch(Lianshu){
	    		case 1:
				String cond0 = "id=" + index;
				telecon.Delete(v.getContext(), cond0);
	    			break;
	    		case 2:
	    			String cond1 = "id=" + index;
					telecon.Delete(v.getContext(), cond1);
					int ii=index-1;
					cond1 = "id=" + ii;
					telecon.Delete(v.getContext(), cond1);
	    			break;
	    		case 3:
	    			String cond2 = "id=" + index;
					telecon.Delete(v.getContext(), cond2);
					int iii=index-1;
					cond2 = "id=" + iii;
					telecon.Delete(v.getContext(), cond2);
					iii=index-2;
					cond2 = "id=" + iii;
					telecon.Delete(v.getContext(), cond2);
		    		break;
	    		default:
	    			break;
	    		}
				
				// Reruns the fragment's resume work right after the deletes, if an instance is
				// registered.
				if(Fragment_sence.instance!=null){
	    			Fragment_sence.instance.onResume();
	    		}
				
				bgDialog.dismiss();
			}
		});

		

	}
	
	
	public void show()
	{
		bgDialog.show();
	}
	
}
