/*
 * Wraps row operations on table ihf_devicebase in database smarthome, opened at version 2 through
 * a new DatabaseHelper in every call. Insert, Delete and Update open the database, act, and close
 * it within the call. Query returns its cursor over a database that stays open and is recorded in
 * openedDb until closeDb.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ihf_device {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_devicebase",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause deletes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("ihf_devicebase",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns every row.
        Cursor cursor = db.query("ihf_devicebase", new String[] {},selection,new String[]{},null,null,null);
        // Only the most recent Query's handle is kept, so a second Query before closeDb leaves the
        // first database open.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row.
        db.update("ihf_devicebase",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // A repeat call finds openedDb null and does nothing.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
