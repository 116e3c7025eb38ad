/*
 * Names a command through a Dialog with one input field instead of a popup. The constructor stores
 * the remote and button identifiers and builds the dialog once, and show() displays it. Confirming
 * writes a JSON object with the ids, the typed name and a fixed 0.5 s delay, under telconindexname
 * and telconindextime, to RemotecustomdataModel.updatedata with flag, index, custom id and work
 * id.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smarthome.app.model.RemotecustomdataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWorkInputWindow2 {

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
	 * Built once in the constructor, so show() always reuses the same dialog and its values.
	 */
	Dialog dlg = null;

	public CustomWorkInputWindow2(Activity context, int kind, int id, int btnid, int ind, int fla, int workid,
			JSONObject telconinvalue, int customid) {
		telconctrkind = kind;
		telconid = id;
		telconbtnid = btnid;
		index = ind;
		this.Customid = customid;
		this.flag = fla;
		WorkId = workid;
		Telconinvalue = telconinvalue;
		con = context;
		
		dlg = Dialog.create(con)
				.input("", "输入名字").setTitle("输入指令名字").negativeButton().positiveButton("确定", new Dialog.OnClickListener(){
					@Override
					public boolean onClick(Dialog dlg) {
						// The name comes from the dialog's own input field and is stored even when
						// empty.
						String input = dlg.getInput().getText().toString();
						telcondexname = input;
						double time = 0.5;
						Swork = null;
						String cond = "id=" + index;
						JSONObject remarks = new JSONObject();
						try {
							remarks.put("telconctrkind", telconctrkind);
							remarks.put("telconid", telconid);
							remarks.put("telconbtnid", telconbtnid);
							remarks.put("telconindexname", telcondexname);
							remarks.put("telconindextime", time);
							remarks.put("telconinvalue", Telconinvalue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						RemotecustomdataModel.updatedata(con, remarks, flag, index, Customid, WorkId);
						return true;
					}
				});

	}
	
	public void show(){
		dlg.show();
	}

}
