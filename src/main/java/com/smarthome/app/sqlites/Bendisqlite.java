/*
 * SQLiteOpenHelper that lays out the two local tables bendi_autotask and bendi_airdata. The
 * shorter constructors fill in version 2 and a null cursor factory.
 */
package com.smarthome.app.sqlites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bendisqlite extends SQLiteOpenHelper {
    private static final int VERSION = 2;
    public Bendisqlite(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public Bendisqlite(Context context, String name)
    {
        this(context,name,VERSION);
    }

    public Bendisqlite(Context context, String  name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file is first created. "if not exists" keeps these
        // statements harmless when a table is already there.
        String bendi_autotask = "CREATE TABLE if not exists bendi_autotask(id INTEGER PRIMARY KEY NOT NULL, autotaskname TEXT, autotaskquerytime TEXT, aototaskdevmode INTEGER,autosenceid INTEGER)";
        String  bendi_airdata = "CREATE TABLE if not exists  bendi_airdata(id INTEGER PRIMARY KEY NOT NULL, airdata TEXT, airpower INTEGER,airtelconid INTEGER)";
        db.execSQL(bendi_autotask);
        db.execSQL(bendi_airdata);
    }

    /**
     * Only logs, so raising the version above an existing database's version adds no tables or
     * columns. Schema changes here reach newly created files only.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("update a Database");
    }

}
