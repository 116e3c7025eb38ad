/*
 * Static helpers that return a new JSONArray with one element removed, inserted or replaced at a
 * position. They work by copying the source element by element around that position. The source
 * array is never modified, but the element objects are shared between the old and new arrays, not
 * copied. Any exception during copying is printed and the partly built array is returned.
 */
package com.smarthome.app.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonJiexi {
	/**
	 * 删除JSONArray指定下标的元素
	 * 
	 * @param jarray
	 *            源JSONArray
	 * @param pos
	 *            待删除元素的下标
	 *            
	 * @return 新的JSONArray
	 */
	public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
		JSONArray Njarray = new JSONArray();
		try {
			for (int i = 0; i < jarray.length(); i++) {
				// A pos outside 0..length-1 matches no i, so the result is a full copy. For
				// example, [a, b, c] with pos 1 gives [a, c].
				if (i == pos)
					continue;
				Njarray.put(jarray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Njarray;
	}

	/**
	 * 插入JSONObject到JSONArray指定的位置
	 * 
	 * @param jarray
	 *            目标JSONArray
	 * @param pos
	 *            待插入位置的下标
	 * @param params
	 *            待添加的元素
	 * @return 新的JSONArray
	 */
	public static JSONArray InsertJSONArray(JSONArray jarray, int pos,
			JSONObject params) {
		JSONArray Njarray = new JSONArray();
		if (pos == 0) {
			Njarray.put(params);
			for (int i = 0; i < jarray.length(); i++) {
				try {
					Njarray.put(jarray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return Njarray;
		}
		try {
			// For example, [a, b] with pos 1 gives [a, p, b], and pos equal to the length appends
			// p. A pos past the end makes get throw inside this loop, so p is never added.
			for (int i = 0; i < pos; i++) {
				Njarray.put(jarray.get(i));
			}
			Njarray.put(params);
			for (int i = pos; i < jarray.length(); i++) {
				Njarray.put(jarray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Njarray;
	}

	/**
	 * 更新JSONArray中指定位置的元素
	 * 
	 * @param jarray
	 *            目标JSONArray
	 * @param pos
	 *            更新位置的下标
	 * @param params
	 *            待更新的元素
	 * @return 新的JSONArray
	 */
	public static JSONArray UpdateJSONArray(JSONArray jarray, int pos,
			JSONObject params) {
		JSONArray Njarray = new JSONArray();
		if (pos == 0) {
			Njarray.put(params);
			for (int i = 1; i < jarray.length(); i++) {
				try {
					Njarray.put(jarray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return Njarray;
		}
		try {
			for (int i = 0; i < pos; i++) {
				Njarray.put(jarray.get(i));
			}
			Njarray.put(params);
			// The tail resumes after pos, so the old element is dropped. For example, [a, b, c]
			// with pos 1 gives [a, p, c]; pos equal to the length appends p, because this loop
			// then runs zero times.
			for (int i = pos + 1; i < jarray.length(); i++) {
				Njarray.put(jarray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Njarray;
	}
}
