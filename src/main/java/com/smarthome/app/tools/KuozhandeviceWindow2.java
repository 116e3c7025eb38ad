/*
 * Offers rename and delete for one device row through a ButtonsGroupDialog. After either database
 * change it calls initial, viewlist, fuwuqisend and Updatedevonlinesend on the owning
 * Activity_Devicelist, adding fuwuqisend to the sequence used by KuozhandeviceWindow. Delete also
 * recomputes the shared UdpModel.hongwaidevid from the rows that remain.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.ui.Activity_Devicelist;

public class KuozhandeviceWindow2 {
	private String Devicename = null;
	private int Id;
	private Activity_Devicelist con;
	private View mMenuView;
	private Button btn_rename, btn_delete, btn_cancel;


	public KuozhandeviceWindow2(final Activity_Devicelist context, int id) {

		this.Id = id;
		this.con = context;

		ihf_device device = new ihf_device();
		String cond = "id=" + Id;
		Cursor cursor = device.Query(con, cond);
		if (cursor.moveToFirst()) {
			this.Devicename = cursor.getString(cursor.getColumnIndex("devname"));
			cursor.close();
		}
		device.closeDb();
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		bgDialog.addButton("修改名称", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bgDialog.dismiss();
				Dialog.create(con).input("", "智能设备").setTitle("修改设备名称").negativeButton()
						.positiveButton("确定", new Dialog.OnClickListener() {
							@Override
							public boolean onClick(Dialog dlg) {
								String input = dlg.getInput().getText().toString();
								String cond = "id=" + Id;
								ihf_device device = new ihf_device();
								System.out.println("index:" + Id);

								Devicename = input;

								ContentValues value = new ContentValues();
								value.put("devname", Devicename);
								device.Update(con, value, cond);

								con.initial();
								con.viewlist();

								// Unlike KuozhandeviceWindow, fuwuqisend runs here before
								// Updatedevonlinesend.
								con.fuwuqisend();
								con.Updatedevonlinesend();

								return true;
							}
						}).modal(false).show();
			}
		});
		bgDialog.addButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ihf_device device = new ihf_device();
				String cond = "id=" + Id;

				device.Delete(v.getContext(), cond);
				// The value is cleared first and then set to the id of the first remaining
				// devtype=1 row. Deleting the only such device therefore leaves it at 0.
				UdpModel.hongwaidevid = 0;
				Cursor cursor = device.Query(v.getContext(),"devtype=1");
				if (cursor.moveToFirst()) {
					UdpModel.hongwaidevid = cursor.getInt(cursor.getColumnIndex("id"));
				}
				cursor.close();
				device.closeDb();
				con.initial();
				con.viewlist();
				con.fuwuqisend();
				con.Updatedevonlinesend();

				bgDialog.dismiss();
			}
		});

	}

	/**
	 * This initializer runs before the constructor body, so the dialog assigned there is not
	 * reset.
	 */
	ButtonsGroupDialog bgDialog = null;
	
	public void show() {
		bgDialog.show();
	}
	
}
