/*
 * Reads, adds and removes T_BED rows through the handle opened in the constructor; callers own the
 * returned cursors and must close them.
 */
package com.jaldavex.hidok.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBhelperBed extends DBhelper{

    private SQLiteDatabase db;

    public DBhelperBed(Context context) {
        super(context);
        db = getWritableDatabase();
    }

    public Cursor ListAll(){
        return db.rawQuery("SELECT * FROM "+t_bed,null);
    }

    public Cursor GetDataByName(String name){
        String Query = "SELECT * FROM "+t_bed+" WHERE nama like ?";
        // Substring match: "ICU" becomes "%ICU%"; an empty name gives "%%", matching every
        // non-null nama, and % or _ in the input act as wildcards.
        return db.rawQuery(Query,new String[]{"%"+name+"%"});
    }

    public int InsertItem(ContentValues contentValues){
       // insert returns the new rowid, or -1 if it fails.
       return (int) db.insert(t_bed,null,contentValues);

    }

    public void DeleteDataById(String id){
        String DeleteQuery = "DELETE FROM "+t_bed+" WHERE id = ?";
        // Removes every row with this id, since id is not unique.
        db.execSQL(DeleteQuery, new Object[]{String.valueOf(id)});
    }
    public void DeleteAllItem(){
        String DeleteAll = "DELETE FROM "+t_bed;
        db.execSQL(DeleteAll);
    }
}
