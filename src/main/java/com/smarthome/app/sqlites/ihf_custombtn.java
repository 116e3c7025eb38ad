/*
 * Each call creates a fresh DatabaseHelper at version 2 and a writable database, so no connection
 * is shared between calls. The one piece of state kept is the database that Query leaves in
 * openedDb for closeDb. Callers should read the cursor fully, then call closeDb before the next
 * Query.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_custombtn in database "smarthome". Insert, Delete and Update close the
 * database they open; Query leaves it open for its cursor until closeDb.
 */
public class ihf_custombtn {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_custombtn",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause removes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("ihf_custombtn",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns all rows.
        Cursor cursor = db.query("ihf_custombtn", new String[] {},selection,new String[]{},null,null,null);
        // A second Query before closeDb overwrites this reference, so only the latest handle can
        // be closed here.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row.
        db.update("ihf_custombtn",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // Calling again finds openedDb null and does nothing.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
