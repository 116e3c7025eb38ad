/*
 * Creates the schema of database "smarthome" and opens it through SQLiteOpenHelper. The two
 * shorter constructors fill in version 2 and a null cursor factory, so every path reaches the same
 * super constructor. onCreate runs the nine CREATE TABLE statements, and onUpgrade reruns them. As
 * a result the schema only grows by whole tables, and existing columns are never altered.
 */
package com.smarthome.app.sqlites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens database "smarthome", which holds the ihf_* tables. Every ihf_* class opens it with
 * version 2.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The version used by the two-argument constructor; raising it makes SQLiteOpenHelper call
     * onUpgrade the next time an older file is opened.
     */
    private static final int VERSION = 2;
    public DatabaseHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        // A null factory gives the platform's default cursors.
        super(context, name, factory, version);
    }
    public DatabaseHelper(Context context, String name)
    {
        this(context,name,VERSION);
    }

    public DatabaseHelper(Context context, String  name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A plain INTEGER PRIMARY KEY (no AUTOINCREMENT): a new row gets max(id)+1, which
        // Activity_Remote_Tj relies on when it predicts the next id.
        String ihf_devicebase = "CREATE TABLE if not exists ihf_devicebase(id INTEGER PRIMARY KEY NOT NULL, devname TEXT, devpic TEXT, devmac TEXT, devtype INTEGER, devonline INTEGER, devip TEXT)";
        String ihf_telecontroller = "CREATE TABLE if not exists ihf_telecontroller(id INTEGER PRIMARY KEY NOT NULL, telconname TEXT, telconpic TEXT, telconkind INTEGER, telconparam TEXT)";
        String ihf_sence = "CREATE TABLE if not exists ihf_sence(id INTEGER PRIMARY KEY NOT NULL, sencename TEXT, sencepic TEXT, sencework TEXT)";
        String ihf_aircaculbase = "CREATE TABLE if not exists ihf_aircaculbase(id INTEGER PRIMARY KEY NOT NULL, aircacu TEXT)";
        // ihf_recordebase is created here but is not in Tongbudata.TABLES, so backups leave it out
        // and a restore keeps its rows.
        String ihf_recordebase = "CREATE TABLE if not exists ihf_recordebase(id INTEGER PRIMARY KEY NOT NULL, recordlightid INTEGER, recordlightname TEXT, recordoperation INTEGER, recordopertime INTEGER)";
        String ihf_settingbase = "CREATE TABLE if not exists ihf_settingbase(id INTEGER PRIMARY KEY NOT NULL, setparam TEXT)";
        // Nothing uses these three tables, so they have no columns besides id.
        String ihf_light = "CREATE TABLE if not exists ihf_light(id INTEGER PRIMARY KEY NOT NULL)";
        String ihf_custombtn = "CREATE TABLE if not exists ihf_custombtn(id INTEGER PRIMARY KEY NOT NULL)";
        String ihf_autotask = "CREATE TABLE if not exists ihf_autotask(id INTEGER PRIMARY KEY NOT NULL)";
        db.execSQL(ihf_devicebase);
        db.execSQL(ihf_telecontroller);
        db.execSQL(ihf_sence);
        db.execSQL(ihf_aircaculbase);
        // The order of these statements does not matter, since no table refers to another.
        db.execSQL(ihf_recordebase);
        db.execSQL(ihf_settingbase);
        db.execSQL(ihf_light);
        db.execSQL(ihf_custombtn);
        db.execSQL(ihf_autotask);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement is "if not exists", so an older file only gains the tables it lacks.
        onCreate(db);
    }

}
