/*
 * Shows an action menu for one entry of a scene's stored command list, chosen by scene row id and
 * position. Rename closes the menu and opens WorkNameBianjiWindow for the same entry. Insert and
 * re-edit start Activity_sence_controllist with the row id, position and a flag of 1 or 2. Delete
 * decodes the row's sencework text, passes the list and position to JsonJiexi.RemoveJSONArray, and
 * writes the re-encoded result back. Cancel, or a tap above the button panel, only closes the
 * menu.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.ui.Activity_sence_controllist;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkNamekuozhanWindow extends PopupWindow {

	private Button Kuozhan_bianji, Kuozhan_cancel, Kuozhan_charu,Kuozhan_delete, Kuozhan_rebianji;
	private View mMenuView;

	/**
	 * Current name of the entry, handed to the rename popup as its starting text.
	 */
	private String Workname="";
	private Activity con;
	/**
	 * Scene row id: sent as the "index" extra and used in the "id=<index>" where-clause.
	 */
	private int index;
	/**
	 * Zero-based position of the entry in the decoded array, sent as the "workid" extra.
	 */
	private int WorkId=0;

	public WorkNamekuozhanWindow(final Activity context, int senceid, int workid,String workname) {
		super(context);
		WorkId=workid;
		index=senceid;
		Workname=workname;
		con=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sence_bianji_zlname_pw,
				null);
		Kuozhan_bianji = (Button) mMenuView
				.findViewById(R.id.sence_bianji_zlname_bianji);
		Kuozhan_cancel = (Button) mMenuView
				.findViewById(R.id.sence_bianji_zlname_cancel);
		Kuozhan_charu = (Button) mMenuView
				.findViewById(R.id.sence_bianji_zlname_charu);
		Kuozhan_delete = (Button) mMenuView
				.findViewById(R.id.sence_bianji_zlname_delete);
		Kuozhan_rebianji = (Button) mMenuView
				.findViewById(R.id.sence_bianji_zlname_rebianji);

	

		Kuozhan_bianji.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The menu closes first, then the rename popup opens centred on screen, anchored
				// to the activity's window, since the pressed button's window is gone.
				dismiss();
				new WorkNameBianjiWindow(con,index,WorkId,Workname).showAtLocation(
						con.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
		Kuozhan_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Kuozhan_rebianji.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The only difference between this launch and the insert button's launch is the
				// flag: 2 here, 1 there.
				intent.putExtra("flag", 2);
				intent.putExtra("index", index);
				intent.putExtra("workid", WorkId);
				intent.setClass(v.getContext(),Activity_sence_controllist.class);
				v.getContext().startActivity(intent);
				dismiss();
			}
		});
		Kuozhan_charu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				intent.putExtra("index", index);
				intent.putExtra("workid", WorkId);
				intent.setClass(v.getContext(),Activity_sence_controllist.class);
				v.getContext().startActivity(intent);
				dismiss();
			}
		});

		Kuozhan_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String Swork=null,cond="id=" + index;
				ihf_scene scence1 = new ihf_scene();
				System.out.println("index:"+index);
				Cursor cursor = scence1.Query(v.getContext(), cond);
				if(cursor.moveToFirst())
				{
					String temp=cursor.getString(cursor.getColumnIndex("sencework"));
				    if(temp!=null)
				    	{
				    	System.out.println("temp:"+temp);
				    	// The column keeps JSON with double quotes stored as '~'; swapping back
				    	// makes it parseable.
				    	Swork=temp.replace("~", "\"");
				    	}
					cursor.close();
				}
				scence1.closeDb();
				
				JSONArray sencework=new JSONArray();
				System.out.println("sencework3"+sencework);
				// A list that does not parse is left as it is and the menu stays open.
				if(Swork!=null)
				{
					try {
						sencework = new JSONArray(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}	
				
				System.out.println("sencework4"+sencework);
				// The array returned replaces the decoded one and is what gets saved.
				sencework=JsonJiexi.RemoveJSONArray(sencework, WorkId);
				
				
				System.out.println("sencework5"+sencework);
				ContentValues value = new ContentValues();
				value.put("sencework",sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
				ihf_scene scence = new ihf_scene();
				scence.Update(v.getContext(), value, cond);

				// Deleting only closes the menu; the activity stays open.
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

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Only an ACTION_UP above the button layout's top, in the root view's coordinates,
				// closes the menu; returning true consumes every touch.
				int height = mMenuView.findViewById(R.id.sence_bianji_zlname_layout)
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
