/*
 * Shows a two-button picture-source sheet whose buttons call listeners supplied by the caller and
 * then close it.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.view.View;

public class RemoteSelectPicWindow { 

	ButtonsGroupDialog bgDialog = null;
	
	public RemoteSelectPicWindow(Activity context, final View.OnClickListener itemsOnClick1,
			final View.OnClickListener itemsOnClick2) {

		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("请选择一张图片");

		bgDialog.addButton("拍照", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The second constructor listener serves the first button added and the first
				// listener the second, so argument order is the reverse of button order.
				itemsOnClick2.onClick(v);
				bgDialog.dismiss();
			}
		});
		
		bgDialog.addButton("从相册选择", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemsOnClick1.onClick(v);
				bgDialog.dismiss();
			}
		});
			
		

	}
	
	
	public void show()
	{
		bgDialog.show();
	}
	
	public void dismiss()
	{
		bgDialog.dismiss();
	}
}
