/*
 * Creates and versions the local SQLite file with two bed tables, which the two subclasses query
 * and edit. The constructor opens the file, so building any helper may create the tables or, after
 * a version bump, rebuild them.
 */
package com.jaldavex.hidok.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {
    public static final String database_name = "hidok.db";
    private static final int DATABASE_VERSION = 2;
    private SQLiteDatabase db;


    //nama table di database
    public static final String t_bed = "T_BED";
    public static final String t_bed_dtl = "T_BED_DTL";

    public DBhelper(Context context) {
        super(context, database_name, null, DATABASE_VERSION);
        // Opening now runs onCreate on first use, or onUpgrade when the stored version is below 2.
        db = getWritableDatabase();
    }

    // method membuat Table database jika table belum ada
    @Override
    public void onCreate(SQLiteDatabase db) {
        // STRING is not a SQLite type keyword, so these columns get NUMERIC affinity; no column is
        // a key, so duplicate ids are allowed.
        db.execSQL("CREATE TABLE "+t_bed+"(id STRING, nama STRING, deskripsi STRING, total STRING, kosong STRING, photoUrl STRING)");
        db.execSQL("CREATE TABLE "+t_bed_dtl+"(id STRING, nama STRING, id_bangsal STRING, nm_bangsal STRING, total STRING,  digunakan STRING, kosong STRING, kotor STRING, rusak STRING)");
    }

    //method upgrade Table database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no data: both tables are dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS "+t_bed);
        db.execSQL("DROP TABLE IF EXISTS "+t_bed_dtl);
        onCreate(db);
    }


}
