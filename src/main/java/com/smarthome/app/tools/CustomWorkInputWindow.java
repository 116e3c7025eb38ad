/*
 * A bottom popup with one text field for naming a command. The constructor stores the remote and
 * button identifiers and the JSON input value. Confirming builds a JSON object from those ids, the
 * typed name and a fixed 0.5 s delay, then passes it to RemotecustomdataModel.updatedata along
 * with flag, index, custom id and work id, and dismisses. Cancel dismisses without writing. A
 * touch released above the dialog area also dismisses.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemotecustomdataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWorkInputWindow extends PopupWindow {

	private View mMenuView;
	private Button Cancel, Sure;
	private EditText Input;
	private Activity con;
	private String telcondexname, Swork;
	private int index;
	private int telconctrkind;
	private int telconbtnid;
	private int telconid;
	private int flag;
	private JSONObject Telconinvalue;
	private int WorkId;
	private int Customid;

	/**
	 * kind, id and btnid go into the telconctrkind, telconid and telconbtnid keys. ind, fla,
	 * workid and customid are passed straight through to updatedata.
	 */
	public CustomWorkInputWindow(Activity context, int kind, int id, int btnid, int ind, int fla, int workid,
			JSONObject telconinvalue, int customid) {
		telconctrkind = kind;
		telconid = id;
		telconbtnid = btnid;
		index = ind;
		this.Customid = customid;
		this.flag = fla;
		WorkId = workid;
		Telconinvalue = telconinvalue;
		// 实例化选择按钮的Layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sence_workinput_pw, null);

		Sure = (Button) mMenuView.findViewById(R.id.workname_sure);
		Cancel = (Button) mMenuView.findViewById(R.id.workname_cancel);
		Input = (EditText) mMenuView.findViewById(R.id.workname_input);
		con = context;
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is used as typed, so an empty field stores an empty name.
				telcondexname = Input.getText().toString();
				double time = 0.5;
				Swork = null;
				String cond = "id=" + index;
				JSONObject remarks = new JSONObject();
				try {
					remarks.put("telconctrkind", telconctrkind);
					remarks.put("telconid", telconid);
					remarks.put("telconbtnid", telconbtnid);
					// In this window the name and delay are written under the keys telcondexname
					// and telcondextime.
					remarks.put("telcondexname", telcondexname);
					remarks.put("telcondextime", time);
					remarks.put("telconinvalue", Telconinvalue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RemotecustomdataModel.updatedata(con, remarks, flag, index, Customid, WorkId);

				dismiss();

			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Alpha 0 makes the popup background fully transparent, so only the inflated layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		this.mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Both getTop and event.getY are measured from mMenuView's top, as long as
				// sence_kuozhan_layout is a direct child. For example, with the layout top at 600
				// px, a release at y = 400 dismisses and a release at y = 700 does not.
				int height = mMenuView.findViewById(R.id.sence_kuozhan_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including those inside the dialog area.
				return true;
			}
		});

	}

}
