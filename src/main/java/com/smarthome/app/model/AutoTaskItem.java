/*
 * Data holder for one automatic task; the constructor replaces xingqi with a fresh seven-entry
 * array, every entry false.
 */
package com.smarthome.app.model;

public class AutoTaskItem {
	
	public final static int ALARM_PENDING_INTENT_TAG_BASE = 1200; // 定时请求tag标签

	public int id;
	public String name;
	public int hour, minute;
	public boolean xingqi[];
	public int mode;
	public boolean huijia;
	public boolean lijia;	
	
	public AutoTaskItem() {
		this.id = 0;
		this.name = "";
		this.hour = 0;
		this.minute = 0;
		this.xingqi = null;
		
		this.huijia = false;
		this.lijia = false;
		
		xingqi = new boolean[7];
		for(int i = 0; i < 7; i++) {
			xingqi[i] = false;
		}
	}

}
