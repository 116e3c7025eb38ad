/*
 * Builds a three-button action sheet for one stored remote, the ihf_telecontroller row whose id is
 * the given index. The constructor reads that row's telconkind once, so the handlers act on the
 * kind as it stood when the sheet was built. One handler opens a general edit screen, one opens
 * the remote editor that fits the kind, and one deletes the row; each then dismisses the sheet.
 * Callers construct the object and then call show().
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_Remote_bianji;
import com.smarthome.app.ui.Activity_Remote_bianji_Sound;
import com.smarthome.app.ui.Activity_Remote_bianji_TV;
import com.smarthome.app.ui.Activity_Remote_bianji_air;
import com.smarthome.app.ui.Activity_Remote_custom;
import com.smarthome.app.ui.Fragment_sence;

public class KuozhanremoteWindow {

	/**
	 * Created in the constructor and dismissed by every button handler once its action is done.
	 */
	ButtonsGroupDialog bgDialog = null;
	private Activity con;
	private int index;
	/**
	 * Stays 0 when no row has the given id, which sends the remote-editor button to the TV screen.
	 */
	private int telconkind;
	
	public KuozhanremoteWindow(final Activity context, final int ind) {

		this.index = ind;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		
		con = context;
				
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		Cursor cursor = telecon.Query(context, cond);
		// Only the first row matching the id supplies telconkind.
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
				intent.setClass(v.getContext(), Activity_Remote_bianji.class);
				v.getContext().startActivity(intent);
				bgDialog.dismiss();
						
				
			}
		});
		
		bgDialog.addButton("编辑遥控器", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
		    	intent.putExtra("index",index);
				intent.putExtra("controllkind", 3);
		    	intent.putExtra("devid", UdpModel.hongwaidevid);

		    	// Kind 0 opens the TV editor, 1 the Sound editor, 3 the custom one and 4 the air
		    	// one; kind 2 or any other value starts nothing, yet the sheet still closes below.
		    	switch(telconkind) {
		    		case 0:
		    			intent.setClass(v.getContext(), Activity_Remote_bianji_TV.class);
		    			v.getContext().startActivity(intent);
			    		break;
		    		case 1:
		    			intent.setClass(v.getContext(), Activity_Remote_bianji_Sound.class);
		    			v.getContext().startActivity(intent);
			    		break;
		    		case 3:
		    			intent.setClass(v.getContext(), Activity_Remote_custom.class);
		    			v.getContext().startActivity(intent);
			    		break;
		    		case 4:
		    			intent.setClass(v.getContext(), Activity_Remote_bianji_air.class);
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
				
				ihf_telecontroller telecon = new ihf_telecontroller();
				String cond = "id=" + index;
				telecon.Delete(v.getContext(), cond);
				// Reruns the fragment's resume work right after the delete; with no registered
				// instance only the row is removed.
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
