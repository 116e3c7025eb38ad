/*
 * Shows a full-width popup whose text field is prefilled with a device name. Confirming writes the
 * field's text as devname to the ihf_device row whose id is deviceid, finishes the host activity,
 * then closes the popup. Cancel, or a tap above the input area, only closes it.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_device;

public class DeviceRenameWindow extends PopupWindow {
	
	private Button Sure;
	private Button Cancel;
	private EditText Input;
	private View mMenuView;
	private String Devicename;
	private int index;
	private Activity con;
	
	/**
	 * The context must be an Activity because confirming calls finish() on it.
	 */
	public DeviceRenameWindow(Activity context, int deviceid, String devicename) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		index=deviceid;
		Devicename=devicename;
		// The layout is inflated without a parent and must contain every id looked up below.
		mMenuView = inflater.inflate(R.layout.sence_bianji_zlname_bianji_pw, null);
		Sure = (Button) mMenuView.findViewById(R.id.workname_sure);
		Cancel = (Button) mMenuView.findViewById(R.id.workname_cancel);
		Input = (EditText) mMenuView.findViewById(R.id.workname_input);
		Input.setText(Devicename);
		con=context;
		
		Cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();
			}
		});

		Sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String cond = "id=" + index;
				ihf_device device = new ihf_device();
				System.out.println("index:" + index);
				Devicename = Input.getText().toString();
				ContentValues value = new ContentValues();
				value.put("devname", Devicename);
				// The new name is saved with no check, so empty text is stored as well. Finishing
				// the host activity afterwards leaves the screen it was opened from.
				device.Update(v.getContext(), value, cond);
				con.finish();
				dismiss();

			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击空白处时关闭popwindow
		 mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // The input layout's top is its offset within mMenuView, so an ACTION_UP above it
				 // counts as a tap on the blank area. Returning true consumes every touch on the
				 // content view.
				 int height = mMenuView.findViewById(R.id.sence_bianji_zlname_input_layout).getTop();
                 int y=(int) event.getY();
                 if(event.getAction()==MotionEvent.ACTION_UP){
                         if(y<height){
                                 dismiss();
                         }
                 }
                 return true;
			}
		});

	}
}
