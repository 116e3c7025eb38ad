/*
 * Wraps row operations on table bendi_autotask in the local database smarthomebendi, built by
 * Bendisqlite at version 2. Each write call opens the database, acts and closes it. Query keeps
 * its database open in openedDb for the returned cursor until closeDb, which only works on the
 * handle from the latest Query.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class bendi_autotask {
    SQLiteDatabase openedDb = null;
    Bendisqlite openedDbHelper = null;
    public long Insert(Context context , ContentValues values)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so callers
        // check the returned id against -1.
        long id = db.insert("bendi_autotask",null,values);
        db.close();
        return id;
    }
    public void Delete(Context context , String whereClause)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("bendi_autotask",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns all rows.
        // Selection is used as written, with no bound arguments.
        Cursor cursor = db.query("bendi_autotask", new String[] {},selection,new String[]{},null,null,null);
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        Bendisqlite dbHelper = new Bendisqlite(context,"smarthomebendi",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row in the table.
        db.update("bendi_autotask",values,whereClause,null);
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
