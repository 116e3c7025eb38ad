/*
 * Shows a bottom dialog of air-conditioner mode choices and, on a tap, builds a command from the
 * stored air-conditioner state and sends it to an infrared device. Each button stores its mode
 * constant in model and calls listner. listner reads the shared static HttpModel.airdata, gets the
 * mode's bit flow through RemoteDataType, saves the changed state through cunrushuju, and sends
 * the JSON through Fasong. cunrushuju and getshuju keep HttpModel.airdata and the local table row
 * in step.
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

/**
 * 空调模式选择
 *
 */
public class AirmodelselectWindow {
    private String airdata = null;

    ButtonsGroupDialog bgDialog = null;
    private int controllkind;// 控制类别
    private Activity con;
    /**
     * Row key (airtelconid) under which listner writes the changed state and reads it back.
     */
    private int index;
    /**
     * Id of the infrared device row; 0 means no device, and then nothing is sent.
     */
    private int devid;
    /**
     * Set by whichever button was tapped last; listner reads it, so each button sets it before
     * calling listner.
     */
    private String model;

    public AirmodelselectWindow(Activity context, String data, int id,
                                int kindid, int airdex) {
        airdata = data;
        devid = id;
        controllkind = kindid;
        index = airdex;
        // ButtonsGroupDialog closes the dialog after any button's listener has run.
        bgDialog = ButtonsGroupDialog.create(context);
        bgDialog.setTitle("选择您想要的操作");
        con = context;
        // 除湿
        bgDialog.addButton("除湿", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.DEHUM_MODEL;
                listner();
            }
        });
        // 制冷
        bgDialog.addButton("制冷", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.CODE_MODEL;
                listner();
            }
        });
        // 制热
        bgDialog.addButton("制热", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.HOT_MODEL;
                listner();
            }
        });
        // 通风
        bgDialog.addButton("通风", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.VENTI_MODEL;
                listner();
            }
        });
    }

    public void show() {
        bgDialog.show();
    }

    public void listner() {
        // While the shared state is null, only a toast is shown and nothing is stored or sent.
        if (HttpModel.airdata == null) {
            Toast.makeText(con, "未能获取空调数据", Toast.LENGTH_SHORT).show();
        } else {

            JSONObject jsonair = new JSONObject();
            try {
                // jsonair holds the state as it was before this tap; if parsing fails it stays an
                // empty object and only OpType is added to it.
                jsonair = new JSONObject(HttpModel.airdata);

            } catch (JSONException e1) {
                System.out.println("e1:" + e1.toString());
                e1.printStackTrace();
            }
            // The decoded state is kept in HttpModel.airremotedata, where other code can reach it.
            HttpModel.airremotedata = new RemoteDataType(HttpModel.airdata);
            String OpType = null;
            try {
                // If getModeBitFlow or the save throws, OpType stays null and the row may not be
                // rewritten; the exception is only printed.
                OpType = HttpModel.airremotedata.getModeBitFlow(model);
                // restoreData gives the state after the mode change, and cunrushuju writes it to
                // the row and to HttpModel.airdata.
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
                // The device is looked up by id; mac and name are read only when a row exists.
                Cursor devcursor = device.Query(con, "id=" + devid);
                String inputdevmac = null;
                String inputdevname = null;
                if (devcursor.moveToFirst()) {
                    inputdevmac = (devcursor.getString(devcursor
                            .getColumnIndex("devmac")));
                    inputdevname = (devcursor.getString(devcursor
                            .getColumnIndex("devname")));
                }

                // The command is sent first, and the reply handler is bound through
                // HttpModel.bindHandler right after.
                Fasong.fasong(con, jsonair, 0, devid);
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A what of 0 shows a success toast and hands reply handling back to
                        // Activity_Remote_bianji_air.handler2; 14 shows a not-logged-in toast;
                        // other codes are ignored.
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
     * Copies one row's stored state into HttpModel.airdata, turning each ~ back into a double
     * quote; with no row or a null column the shared value stays as it was.
     */
    public void getshuju(int tlid) {
        bendi_airdata datawendu = new bendi_airdata();

        Cursor cursor = datawendu.Query(con, "airtelconid=" + tlid);
        if (cursor.moveToFirst()) {

            String temp = cursor.getString(cursor.getColumnIndex("airdata"));
            if(temp!=null)
            {
            HttpModel.airdata = temp.replace("~","\"");
            
            }
        }
        datawendu.closeDb();

    }

    /**
     * Sets HttpModel.airdata, stores it with each double quote replaced by ~, then reads it back
     * through getshuju; for example {"m":1} is stored as {~m~:1} and read back as {"m":1}. listner
     * calls it inside a try, so a failure here is only printed.
     */
    public void cunrushuju(int tlid, String airupdatedata) {
        bendi_airdata datawendu = new bendi_airdata();
        ContentValues values = new ContentValues();
        HttpModel.airdata = airupdatedata;
        values.put("airdata", HttpModel.airdata.replace("\"","~"));
        datawendu.Update(con, values, "airtelconid=" + tlid);
        getshuju(tlid);

    }
}
