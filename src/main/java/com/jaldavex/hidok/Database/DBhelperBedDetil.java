/*
 * The same operations as DBhelperBed, but on T_BED_DTL, with the name search on nm_bangsal instead
 * of nama.
 */
package com.jaldavex.hidok.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBhelperBedDetil extends DBhelper{

    private SQLiteDatabase db;

    public DBhelperBedDetil(Context context) {
        super(context);
        db = getWritableDatabase();
    }

    public Cursor ListAll(){
        return db.rawQuery("SELECT * FROM "+t_bed_dtl,null);
    }

    public Cursor GetDataByName(String name){
        String Query = "SELECT * FROM "+t_bed_dtl+" WHERE nm_bangsal like ?";
        // An empty name gives "%%" and matches every non-null nm_bangsal; % or _ in the input act
        // as wildcards.
        return db.rawQuery(Query,new String[]{"%"+name+"%"});
    }

    public int InsertItem(ContentValues contentValues){
       // Returns the new rowid, or -1 on failure.
       return (int) db.insert(t_bed_dtl,null,contentValues);

    }

    public void DeleteDataById(String id){
        String DeleteQuery = "DELETE FROM "+t_bed_dtl+" WHERE id = ?";
        // String.valueOf turns a null id into "null", so a null id deletes rows whose id is that
        // text.
        db.execSQL(DeleteQuery, new Object[]{String.valueOf(id)});
    }
    public void DeleteAllItem(){
        String DeleteAll = "DELETE FROM "+t_bed_dtl;
        db.execSQL(DeleteAll);
    }
}
