/*
 * Shows a two-button sheet for picking a picture source; each button runs the matching caller
 * listener, then closes the sheet.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.view.View;

public class SelectPicPopupWindow { 

	ButtonsGroupDialog bgDialog = null;
	
	public SelectPicPopupWindow(Activity context, final View.OnClickListener itemsOnClick1,
			final View.OnClickListener itemsOnClick2) {

		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("请选择一张图片");

		bgDialog.addButton("拍照", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The first button added calls itemsOnClick2 and the second calls itemsOnClick1,
				// the reverse of the argument order; dismiss follows the listener call.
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
