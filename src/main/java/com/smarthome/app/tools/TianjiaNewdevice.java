/*
 * Offers one add-device action in a button dialog. When it is chosen, the discovered device is
 * stored as a new row, and the device list activity is then told to reload and report. The name
 * gets a per-type count suffix from getcount, which reads the table before the insert.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.altafen.smarthome.R;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.ui.Activity_Devicelist;

/**
 * 添加新的设备
 * 
 */
public class TianjiaNewdevice {	
	private Activity_Devicelist con;
	private Activity_Devicelist.params devicedata;
	ButtonsGroupDialog bgDialog=null;
	public TianjiaNewdevice(Activity_Devicelist context,Activity_Devicelist.params data)
	{
		bgDialog=ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		con=context;
		devicedata=data;
		bgDialog.addButton("添加设备", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ihf_device device = new ihf_device();
				ContentValues value = new ContentValues();
				// An empty name becomes the default-name string plus the count, and otherwise the
				// count is appended; with two rows of this type already stored, the suffix is 3.
				if(devicedata.name.equals("")){
					devicedata.name=v.getContext().getResources().getString(R.string.device_defautname)+getcount(devicedata.devtype);
				}else{
					devicedata.name+=getcount(devicedata.devtype);
				}
				value.put("devname",devicedata.name);
				value.put("devpic","device_defaut.png");
				value.put("devmac", devicedata.mac);
				value.put("devtype", devicedata.devtype);
				value.put("devonline ", 1);
				value.put("devip", devicedata.mask);
				device.Insert(con, value);
				/*重置一下UdpModel中定义的红外控制id*/
				UdpModel.hongwaidevid=0;
				// hongwaidevid ends as the id of the first row with devtype 1, or stays 0 when no
				// such row exists.
				Cursor cursor2 = device.Query(v.getContext(), "devtype=1");
				if (cursor2.moveToFirst()) {
					UdpModel.hongwaidevid = cursor2.getInt(cursor2.getColumnIndex("id"));
				}
				cursor2.close();
				device.closeDb();
				con.initial();
				con.viewlist();
				con.fuwuqisend();
				con.Updatedevonlinesend();
				bgDialog.dismiss();
			}
		});
	}
	//显示添加设备的弹窗
	public void show(){
		bgDialog.show();
	}
    /**
     * Returns the stored row count for the type plus one, so an empty table gives 1.
     */
    public int getcount(int type){
    	ihf_device device = new ihf_device();
		Cursor cursor = device.Query(con,"devtype="+type);
		int count=cursor.getCount();
		cursor.close();
		device.closeDb();
    	return count+1;
    }
}
