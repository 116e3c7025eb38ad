/*
 * A popup window built from the tianjianewdevice_pw layout, sized to full width and to the height
 * of its content. The cancel button and the add button each only dismiss the popup, and neither
 * click does anything more. Showing it is left to the caller through the inherited PopupWindow
 * methods.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;

import org.json.JSONObject;

public class TianjiadeviceWindow extends PopupWindow {

	private View mMenuView; 
	private Button Device_cancel,Device_tianjia;
	
	public TianjiadeviceWindow(Activity context,JSONObject DEVICE){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tianjianewdevice_pw, null);
		Device_cancel= (Button) mMenuView.findViewById(R.id.dev_cancel);
		Device_tianjia= (Button) mMenuView.findViewById(R.id.dev_tianjia);
		
		Device_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dismiss();
			}
		});
		Device_tianjia.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
	}
}
