package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_light in database "smarthome". No method here closes the database it opens.
 */
public class ihf_light {
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_light",null,values);
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause deletes every row.
        db.delete("ihf_light",whereClause,null);
    }
    /**
     * selection is raw SQL with no bound arguments, so it must not contain ? placeholders. The
     * empty column array means every column.
     */
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("ihf_light", new String[] {},selection,new String[]{},null,null,null);
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With a null whereClause, every row is updated.
        db.update("ihf_light",values,whereClause,null);
    }
}
