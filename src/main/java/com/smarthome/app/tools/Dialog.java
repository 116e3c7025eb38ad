/*
 * Dialog shows a screen-filling PopupWindow with a centred panel 80% of the screen width, anchored
 * to the activity's first content child. Builder methods fill in the title, content and buttons;
 * title and both buttons stay hidden until set. A button listener's return value decides whether
 * that click closes the window. Taps on the outer shadow and Back close it only when modal(false)
 * was set. Instances must come from create(), because the constructor alone leaves the window and
 * views unset.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;

/**
 * 支持我方定制风格的对话框
 * 
 * 使用样例: Dialog dlg = Dialog.create(this);
 * 		TextView tv = new TextView(this);
 * 		tv.setMinHeight(200);
 * 		tv.setGravity(Gravity.TOP);
 * 		tv.setText("I am a leaf on the wind...");
 * 		dlg.setContentView(tv);
 * 		dlg.positiveButton(null, new OnClickListener() {
			@Override
			public boolean onClick(Dialog dlg) {
				System.out.println("放大招了 (☆▽☆)");
				return true;
			}
		});
 * 		dlg.negativeButton(null, new OnClickListener() {
			@Override
			public boolean onClick(Dialog dlg) {
				System.out.println("我跑了");
				return true;
			}
		});
 * 		dlg.setTitle("标题");
 * 		dlg.show();
 * 
 */

public class Dialog {
	
	/**
	 * Return true to close the dialog after the click, or false to keep it open, for example to
	 * reject input.
	 */
	public static interface OnClickListener {
		public boolean onClick(Dialog dlg);
	}
	
	/**
	 * The activity must already have its content view set, since parentView is the first child of
	 * the content frame and show() anchors to it.
	 */
	Dialog(Activity con) {
		this.context = con;
                this.parentView = ((ViewGroup) con.findViewById(android.R.id.content)).getChildAt(0); 
                
		// 获得屏幕的宽度信息
        DisplayMetrics dm = new DisplayMetrics();
        con.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a screen 1080 px wide gives a panel 864 px wide.
        dialogWidth = (int)(dm.widthPixels * DIALOG_WIDTH_FACTOR);

        rootView = LayoutInflater.from(con).inflate(R.layout.widget_dialog, null, false);
	}
	
        float DIALOG_WIDTH_FACTOR = 0.8f;
	boolean isModal = true;
	
	int dialogWidth;
	View rootView;
	PopupWindow window;
	View parentView;
	View dialogView;
	FrameLayout contentContainer;
	TextView titleTv;
	TextView posBtn;
	TextView negBtn;
	OnClickListener listenerPosBtn;
	OnClickListener listenerNegBtn;
	Context context;
	
        /**
         * The constructor only inflates the layout; initDialog is what creates the window and
         * wires the views.
         */
        public static Dialog create(Activity con) {
                Dialog dlg = new Dialog(con);
                dlg.initDialog();
                return dlg;
        }

	void initDialog() {
                // Filling the screen lets the outer shadow view receive taps outside the panel.
                window = new PopupWindow(rootView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                dialogView = rootView.findViewById(R.id.widget_dialog);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialogView.getLayoutParams();
                // The width is written into the panel's existing layout params object, so it takes
                // effect when the window is first laid out.
                params.width = dialogWidth;
                contentContainer = (FrameLayout)dialogView.findViewById(R.id.widget_dialog_content);
		
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.widget_dialog_anim_style);
		dialogView.requestFocusFromTouch();
		
		// 事件处理
		titleTv = (TextView) dialogView.findViewById(R.id.widget_dialog_title);
		titleTv.setVisibility(View.GONE);
		
		listenerPosBtn = null;
		listenerNegBtn = null;
                
		posBtn = (TextView) dialogView.findViewById(R.id.widget_dialog_btn_positive);
		negBtn = (TextView) dialogView.findViewById(R.id.widget_dialog_btn_negative);
                posBtn.setVisibility(View.GONE);
                negBtn.setVisibility(View.GONE);
		posBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                                // With no listener, a click always closes the dialog; only a
                                // listener that returns false keeps it open.
                                boolean bDismiss = true;
				if (listenerPosBtn != null) {
					bDismiss = listenerPosBtn.onClick(Dialog.this);
				}
                                if (bDismiss) {
                                    window.dismiss();
                                }
			}
		});
		negBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                                boolean bDismiss = true;
				if (listenerNegBtn != null ){
                                        bDismiss = listenerNegBtn.onClick(Dialog.this);
				}
                                if (bDismiss) {
                                    window.dismiss();
                                }
			}
		});

		rootView.findViewById(R.id.widget_dialog_outer_shadow)
			.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isModal starts true, so outside taps do nothing unless modal(false) was called.
				if (!isModal) {
					window.dismiss();
				}
			}
		});
		
		dialogView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.getInstance().log("HERERERE");
                    
                    // Returning false lets the key go on to other handlers. This listener only
                    // sees keys while dialogView has focus.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !isModal) {
                        window.dismiss();
                    }

                    return false;
            }
        });
	}
	
	public Dialog message(String message) {
            TextView msgTv = new TextView(context);
            msgTv.setTextAppearance(context, R.style.widget_dialog_content_message);
            msgTv.setGravity(Gravity.CENTER);
            Resources res = context.getResources();
            msgTv.setPadding(0, res.getDimensionPixelSize(R.dimen.widget_dialog_content_message_paddingtop), 0, res.getDimensionPixelSize(R.dimen.widget_dialog_content_message_paddingbottom));
            msgTv.setText(message);
            // Content is appended, not swapped, so combining message and input stacks both views.
            return setContentView(msgTv);
	}

	public Dialog input(String value, String hint) {
            FrameLayout fl = new FrameLayout(context);
            EditText et = new EditText(context);
            // The fixed id is what lets getInput find this field later.
            et.setId(R.id.widget_dialog_textinput);
            fl.addView(et);
            fl.setPadding(0, (int)ScreenUtils.dpToPx(context, 17), 0, (int)ScreenUtils.dpToPx(context, 17));

            et.setTextSize(16);
            et.setTextColor(context.getResources().getColor(R.color.appcolor3));
            et.setText(value);
            et.setHint(hint);
            return setContentView(fl);
	}

	public EditText getInput() {
            // This returns null when input() was never called on this dialog.
            return (EditText) contentContainer.findViewById(R.id.widget_dialog_textinput);
	}

	public Dialog setTitle(String title) {
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		return this;
	}
	
	public Dialog positiveButton(String title, OnClickListener l) {
		// A null title keeps the button text from the layout. A null listener makes the button
		// just close the dialog.
		if (title != null)
			posBtn.setText(title);
		listenerPosBtn = l;
		posBtn.setVisibility(View.VISIBLE);
		return this;
	}
	
	public Dialog positiveButton() {
		return positiveButton(null, null);
	}
	
	public Dialog negativeButton(String title, OnClickListener l) {
		if (title != null)
			negBtn.setText(title);
		listenerNegBtn = l;
		negBtn.setVisibility(View.VISIBLE);
		return this;
	}
	
	public Dialog negativeButton() {
		return negativeButton(null, null);
	}
	
	public void show() {
		// The window is centred over the screen that parentView belongs to.
		window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		window.dismiss();
	}
	
    public Dialog modal(boolean b) {
        isModal = b;
        return this;
    }

    public Dialog setContentView(View content) {
        contentContainer.addView(content);
        // addView gives the child FrameLayout params when it has none, so this cast works for
        // views built without params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        return this;
    }
}
