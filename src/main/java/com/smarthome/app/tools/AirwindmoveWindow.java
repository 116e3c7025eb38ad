/*
 * Shows a bottom dialog of air-conditioner swing choices and sends the matching infrared command.
 * The three buttons set AUTO_MODEL, WINSWEEP_L_R_MODEL or WINSWEEP_UP_DOWN_MODEL as model and call
 * listner. listner takes the shared HttpModel.airdata, gets that choice's bit flow, saves the new
 * state to the table row keyed by index, and passes the JSON to Fasong when a device id is set.
 * cunrushuju writes the state and reads it back through getshuju.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.RemoteDataType;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.ui.Activity_Remote_bianji_air;
import com.smarthome.app.ui.SmartHomeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AirwindmoveWindow {

    ButtonsGroupDialog bgDialog = null;
    private Activity con;
    /**
     * Id of the target infrared device row; 0 means the command is not sent.
     */
    private int devid;
    private String airdata = null;
    /**
     * Swing constant chosen by the last tap; it must be set before listner runs.
     */
    private String model;
    /**
     * airtelconid of the row that receives the changed state.
     */
    private int index;
    private int controllkind;

    public AirwindmoveWindow(Activity context, String data, int id, int Controllkind, int i) {
        airdata = data;
        devid = id;
        controllkind = Controllkind;
        index = i;
        // Each button's listener runs before the dialog closes itself.
        bgDialog = ButtonsGroupDialog.create(context);
        bgDialog.setTitle("选择您想要的操作");
        con = context;
        bgDialog.addButton("自动", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.AUTO_MODEL;
                listner();
            }
        });
        // 风向一
        bgDialog.addButton("风向一", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WINSWEEP_L_R_MODEL;
                listner();
            }
        });
        // 风向二
        bgDialog.addButton("风向二", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WINSWEEP_UP_DOWN_MODEL;
                listner();
            }
        });
    }

    public void show() {
        bgDialog.show();
    }

    public void listner() {
        // A null shared state stops the flow with a toast.
        if (HttpModel.airdata == null) {
            Toast.makeText(con, "未能获取空调数据", Toast.LENGTH_SHORT).show();
        } else {

            JSONObject jsonair = new JSONObject();
            try {
                // The JSON sent carries the state from before this tap; an unparsable state leaves
                // an empty object that gets only OpType.
                jsonair = new JSONObject(HttpModel.airdata);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpModel.airremotedata = new RemoteDataType(HttpModel.airdata);
            String OpType = null;
            try {
                // On any exception, OpType stays null and the row keeps its old state; the error
                // is only printed.
                OpType = HttpModel.airremotedata.getModeBitFlow(model);
                // The state after the swing change is saved and becomes the new shared value.
                cunrushuju(index, HttpModel.airremotedata.restoreData());
            } catch (Exception e) {
                System.out.println("e:" + e.toString());
            }
            try {
                jsonair.put("OpType", OpType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (devid == 0) {
                Toast.makeText(con, "没有在线的红外设备", Toast.LENGTH_SHORT).show();

            } else {
                SmartHomeApplication.notify_zhixing();

                ihf_device device = new ihf_device();
                // Device mac and name are filled only when the id matches a row.
                Cursor devcursor = device.Query(con, "id=" + devid);
                String inputdevmac = null;
                String inputdevname = null;
                if (devcursor.moveToFirst()) {
                    inputdevmac = (devcursor.getString(devcursor
                            .getColumnIndex("devmac")));
                    inputdevname = (devcursor.getString(devcursor
                            .getColumnIndex("devname")));
                }

                // Send first, then bind the reply handler through HttpModel.bindHandler.
                Fasong.fasong(con, jsonair, 0, devid);
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // For 0, a success toast appears and replies go back to
                        // Activity_Remote_bianji_air.handler2; for 14, a not-logged-in toast
                        // appears; other codes do nothing.
                        if (msg.what == 0) {
                            Toast.makeText(con, "发送成功", Toast.LENGTH_SHORT)
                                    .show();
                            HttpModel.bindHandler(Activity_Remote_bianji_air.handler2);

                        }
                        if (msg.what == 14) {
                            Toast.makeText(con, "未登陆", Toast.LENGTH_SHORT)
                                    .show();

                        }

                    }
                };

                HttpModel.bindHandler(handler);
                device.closeDb();

            }

        }
    }

    /**
     * Reads one row's state, restores double quotes from ~, and stores it in HttpModel.airdata
     * unless the column is null.
     */
    public void getshuju(int tlid) {
        bendi_airdata datawendu = new bendi_airdata();

        Cursor cursor = datawendu.Query(con, "airtelconid=" + tlid);
        if (cursor.moveToFirst()) {

            String temp = cursor.getString(cursor.getColumnIndex("airdata"));
            if (temp != null) {
                HttpModel.airdata = temp.replace("~", "\"");

            }
            System.out.println("shujuku" + HttpModel.airdata);
        }
        datawendu.closeDb();

    }

    /**
     * Quotes are stored as ~, so {"w":3} becomes {~w~:3}; reading back through getshuju leaves
     * HttpModel.airdata equal to what the table holds.
     */
    public void cunrushuju(int tlid, String airupdatedata) {
        bendi_airdata datawendu = new bendi_airdata();
        ContentValues values = new ContentValues();
        HttpModel.airdata = airupdatedata;
        values.put("airdata", HttpModel.airdata.replace("\"", "~"));
        datawendu.Update(con, values, "airtelconid=" + tlid);
        getshuju(tlid);

    }

}
