/*
 * Keeps one SQLite helper for the whole app, built on first use from the application context, and
 * QueryManager asks it for the writable database on every query. Cupboard creates the tables the
 * first time the database file is made and adjusts them whenever DATABASE_VERSION rises.
 */
package com.pelvomex.officedisplay.controllers.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zenrarex.com.tmfilemanager.MyApplication;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The download database. Its tables are the Cupboard models MyApplication registers.
 */
public class ApplicationSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "officedisplay.db";
    /**
     * Raising this number makes onUpgrade run on devices that already have the database, so a
     * model that gains a field needs a higher version here.
     */
    private static final int DATABASE_VERSION = 1;

    private static ApplicationSQLiteOpenHelper sInstance;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot build two
     * helpers over the same file.
     */
    public static synchronized ApplicationSQLiteOpenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationSQLiteOpenHelper(MyApplication.getInstance());
        }
        return sInstance;
    }

    private ApplicationSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cupboard adds the tables and columns of registered models that are missing from the
        // existing schema.
        cupboard().withDatabase(db).upgradeTables();
    }
}
