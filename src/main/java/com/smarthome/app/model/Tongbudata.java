/*
 * Turns the five backed-up tables into one Base64 JSON text and back. beifen reads every row, in
 * id order, into one JSON array per table, and HttpTongbu sends that text to the cloud through
 * HttpModel.Upload. huifu decodes such a text and checks that it parses. Then, in one transaction,
 * it empties and refills each table named in it; HttpXiazai runs huifu with the application
 * context. Both open the database through DatabaseHelper at version 2 and close it when done.
 */
package com.smarthome.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.smarthome.app.sqlites.DatabaseHelper;
import com.smarthome.app.ui.SmartHomeApplication;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud backup and restore of database "smarthome".
 *
 * The backup is a JSON object with one array per table, each row an object of all its columns
 * including id, e.g. {"ihf_sence":[{"id":3,"sencename":"回家","sencepic":"sence_defaut.png",
 * "sencework":null}],...}. Like the LAN-share file (Fenxiangbendi), the JSON text (UTF-8) is
 * Base64 encoded and every '+' is replaced by '~'.
 */
public class Tongbudata {
	/** The tables that are backed up, and replaced on restore. */
	public static final String[] TABLES = { "ihf_devicebase", "ihf_telecontroller",
			"ihf_sence", "ihf_aircaculbase", "ihf_settingbase" };

	public Tongbudata() {
	}

	/**
	 * 同步（备份）: uploads the backup through HttpModel.Upload. The reply reaches the handler
	 * bound to HttpModel with msg.what = RespCode (0 success, 14 not logged in).
	 */
	public void HttpTongbu(Context context, int UserID, int GroupID) {
		String uploadData = beifen(context);
		HttpModel.Upload(UserID, GroupID, uploadData);
	}

	/**
	 * 下载（恢复）: replaces the rows of every table found in FileData, keeping the row ids.
	 * Null or unreadable data changes nothing.
	 */
	public void HttpXiazai(String FileData) {
		// Uses the application's context, so no caller context is needed; huifu's true or false
		// result is not passed on.
		huifu(SmartHomeApplication.thisApp, FileData);
	}

	/**
	 * Builds the backup string of the tables in TABLES.
	 */
	public String beifen(Context context) {
		JSONObject tables = new JSONObject();
		DatabaseHelper dbHelper = new DatabaseHelper(context, "smarthome", 2);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			for (String table : TABLES) {
				JSONArray rows = new JSONArray();
				// A null column list selects every column, so a column added to a table is backed
				// up with no change here.
				Cursor cursor = db.query(table, null, null, null, null, null, "id");
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String name = cursor.getColumnName(i);
						// Each column keeps its SQLite storage type, so e.g. devtype 3 goes out as
						// the JSON number 3 and devname as a string; huifu maps them back by their
						// JSON type.
						switch (cursor.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER:
							row.put(name, cursor.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.put(name, cursor.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_STRING:
							row.put(name, cursor.getString(i));
							break;
						default:
							// NULL (blobs are not used by any table).
							row.put(name, JSONObject.NULL);
							break;
						}
					}
					rows.put(row);
				}
				cursor.close();
				tables.put(table, rows);
			}
		} catch (JSONException e) {
			// A JSONException, such as one from a NaN double, stops the loop, and only the tables
			// finished before it are in the backup.
			e.printStackTrace();
		}
		db.close();
		String json = tables.toString();
		String data = null;
		try {
			// Base64.DEFAULT wraps the output every 76 characters; the decoder in huifu skips
			// those line breaks.
			data = Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same form as the LAN-share file: '+' travels as '~'.
		return data.replace("+", "~");
	}

	/**
	 * Restores a string made by beifen. The whole data is parsed before the database is touched,
	 * and the tables are replaced in one transaction. Returns false when nothing was restored.
	 */
	public boolean huifu(Context context, String FileData) {
		if (FileData == null)
			return false;
		JSONObject tables;
		try {
			// '~' is turned back into '+' before decoding, which undoes beifen's last step; the
			// flags match the encoder's.
			byte[] bytes = Base64.decode(FileData.replace("~", "+"), Base64.DEFAULT);
			tables = new JSONObject(new String(bytes, "UTF-8"));
		} catch (Exception e) {
			// Not Base64, not UTF-8 or not a JSON object.
			e.printStackTrace();
			return false;
		}
		DatabaseHelper dbHelper = new DatabaseHelper(context, "smarthome", 2);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean ok = false;
		// Until setTransactionSuccessful runs, endTransaction rolls back, so the deletes made
		// before a bad row are undone too.
		db.beginTransaction();
		try {
			for (String table : TABLES) {
				// A table missing from the data keeps its rows.
				JSONArray rows = tables.optJSONArray(table);
				if (rows == null)
					continue;
				// All old rows go before any insert, so the ids from the data never clash with old
				// ids.
				db.delete(table, null, null);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					Iterator<String> keys = row.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// org.json reads whole numbers as Integer or Long and other numbers as
						// Double, so integers go back as INTEGER and decimals as REAL. Any other
						// value, such as a boolean, is stored as its text.
						Object value = row.get(key);
						if (value == JSONObject.NULL) {
							values.putNull(key);
						} else if (value instanceof Integer || value instanceof Long) {
							values.put(key, ((Number) value).longValue());
						} else if (value instanceof Number) {
							values.put(key, ((Number) value).doubleValue());
						} else {
							values.put(key, value.toString());
						}
					}
					// id is among the values, so every row keeps its id.
					db.insert(table, null, values);
				}
			}
			db.setTransactionSuccessful();
			// ok is set only after the commit mark, so a JSONException returns false.
			ok = true;
		} catch (JSONException e) {
			// A malformed row rolls back the whole restore.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
		return ok;
	}
}
