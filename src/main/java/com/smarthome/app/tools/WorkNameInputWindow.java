/*
 * Asks for a command name in a popup and saves a new entry into a scene's stored JSON list. The
 * constructor only keeps the control kind, control id, button id, scene row id, mode flag,
 * position and input value. Pressing Sure reads the row and decodes its sencework text. It builds
 * one entry from the kept values, the typed name and a fixed time of 0.5, places it by flag, and
 * writes the re-encoded list back. Cancel or a tap above the panel only dismisses.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkNameInputWindow extends PopupWindow {
	private View mMenuView;
	private Button Cancel;
	private EditText Input;
	private Button Sure;
	/**
	 * Placement mode: 0 appends, while 1 and 2 pass the list to the JsonJiexi insert and update
	 * calls with WorkId. Any other value saves the list unchanged.
	 */
	private int flag=0;
	private int index;
	/**
	 * Position used by modes 1 and 2; ignored when appending.
	 */
	private int WorkId=0;
	private int telconctrkind;//控件类型（现在UI支持的类型）
	private int telconid;//控件编号（对应控件）
	private int telconbtnid;//按钮编号（0,1,2,3,4,5,6,7...）
	private String telcondexname;//指令名字
	/**
	 * Stored unchanged as the entry's telconinvalue value.
	 */
	private JSONObject Telconinvalue;
	private String Swork="";
	private Activity con;
	public WorkNameInputWindow(final Activity context,int kind,int id,int btnid,int ind,int fla,int workid,JSONObject telconinvalue) {
		super();
		telconctrkind=kind;
		telconid=id;
		telconbtnid=btnid;
		index=ind;
		flag=fla;
		WorkId=workid;
		Telconinvalue=telconinvalue;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sence_workinput_pw,
				null);
		Sure=(Button)mMenuView.findViewById(R.id.workname_sure);
		Cancel=(Button)mMenuView.findViewById(R.id.workname_cancel);
		Input=(EditText)mMenuView.findViewById(R.id.workname_input);
		con=context;
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 telcondexname=Input.getText().toString();
				 double time=0.5d;
				 // Cleared on every press because the field outlives the click, so a missing row
				 // cannot reuse text from an earlier save.
				 Swork=null;
				String cond="id=" + index;
				ihf_scene scence1 = new ihf_scene();
				System.out.println("index:"+index);
				Cursor cursor = scence1.Query(v.getContext(), cond);
				if(cursor.moveToFirst())
				{
					String temp=cursor.getString(cursor.getColumnIndex("sencework"));
				    if(temp!=null){
				    	System.out.println("temp:"+temp);
				    // Tildes in the column stand for double quotes; swapping them back gives
				    // parseable JSON.
				    Swork=temp.replace("~", "\"");
				    	}
					cursor.close();
				}
				scence1.closeDb();
				System.out.println("Sencework1:"+Swork);
				
				// Stays empty when the row is missing or its column is null or blank, so the first
				// save starts a one-entry list. A list that does not parse is left as it is and the
				// popup stays open.
				JSONArray sencework=new JSONArray();
				System.out.println("sencework3"+sencework);
				if(Swork!=null && !"".equals(Swork))
				{
					try {
						sencework = new JSONArray(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}	
				JSONObject params = new JSONObject();
				try {
					params.put("telconctrkind", telconctrkind);//控件类型（现在UI支持的类型）
					params.put("telconid", telconid);//控件编号（对应控件）
					params.put("telconbtnid", telconbtnid);//按钮编号（0,1,2,3,4,5,6,7...）
					params.put("telconindexname", telcondexname);//指令名字
					// Every entry made here gets the same time value of 0.5.
					params.put("telconindextime", time);//指令速度
					params.put("telconinvalue", Telconinvalue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For a list of two entries, flag 0 makes the new entry the third; for flags 1 and
				// 2 the array returned by JsonJiexi replaces the whole list.
				if(flag==0)
				{
					sencework.put(params);
				}
				if(flag==1)sencework=JsonJiexi.InsertJSONArray(sencework,WorkId, params);
				if(flag==2)sencework=JsonJiexi.UpdateJSONArray(sencework,WorkId, params);
				
				ContentValues value = new ContentValues();
				value.put("sencework",sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
				ihf_scene scence = new ihf_scene();
				scence.Update(v.getContext(), value, cond);
				
				// Saving only closes the popup; the host activity keeps running.
				dismiss();
			}
		});
		
		

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为完全透明
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP above the top of sence_kuozhan_layout, in the root view's
				// coordinates, dismisses; all touches are consumed.
				int height = mMenuView.findViewById(R.id.sence_kuozhan_layout).getTop();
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
