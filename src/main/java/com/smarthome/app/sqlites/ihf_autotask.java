/*
 * Each method builds its own DatabaseHelper at version 2 and gets a writable database, so calls
 * share no connection. The only state kept between calls is the handle Query leaves in openedDb
 * for closeDb. Write calls return nothing to the caller, whatever rows they touch.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_autotask in database "smarthome". Insert, Delete and Update close the
 * database they open; Query leaves it open for its cursor until closeDb.
 */
public class ihf_autotask {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_autotask",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause removes every row. The clause is used as written, with no bound
        // arguments, so it must hold no ? placeholders.
        db.delete("ihf_autotask",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 游标读取数据时仍需要数据库保持打开
        Cursor cursor = db.query("ihf_autotask", new String[] {},selection,new String[]{},null,null,null);
        // Kept so that closeDb can close this handle after the caller is done with the cursor. A
        // later Query overwrites it, and closeDb then reaches only the newer one.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row.
        db.update("ihf_autotask",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // A second call finds openedDb null and does nothing. The helper reference is dropped
        // without being closed.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
