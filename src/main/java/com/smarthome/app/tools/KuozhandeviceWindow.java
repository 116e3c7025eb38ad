/*
 * Shows a full-width popup for one device row in ihf_device, with rename, delete and cancel
 * buttons. The constructor reads the device's current name once. Rename opens an input dialog and
 * writes the new devname; delete removes the row. After either change, initial, viewlist and
 * Updatedevonlinesend are called on the owning Activity_Devicelist, in that order. Releasing a
 * touch above the button layout closes the popup.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.ui.Activity_Devicelist;

public class KuozhandeviceWindow extends PopupWindow {
	private String Devicename = null;
	private int Id;
	private Activity_Devicelist con;
	private View mMenuView;
	private Button btn_rename, btn_delete, btn_cancel;

	public KuozhandeviceWindow(final Activity_Devicelist context, int id) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent; its size comes from the setWidth and setHeight
		// calls below.
		mMenuView = inflater.inflate(R.layout.device_kuozhan_pw, null);
		btn_rename = (Button) mMenuView.findViewById(R.id.device_rename);
		btn_delete = (Button) mMenuView.findViewById(R.id.device_delete);
		btn_cancel = (Button) mMenuView.findViewById(R.id.device_cancel);

		this.Id = id;
		this.con = context;

		ihf_device device = new ihf_device();
		String cond = "id=" + Id;
		Cursor cursor = device.Query(con, cond);
		if (cursor.moveToFirst()) {
			// Devicename stays null when no row has this id.
			this.Devicename = cursor.getString(cursor
					.getColumnIndex("devname"));
			cursor.close();
		}
		device.closeDb();

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed first, and the input dialog is then built on the activity
				// rather than on the popup.
				dismiss();
				Dialog.create(con).input("", "智能设备")
						.setTitle("修改设备名称")
						.negativeButton()
						.positiveButton("确定",
								new Dialog.OnClickListener() {
									@Override
									public boolean onClick(Dialog dlg) {
										// The input is stored as typed; an empty string is written
										// as well.
										String input = dlg.getInput().getText()
												.toString();
										String cond = "id=" + Id;
										ihf_device device = new ihf_device();
										System.out.println("index:" + Id);

										Devicename = input;

										ContentValues value = new ContentValues();
										value.put("devname", Devicename);
										device.Update(con, value, cond);

										con.initial();
										con.viewlist();

										con.Updatedevonlinesend();

										return true;
									}
								}).modal(false)
						.show();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ihf_device device = new ihf_device();
				String cond = "id=" + Id;
				device.Delete(v.getContext(), cond);

				// The refresh calls run in the same order as after a rename, with the row already
				// gone from the database.
				con.initial();
				con.viewlist();
				con.Updatedevonlinesend();

				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top of device_kuozhan_layout marks where the buttons begin. An ACTION_UP
				// above it closes the popup: with a top of 600 px, releasing at y 300 dismisses
				// it. Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.device_kuozhan_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
