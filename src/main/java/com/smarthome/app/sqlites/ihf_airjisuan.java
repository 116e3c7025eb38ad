/*
 * Wraps row operations on table ihf_aircaculbase in database smarthome, which every call opens at
 * version 2 through DatabaseHelper. Insert, Delete and Update close the database before returning,
 * and Update also closes its helper. Query returns a cursor over a database that is still open and
 * kept in openedDb, which closeDb later closes.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ihf_airjisuan {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_aircaculbase",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause deletes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("ihf_aircaculbase",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns all rows.
        Cursor cursor = db.query("ihf_aircaculbase", new String[] {},selection,new String[]{},null,null,null);
        // Only the latest Query's handle is kept, so a second Query before closeDb leaves the
        // first database open.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("ihf_aircaculbase",values,whereClause,null);
        db.close();
        // Runs after the database is closed and only in Update; Insert and Delete close just the
        // database.
        dbHelper.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // A second call finds openedDb null and does nothing.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
