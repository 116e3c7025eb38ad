/*
 * Shows the twelve-key numeric pad of a TV remote and either sends or learns the infrared code
 * behind each key. Bangding finds the keys and tags them 201 to 212. A tap looks up the
 * ihf_telecontroller row whose id is the Intent's "index", parses its telconparam JSON and takes
 * the entry keyed by the tapped key's tag. A found entry is sent through Fasong to device devid,
 * while a missing one opens RemoteStudyWindow so the key can be learned, and a long press goes
 * straight to learning. Replies arrive through a Handler bound to HttpModel, which is bound on
 * resume and cleared on pause.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.tools.VibrateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外控制器的数字控制页
 */
public class Activity_TV_moreselect extends Activity_Base {


    private View Num1;
    private View Num2;
    private View Num3;
    private View Num4;
    private View Num5;
    private View Num6;
    private View Num7;
    private View Num8;
    private View Num9;
    private View Num0;
    private View xing;
    private View jin;

    /**
     * Holds the learning window opened most recently; each tap or long press that needs one
     * replaces it.
     */
    private RemoteStudyWindow menuWindow;
    /**
     * Row id of this remote in ihf_telecontroller; every tap uses it as the lookup condition and
     * passes it to the learning window.
     */
    private int index;
    /**
     * Handler given to HttpModel: onResume makes one that reports only what==0, and each send
     * replaces it with one that also reports what==14.
     */
    private Handler handler1;
    /**
     * A devid or controllkind of 0 is treated as having no online infrared device.
     */
    private int devid;
    private int controllkind;
    VibrateHelper vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_tv_more_new);
        Intent intent = getIntent();
        // The Intent must carry extras, or getExtras() returns null and this line throws; a
        // missing key reads as 0, which later counts as no device.
        index = intent.getExtras().getInt("index");
        devid = intent.getExtras().getInt("devid");
        controllkind = intent.getExtras().getInt("controllkind");
        System.out.println("devid3:" + devid);
        setActionBarTitle("编辑电视遥控器");
        /**
         * 1.定义震动器
         */
        vibrator = new VibrateHelper(this);
        // Bangding must run before the listener lines below, since they dereference the fields it
        // fills.
        Bangding();
        // Every key gets the same listener logic, and the keys are told apart only by their tags.
        Num1.setOnClickListener(new Remoteworklistener());
        Num2.setOnClickListener(new Remoteworklistener());
        Num3.setOnClickListener(new Remoteworklistener());
        Num4.setOnClickListener(new Remoteworklistener());
        Num5.setOnClickListener(new Remoteworklistener());
        Num6.setOnClickListener(new Remoteworklistener());
        Num7.setOnClickListener(new Remoteworklistener());
        Num8.setOnClickListener(new Remoteworklistener());
        Num9.setOnClickListener(new Remoteworklistener());
        xing.setOnClickListener(new Remoteworklistener());
        Num0.setOnClickListener(new Remoteworklistener());
        jin.setOnClickListener(new Remoteworklistener());
        // A long press skips the stored-code check, so a key that was already learned can be
        // learned again.
        Num1.setOnLongClickListener(new RebianjilongListener());
        Num2.setOnLongClickListener(new RebianjilongListener());
        Num3.setOnLongClickListener(new RebianjilongListener());
        Num4.setOnLongClickListener(new RebianjilongListener());
        Num5.setOnLongClickListener(new RebianjilongListener());
        Num6.setOnLongClickListener(new RebianjilongListener());
        Num7.setOnLongClickListener(new RebianjilongListener());
        Num8.setOnLongClickListener(new RebianjilongListener());
        Num9.setOnLongClickListener(new RebianjilongListener());
        xing.setOnLongClickListener(new RebianjilongListener());
        Num0.setOnLongClickListener(new RebianjilongListener());
        jin.setOnLongClickListener(new RebianjilongListener());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Handler is built each time the page comes to the front, and what==0 shows the
        // sent toast.
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Toast.makeText(Activity_TV_moreselect.this, "发送成功", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpModel.bindHandler(handler1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null detaches this page's handlers while it is not in front; onResume binds a
        // new HttpModel handler.
        HttpModel.bindHandler(null);
        UdpDataSource.registerHandler(null);
    }

    /**
     * Finds the twelve key views and tags each with the integer used as its key in the stored
     * JSON: 201 to 209 for Num1 to Num9, then 210 for xing, 211 for Num0 and 212 for jin.
     */
    public void Bangding() {
        Num1 = findViewById(R.id.tv_remote_num1);
        Num1.setTag(201);
        Num2 = findViewById(R.id.tv_remote_num2);
        Num2.setTag(202);
        Num3 = findViewById(R.id.tv_remote_num3);
        Num3.setTag(203);
        Num4 = findViewById(R.id.tv_remote_num4);
        Num4.setTag(204);
        Num5 = findViewById(R.id.tv_remote_num5);
        Num5.setTag(205);
        Num6 = findViewById(R.id.tv_remote_num6);
        Num6.setTag(206);
        Num7 = findViewById(R.id.tv_remote_num7);
        Num7.setTag(207);
        Num8 = findViewById(R.id.tv_remote_num8);
        Num8.setTag(208);
        Num9 = findViewById(R.id.tv_remote_num9);
        Num9.setTag(209);
        xing = findViewById(R.id.tv_remote_nums);
        xing.setTag(210);
        Num0 = findViewById(R.id.tv_remote_num0);
        Num0.setTag(211);
        jin = findViewById(R.id.tv_remote_numc);
        jin.setTag(212);
    }

    /**
     * With a device present, this opens RemoteStudyWindow for the pressed key's tag; otherwise it
     * shows the no-online-device toast. Returning true consumes the long press, so the click
     * listener does not also fire.
     */
    class RebianjilongListener implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            if (devid == 0 || controllkind == 0) {
                Toast.makeText(Activity_TV_moreselect.this, "没有在线的红外设备", Toast.LENGTH_SHORT).show();
            } else {
                int buttonid = (Integer) v.getTag();
                menuWindow = new RemoteStudyWindow(Activity_TV_moreselect.this, index, buttonid, 1, devid);
                menuWindow.show();
            }
            return true;
        }
    }

    /**
     * On each tap, this vibrates, reloads the stored codes from the database, and then either
     * sends the key's code or falls back to learning.
     */
    class Remoteworklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            vibrator.vibrate();
            int buttonid = (Integer) v.getTag();

            ihf_telecontroller telecon = new ihf_telecontroller();
            // The row is matched on index; for example, index 7 gives the condition id=7.
            String cond = "id=" + index;
            String Swork = null;
            Cursor cursor = telecon.Query(Activity_TV_moreselect.this, cond);
            // With no matching row, Swork stays null and the tap falls through to the learning
            // branch.
            if (cursor.moveToFirst()) {
                String temp = cursor.getString(cursor.getColumnIndex("telconparam"));

                if (temp != null) {
                    System.out.println("temp:" + temp);
                    // The stored text holds ~ where JSON needs double quotes, so these are turned
                    // back before parsing.
                    Swork = temp.replace("~", "\"");
                }
                cursor.close();

            }
            telecon.closeDb();
            JSONObject button = null;
            if (Swork != null && !"".equals(Swork)) {
                JSONObject params = null;
                try {
                    params = new JSONObject(Swork);
                } catch (JSONException e) {

                    e.printStackTrace();
                    // If the stored text can't be parsed, the tap ends here, after the vibration,
                    // with nothing sent or opened.
                    return;
                }
                try {
                    // JSON keys are the tags as strings; for example, Num5 with tag 205 reads
                    // entry "205". org.json throws when the key is absent, which leaves button
                    // null.
                    button = (JSONObject) params.get(buttonid + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("id" + buttonid);
            // With no stored code, learning opens only when both devid and controllkind are
            // nonzero; otherwise the user is told no device is online.
            if (button == null) {
                if (devid != 0 && controllkind != 0) {
                    System.out.println("id0" + buttonid);
                    menuWindow = new RemoteStudyWindow(Activity_TV_moreselect.this, index, buttonid, 1, devid);
                    menuWindow.show();
                } else {
                    Toast.makeText(Activity_TV_moreselect.this, "没有在线的红外设备", Toast.LENGTH_SHORT).show();

                }

            } else {
                SmartHomeApplication.notify_zhixing();
                System.out.println("controllkind:" + controllkind);
                System.out.println("devid:" + devid);
                // Only devid is checked on this branch, so a stored code is sent even when
                // controllkind is 0.
                if (devid == 0) {
                    Toast.makeText(Activity_TV_moreselect.this, "没有在线的红外设备", Toast.LENGTH_SHORT).show();
                } else {
                    // After sending, a new Handler replaces the one from onResume, so replies can
                    // also report what==14 as not logged in.
                    Fasong.fasong(Activity_TV_moreselect.this, button, 1, devid);
                    handler1 = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                Toast.makeText(Activity_TV_moreselect.this, "发送成功", Toast.LENGTH_SHORT).show();
                            }
                            if (msg.what == 14) {
                                Toast.makeText(Activity_TV_moreselect.this, "未登陆", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    HttpModel.bindHandler(handler1);
                }
            }
        }
    }
}
