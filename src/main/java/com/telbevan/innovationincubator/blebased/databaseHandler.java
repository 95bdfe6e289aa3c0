package com.telbevan.innovationincubator.blebased;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The speed readings that the limiter sends, one row each in SPEEDREPORT. dat is
 * "yyyy-MM-dd HH:mm:ss", lat and lon are fixed-width digits (DDDMMmmm).
 */
public class databaseHandler extends SQLiteOpenHelper {

    public databaseHandler(Context context) {
        super(context, "speedreport.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SPEEDREPORT (dat TEXT, speed REAL, lat TEXT, lon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor execQuery(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    public void insert(String dat, double speed, String lat, String lon) {
        getWritableDatabase().execSQL("INSERT INTO SPEEDREPORT (dat, speed, lat, lon) VALUES (?, ?, ?, ?)",
                new Object[]{dat, speed, lat, lon});
    }
}
