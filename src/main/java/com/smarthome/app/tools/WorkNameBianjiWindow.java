/*
 * Shows a rename popup for one entry of a scene's stored command list and saves the new name. The
 * constructor fills the text box with the current name. Pressing Sure reads the scene row with id
 * senceid and decodes its sencework text into a JSON array. It then sets telconindexname on the
 * object at position workid, re-encodes the array and updates the same row. After a save it
 * finishes the given activity as well as closing the popup; Cancel or a tap above the input panel
 * only dismisses.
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

public class WorkNameBianjiWindow extends PopupWindow {
	private View mMenuView;
	private Button Cancel;
	private EditText Input;
	private Button Sure;
	private String Workname="";
	/**
	 * Row id of the scene in ihf_scene, used to build the "id=<index>" where-clause.
	 */
	private int index;
	/**
	 * Zero-based position of the entry in the decoded JSON array.
	 */
	private int WorkId=0;
	private Activity con;

	public WorkNameBianjiWindow(final Activity context,int senceid,int workid,String workname) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WorkId=workid;
		index=senceid;
		Workname=workname;
		mMenuView = inflater.inflate(R.layout.sence_bianji_zlname_bianji_pw,
				null);
		Sure=(Button)mMenuView.findViewById(R.id.workname_sure);
		Cancel=(Button)mMenuView.findViewById(R.id.workname_cancel);
		Input=(EditText)mMenuView.findViewById(R.id.workname_input);
		Input.setText(Workname);
		con=context;
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same cond is used for the Query and the Update, so both touch one row; index
				// 7 gives "id=7".
				String Swork=null,cond="id=" + index;
				ihf_scene scence1 = new ihf_scene();
				System.out.println("index:"+index);
				Workname=Input.getText().toString();
				Cursor cursor = scence1.Query(v.getContext(), cond);
				if(cursor.moveToFirst())
				{
					String temp=cursor.getString(cursor.getColumnIndex("sencework"));
				    if(temp!=null){
				    	System.out.println("temp:"+temp);
				    	// The column holds JSON with each double quote stored as '~', so swapping
				    	// back gives parseable text: ~name~ becomes "name".
				    	Swork=temp.replace("~", "\"");
				    	}
					cursor.close();
				}
				scence1.closeDb();
				System.out.println("Sencework1:"+Swork);
				
				JSONArray sencework=new JSONArray();
				System.out.println("sencework3"+sencework);
				// A list that does not parse is left as it is and the popup stays open.
				if(Swork!=null)
				{
					try {
						sencework = new JSONArray(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}	
				try {
					// Only the name key of the chosen entry changes; its other keys are kept.
					sencework.getJSONObject(WorkId).put("telconindexname", Workname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ContentValues value = new ContentValues();
				value.put("sencework",sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
				ihf_scene scence = new ihf_scene();
				scence.Update(v.getContext(), value, cond);
				// The activity passed in is finished too, not just the popup.
				con.finish();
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
				// An ACTION_UP above the input layout's top, compared in the root view's
				// coordinates, counts as outside and dismisses; returning true consumes every
				// touch.
				int height = mMenuView.findViewById(R.id.sence_bianji_zlname_input_layout).getTop();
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
