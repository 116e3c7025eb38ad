/*
 * Lets the user pick one learned key from a TV remote's numeric pad to build a custom command.
 * Keys are tagged 101 to 112. A tap reads the telconparam JSON of the ihf_telecontroller row whose
 * id is telconid and takes the entry keyed by the tag. That entry goes, together with flag,
 * workid, index and Bntid from the Intent, to CustomWorkInputWindow2. Keys without a stored entry
 * only show a not-learned toast, and nothing is sent or learned on this page.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.CustomWorkInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备红外遥控页面
 */
public class Activity_TV_num_custom extends Activity_Base {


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
     * WorkId, flag, telconid, Bntid and index come from the Intent extras and are passed unchanged
     * to the input window.
     */
    private int WorkId;
    private RemoteStudyWindow menuWindow;
    private int flag;
    private int telconid;
    private int Bntid;
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_tv_num_new);
        Intent intent = getIntent();
        // getExtras() must be non-null here; any absent key reads as 0.
        flag = intent.getExtras().getInt("flag");
        telconid = intent.getExtras().getInt("telconid");
        index = intent.getExtras().getInt("index");
        WorkId = intent.getExtras().getInt("workid");
        Bntid = intent.getExtras().getInt("Bntid");
        setActionBarTitle("自定义学习");
        Bangding();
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
    }

    /**
     * Only the action bar home item is handled, and it closes the page; any other item returns
     * false and stays unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch (id) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;

    }

    /**
     * Tags the keys 101 to 109 for Num1 to Num9, then 110 for xing, 111 for Num0 and 112 for jin;
     * the tag is the key looked up in the stored JSON.
     */
    public void Bangding() {
        Num1 = findViewById(R.id.tv_remote_num1);
        Num1.setTag(101);
        Num2 = findViewById(R.id.tv_remote_num2);
        Num2.setTag(102);
        Num3 = findViewById(R.id.tv_remote_num3);
        Num3.setTag(103);
        Num4 = findViewById(R.id.tv_remote_num4);
        Num4.setTag(104);
        Num5 = findViewById(R.id.tv_remote_num5);
        Num5.setTag(105);
        Num6 = findViewById(R.id.tv_remote_num6);
        Num6.setTag(106);
        Num7 = findViewById(R.id.tv_remote_num7);
        Num7.setTag(107);
        Num8 = findViewById(R.id.tv_remote_num8);
        Num8.setTag(108);
        Num9 = findViewById(R.id.tv_remote_num9);
        Num9.setTag(109);
        xing = findViewById(R.id.tv_remote_nums);
        xing.setTag(110);
        Num0 = findViewById(R.id.tv_remote_num0);
        Num0.setTag(111);
        jin = findViewById(R.id.tv_remote_numc);
        jin.setTag(112);
    }


    class Remoteworklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // kind is fixed at 0 and passed to the input window as is.
            int kind = 0;
            int buttonid = (Integer) v.getTag();
            int id = telconid;
            int ind = index;
            ihf_telecontroller telecon = new ihf_telecontroller();
            // The lookup uses telconid rather than index; for example, telconid 3 gives id=3.
            String cond = "id=" + telconid;
            String Swork = null;
            Cursor cursor = telecon.Query(Activity_TV_num_custom.this, cond);
            // With no matching row, Swork stays null and the tap ends in the not-learned toast.
            if (cursor.moveToFirst()) {
                String temp = cursor.getString(cursor.getColumnIndex("telconparam"));

                if (temp != null) {
                    System.out.println("temp:" + temp);
                    // The stored text uses ~ in place of double quotes, so they are restored
                    // before the JSON is parsed.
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
                }
                try {
                    // The tag is the key; for example, Num0 with tag 111 reads "111". A missing
                    // key throws in org.json and leaves button null.
                    button = (JSONObject) params.get(buttonid + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("id" + buttonid);
            System.out.println("标志" + button);
            // A key with no stored code only shows the not-learned toast.
            if (button == null) {
                Toast.makeText(Activity_TV_num_custom.this, "未学习", Toast.LENGTH_SHORT).show();
            } else {
                // The key's stored JSON object is handed over together with its tag and the values
                // taken from the Intent.
                CustomWorkInputWindow2 menuWindow = new CustomWorkInputWindow2(Activity_TV_num_custom.this, kind, id, buttonid, ind, flag, WorkId, button, Bntid);
                menuWindow.show();
            }

        }
    }


}
