/*
 * Each method opens its own DatabaseHelper at version 2, so calls do not share a connection. Query
 * differs from the other tables' wrappers: it returns rows ordered by recordopertime, highest
 * first. As elsewhere, the database behind that cursor stays in openedDb until closeDb.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_recordebase in database "smarthome". Insert, Delete and Update close the
 * database they open; Query leaves it open for its cursor until closeDb.
 */
public class ihf_recordebase {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_recordebase",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause removes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("ihf_recordebase",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The last argument is the ORDER BY clause: for stored values 5 and 9, the row with 9
        // comes first. An empty column array selects every column, and a null selection returns
        // all rows.
        Cursor cursor = db.query("ihf_recordebase", new String[] {},selection,new String[]{},null,null,"recordopertime desc");
        // A second Query before closeDb overwrites this, so only the newest handle is closed
        // there.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row.
        db.update("ihf_recordebase",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // A repeated call finds openedDb null and does nothing.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
