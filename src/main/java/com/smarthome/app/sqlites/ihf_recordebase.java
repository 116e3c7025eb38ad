package com.smarthome.app.sqlites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on table ihf_recordebase in database "smarthome". No method here closes the database it
 * opens.
 */
public class ihf_recordebase {
    public void Insert(Context context , ContentValues values)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("ihf_recordebase",null,values);
    }
    public void Delete(Context context , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null whereClause clears the whole table.
        db.delete("ihf_recordebase",whereClause,null);
    }
    /**
     * selection is literal SQL with no arguments, so it must not contain ? placeholders.
     */
    public Cursor Query(Context context , String selection)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows come back with the largest recordopertime first.
        Cursor cursor = db.query("ihf_recordebase", new String[] {},selection,new String[]{},null,null,"recordopertime desc");
        return cursor;
    }
    public void Update(Context context , ContentValues values , String whereClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context,"smarthome",2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("ihf_recordebase",values,whereClause,null);
    }
}
