/*
 * Wraps row operations on table bendi_airdata in the local database smarthomebendi, which each
 * call opens at version 2 through Bendisqlite. Insert, Delete and Update open the database, act,
 * and close it within the call. Query has to leave its database open for the returned cursor, so
 * it stores the handle, and the caller calls closeDb once done reading.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class bendi_airdata {
    SQLiteDatabase openedDb = null;
    Bendisqlite openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("bendi_airdata",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause deletes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("bendi_airdata",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns every row.
        Cursor cursor = db.query("bendi_airdata", new String[] {},selection,new String[]{},null,null,null);
        // A second Query before closeDb replaces this reference, so closeDb then closes only the
        // latest handle.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("bendi_airdata",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
