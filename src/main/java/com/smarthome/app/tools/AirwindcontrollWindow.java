/*
 * Shows a bottom dialog of fan-speed choices (auto, high, medium, low) for an air conditioner and
 * sends the matching infrared command. Each button stores its RemoteDataType constant in model and
 * calls listner. listner works from the shared static HttpModel.airdata: it derives the speed's
 * bit flow, saves the changed state to the local table row named by index, and sends the JSON
 * through Fasong. cunrushuju writes the state and getshuju reads it back, so the table and
 * HttpModel.airdata end up with the same value.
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

//空调风速选择
public class AirwindcontrollWindow {
    ButtonsGroupDialog bgDialog = null;
    private Activity con;
    /**
     * Infrared device row id; 0 blocks sending and shows a toast instead.
     */
    private int devid;
    private String airdata = null;
    /**
     * Fan-speed constant from the last tapped button, read by listner.
     */
    private String model;
    /**
     * airtelconid of the row where the changed state is saved.
     */
    private int index;
    private int controllkind;

    public AirwindcontrollWindow(Activity context, String airdata2, int devid2,
                                 int controllkind2, int index2) {
        airdata = airdata2;
        devid = devid2;
        controllkind = controllkind2;
        index = index2;
        // Each tapped button closes the dialog after its listener returns.
        bgDialog = ButtonsGroupDialog.create(context);
        bgDialog.setTitle("选择您想要的操作");
        con = context;
        bgDialog.addButton("自动", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WIN_AUTO_MODEL;
                listner();
            }
        });

        bgDialog.addButton("风速高", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WIN_HIGH_MODEL;
                listner();
            }
        });
        bgDialog.addButton("风速中", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WIN_MID_MODEL;
                listner();
            }
        });
        bgDialog.addButton("风速低", new android.view.View.OnClickListener() {

            public void onClick(View v) {
                model = RemoteDataType.WIN_LOW_MODEL;
                listner();
            }
        });

    }

    public void show() {
        bgDialog.show();
    }

    public void listner() {
        // With no shared state there is nothing to build a command from, so only a toast appears.
        if (HttpModel.airdata == null) {
            Toast.makeText(con, "未能获取空调数据", Toast.LENGTH_SHORT).show();
        } else {

            JSONObject jsonair = new JSONObject();
            try {
                // Parsed before cunrushuju replaces HttpModel.airdata, so the sent JSON is the
                // earlier state plus OpType; if parsing fails, the object stays empty.
                jsonair = new JSONObject(HttpModel.airdata);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpModel.airremotedata = new RemoteDataType(HttpModel.airdata);
            String OpType = null;
            try {
                // An exception here leaves OpType null and skips the save, and it is printed
                // rather than thrown.
                OpType = HttpModel.airremotedata.getModeBitFlow(model);
                // restoreData returns the state with the new fan speed, which becomes the stored
                // and shared value.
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
                // Mac and name are taken from the device row only if the query finds one.
                Cursor devcursor = device.Query(con, "id=" + devid);
                String inputdevmac = null;
                String inputdevname = null;
                if (devcursor.moveToFirst()) {
                    inputdevmac = (devcursor.getString(devcursor
                            .getColumnIndex("devmac")));
                    inputdevname = (devcursor.getString(devcursor
                            .getColumnIndex("devname")));
                }

                // Sending happens before the handler is bound, and replies reach that handler
                // through HttpModel.bindHandler.
                Fasong.fasong(con, jsonair, 0, devid);
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // On what 0 a success toast appears and HttpModel is rebound to
                        // Activity_Remote_bianji_air.handler2; on 14 a not-logged-in toast
                        // appears.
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
     * Loads the stored state of one row into HttpModel.airdata, turning ~ back into double quotes;
     * a missing row or null column leaves the shared value unchanged.
     */
    public void getshuju(int tlid) {
        bendi_airdata datawendu = new bendi_airdata();

        Cursor cursor = datawendu.Query(con, "airtelconid=" + tlid);
        if (cursor.moveToFirst()) {

            String temp = cursor.getString(cursor.getColumnIndex("airdata"));
            if (temp != null) {
                HttpModel.airdata = temp.replace("~", "\"");

            }

            // Prints the shared value even when the column was null.
            System.out.println("shujuku" + HttpModel.airdata);
        }
        datawendu.closeDb();

    }

    /**
     * The ~ swap is undone by getshuju; for example {"s":2} is stored as {~s~:2}. Re-reading right
     * after the update makes HttpModel.airdata match the table.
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
