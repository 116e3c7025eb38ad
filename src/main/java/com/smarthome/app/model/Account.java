/*
 * Holds the signed-in account as static fields and mirrors them to preferences as strings: init
 * loads them, write saves the current values and writeNull stores the cleared form.
 */
package com.smarthome.app.model;

import android.content.Context;

import com.smarthome.app.tools.PreferencesUtils;

/**
 * 帐户信息的公共模型类
 */
public class Account {
	public static String tel = ""; // 电话号码
	public static long userId = -1; // 用户ID
	public static long groupId = -1; // 组ID
	public static String pwd = "";

	/**
	 * 初始化帐户信息
	 * 
	 * @param cxt
	 */
	public static void init(Context cxt) {
		Account.tel = PreferencesUtils.getString(cxt, "tel");
		// A missing preference (null) becomes an empty string.
		Account.tel = tel == null ? "" : tel;
      
		Account.pwd = PreferencesUtils.getString(cxt, "pwd");
		Account.pwd = pwd ==null ? "" : pwd;

		String userIdStr = PreferencesUtils.getString(cxt, "userId");
		// userId keeps its current value when the stored string is null or empty; a non-numeric
		// string makes parseLong throw.
		if (userIdStr != null && userIdStr.length() > 0) {
			Account.userId = Long.parseLong(userIdStr);
		}

		String groupIdStr = PreferencesUtils.getString(cxt, "groupId");
		if (groupIdStr != null && groupIdStr.length() > 0) {
			Account.groupId = Long.parseLong(groupIdStr);
		}
		}
    
	/**
	 * 写用户名信息
	 * 
	 * @param cxt
	 */
	public static void write(Context cxt) {
		PreferencesUtils.putString(cxt, "tel", Account.tel);
		// Ids are stored as decimal strings, so -1 is written as "-1" and init parses it back.
		PreferencesUtils.putString(cxt, "userId", Account.userId + "");
		PreferencesUtils.putString(cxt, "groupId", Account.groupId + "");
		PreferencesUtils.putString(cxt, "pwd", Account.pwd + "");

	}


	/**
	 * 清除账号信息
	 * 
	 * @param cxt
	 */
	public static void writeNull(Context cxt) {
		PreferencesUtils.putString(cxt, "tel", "");
		// Writes "-1" rather than an empty string, so init reads the ids back as -1, matching the
		// field defaults.
		PreferencesUtils.putString(cxt, "userId", "-1");
		PreferencesUtils.putString(cxt, "groupId", "-1");
		PreferencesUtils.putString(cxt, "pwd", "");
	}


}
