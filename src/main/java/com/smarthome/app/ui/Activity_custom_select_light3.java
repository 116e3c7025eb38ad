/*
 * Lets the user pick one on, off or toggle command for all three lights or for a single light,
 * name it, and pass it to RemotecustomdataModel.updatedata. onCreate reads the target ids from the
 * intent extras and gives every button its own SuperListener. Each click clears all highlights
 * through resetImages, highlights the chosen buttons, fills state, onoffkind and aboutall, and
 * opens editScene. The naming dialog packs those values with the light id into a command object.
 * Confirming it stores the command and, when an Activity_sence_controllist instance exists, closes
 * both screens.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemotecustomdataModel;
import com.smarthome.app.tools.Dialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking one command from a three-light remote and saving it into the
 * "telconcellsencework" JSON array of button Bntid of custom remote row id=index.
 */
public class Activity_custom_select_light3 extends Activity_Base {

	private ImageView Allon, Alloff;
	private ImageView Light1_on, Light1_off;
	private ImageView Light2_on, Light2_off;
	private ImageView Light3_on, Light3_off;

	/**
	 * Id sent for light 3 and for whole-remote commands; light 1 and light 2 use this value minus
	 * 2 and minus 1.
	 */
	private int telconid;	
	/**
	 * Last chosen command: state is 1 for on and 0 for off, onoffkind is 1 for the grad buttons
	 * and 0 otherwise, and aboutall is 1 only for the whole-remote buttons.
	 */
	private int state;
	private int onoffkind;
	private int aboutall;
	private int index;	
	/**
	 * Read from the extras and passed unchanged to RemotecustomdataModel.updatedata together with
	 * index, Bntid and WorkId; this screen does not otherwise use them.
	 */
	private int flag;
	private int WorkId;
	private int Bntid;
	/**
	 * View id of the last clicked button, kept as a field but only read inside onClick.
	 */
	int res;

	
	private int telconctrkind;
	private String telcondexname;

	
	/**
	 * Toggle flags for the grad buttons: true means the next grad click sends state 1. The on
	 * buttons set them to false and the off buttons to true, so a grad click after on sends off.
	 */
	private boolean all = true;
	private boolean l1 = true;
	private boolean l2 = true;
	private boolean l3 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_3);
		setActionBarTitle("灯光遥控器");

		Intent intent = getIntent();
		// The screen must be started with extras, since getExtras() is dereferenced directly; a
		// missing int key reads as 0.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		Bntid = intent.getExtras().getInt("Bntid");

		Allon = (ImageView) findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener());
		Alloff = (ImageView) findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener());
		// The grad views are not kept as fields because resetImages never changes their image.
		ImageView Allgrad = (ImageView) findViewById(R.id.all_grad);
		Allgrad.setOnClickListener(new SuperListener());


		Light1_on = (ImageView) findViewById(R.id.light1_on);
		Light1_on.setOnClickListener(new SuperListener());
		Light1_off = (ImageView) findViewById(R.id.light1_off);
		Light1_off.setOnClickListener(new SuperListener());
		ImageView Light1grad= (ImageView) findViewById(R.id.light1_grad);
		Light1grad.setOnClickListener(new SuperListener());
		Light2_on = (ImageView) findViewById(R.id.light2_on);
		Light2_on.setOnClickListener(new SuperListener());
		Light2_off = (ImageView) findViewById(R.id.light2_off);
		Light2_off.setOnClickListener(new SuperListener());
		ImageView Light2grad= (ImageView) findViewById(R.id.light2_grad);
		Light2grad.setOnClickListener(new SuperListener());
		Light3_on = (ImageView) findViewById(R.id.light3_on);
		Light3_on.setOnClickListener(new SuperListener());
		Light3_off = (ImageView) findViewById(R.id.light3_off);
		Light3_off.setOnClickListener(new SuperListener());
		ImageView Light3grad= (ImageView) findViewById(R.id.light3_grad);
		Light3grad.setOnClickListener(new SuperListener());
	}
	/**
	 * Asks for a command name, then builds the command from the given arguments and writes it back
	 * to the button's macro. The arguments are final copies, so later clicks do not change a dialog
	 * that is already open.
	 */
	public void editScene(final int telconid, final int state,
			final int onoffkind, final int aboutall) {

		Dialog.create(this)
				.input("", "输入指令名字")
				.setTitle("添加指令")
				.negativeButton()
				.positiveButton("确定", new Dialog.OnClickListener() {
					@Override
					public boolean onClick(Dialog dlg) {
						// An empty name is accepted and stored as is.
						String input = dlg.getInput().getText().toString();
						JSONObject param = new JSONObject();
						try {
							// lightid takes the parameter, which shadows the field, so it carries
							// the offset id; for light 1 with a base id of 12 it is 10. IRFRQ
							// below carries onoffkind.
							param.put("lightid", telconid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							param.put("state", state);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							param.put("IRFRQ", onoffkind);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							param.put("aboutall", aboutall);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These fields are set only to be copied into params; every command built
						// here has control kind 0, button id 0 and a fixed delay of 0.5 s.
						telconctrkind = 0;
						telcondexname = input;
						double time = 0.5;
						JSONObject params = new JSONObject();
						try {
							params.put("telconctrkind", telconctrkind);
							params.put("telconid", telconid);
							params.put("telconbtnid", 0);
							params.put("telconindexname", telcondexname);
							params.put("telconindextime", time);
							params.put("telconinvalue", param);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// flag, index, Bntid and WorkId all come from the starting intent, so the
						// caller decides which remote row, button and entry the command is written
						// to.
						RemotecustomdataModel.updatedata(Activity_custom_select_light3.this, params, flag, index, Bntid, WorkId);
                        // Both screens are finished only when that static instance is set;
                        // otherwise this screen stays open after saving.
                        if (Activity_sence_controllist.instance != null){
                            finish();
                            Activity_sence_controllist.instance.finish();

                        }
						return true;
					}
				}).modal(false).show();
	}
	class SuperListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Clearing first leaves only the buttons of the current click highlighted.
			resetImages();
			res = v.getId();
			// The ifs are not chained with else, but view ids are distinct, so at most one branch
			// runs per click.
			if (res == R.id.all_on) {
				// All on also highlights the three per-light on buttons and sets all to false, so
				// the next all-grad click sends off.
				Allon.setImageResource(R.drawable.all_on_pressed);
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind =0;
				aboutall =1;
				editScene(telconid,state,onoffkind,aboutall);
				all = false;
			}
			if (res == R.id.all_off) {
				Alloff.setImageResource(R.drawable.all_off_pressed);
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind =0;
				aboutall =1;
				editScene(telconid,state,onoffkind,aboutall);
				all = true;
			}
			if (res == R.id.all_grad) {
				// Example: at start all is true, so the first all-grad click sends state 1 with
				// onoffkind 1 and flips all to false; the next one sends state 0.
				if(all){
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
					state = 1;
				} else{
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
					state = 0;
				}
				onoffkind =1;
				aboutall =1;
				editScene(telconid,state,onoffkind,aboutall);
				all = !all;
			}

			if (res == R.id.light1_on) {
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind =0;
				aboutall =0;
				// Light 1 is addressed as telconid minus 2; with a base id of 12 the command
				// targets 10.
				editScene(telconid-2,state,onoffkind,aboutall);
				l1 = false;
			}
			if (res == R.id.light1_off) {
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind =0;
				aboutall =0;
				editScene(telconid-2,state,onoffkind,aboutall);
				l1 = true;
			}
			if (res == R.id.light1_grad) {
				if(l1){
					state = 1;
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind =1;
				aboutall =0;
				editScene(telconid-2,state,onoffkind,aboutall);
				l1 = !l1;
			}
			if (res == R.id.light2_on) {
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind =0;
				aboutall =0;
				// Light 2 is addressed as telconid minus 1.
				editScene(telconid-1,state,onoffkind,aboutall);
				l2 = false;
			}
			if (res == R.id.light2_off) {
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind =0;
				aboutall =0;
				editScene(telconid-1,state,onoffkind,aboutall);
				l2 = true;
			}
			if (res == R.id.light2_grad) {
				if(l2){
					state = 1;
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind =1;
				aboutall =0;
				editScene(telconid-1,state,onoffkind,aboutall);
				l2 = !l2;
			}

			if (res == R.id.light3_on) {
				Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind =0;
				aboutall =0;
				// Light 3 uses the base id unchanged, the same id the whole-remote buttons send.
				editScene(telconid,state,onoffkind,aboutall);
				l3 = false;
			}
			if (res == R.id.light3_off) {
				Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind =0;
				aboutall =0;
				editScene(telconid,state,onoffkind,aboutall);
				l3 = true;
			}
			if (res == R.id.light3_grad) {
				if(l3){
					state = 1;
					Light3_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light3_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind =1;
				aboutall =0;
				editScene(telconid,state,onoffkind,aboutall);
				l3 = !l3;
			}
		}
	}

	/**
	 * Puts every on and off button, including the two all buttons, back to its unpressed image;
	 * the grad buttons are never changed.
	 */
	public void resetImages() {
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light3_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light3_off.setImageResource(R.drawable.light_off_button_unpressed);
	}
}
