/*
 * Every method makes its own DatabaseHelper at version 2 and a writable database, so nothing is
 * shared between calls. The exception is the database Query stores in openedDb, which must stay
 * open while its cursor is read and is closed only by closeDb. Callers should finish with one
 * cursor and call closeDb before querying again.
 */
package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_light in database "smarthome". Insert, Delete and Update close the
 * database they open; Query leaves it open for its cursor until closeDb.
 */
public class ihf_light {
    SQLiteDatabase openedDb = null;
    DatabaseHelper openedDbHelper = null;
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_light",null,values);
        db.close();
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause removes every row. The clause is used as written, with no bound
        // arguments.
        db.delete("ihf_light",whereClause,null);
        db.close();
    }
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty column array selects every column, and a null selection returns all rows.
        Cursor cursor = db.query("ihf_light", new String[] {},selection,new String[]{},null,null,null);
        // A second Query before closeDb overwrites this, and closeDb then closes only the newer
        // handle.
        openedDb=db;
        openedDbHelper=dbHelper;
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause applies values to every row.
        db.update("ihf_light",values,whereClause,null);
        db.close();
    }
    /**
     * 关闭已经打开的数据库
     * */
    public void closeDb(){
        // A second call finds openedDb null and does nothing. The helper reference is cleared
        // without being closed.
        if(openedDb!= null)
            openedDb.close();
        openedDb=null;
        openedDbHelper=null;
    }
}
