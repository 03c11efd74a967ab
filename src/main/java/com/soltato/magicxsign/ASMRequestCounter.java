package com.soltato.magicxsign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The certificate database: one table per PKI type whose bit is set in the mask (1 NPKI, 2 GPKI,
 * 4 PPKI, 8 MPKI), each holding DN, SIGN_CERT, SIGN_KEY, KM_CERT, KM_KEY and CERT_TYPE.
 */
final class ASMRequestCounter extends SQLiteOpenHelper {
    private static final String[] TABLES = { "NPKI", "GPKI", "PPKI", "MPKI" };
    private final int tableMask;

    ASMRequestCounter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int tableMask) {
        super(context, name, factory, version);
        this.tableMask = tableMask;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < TABLES.length; i++) {
            if ((tableMask & (1 << i)) != 0)
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES[i] + " (DN TEXT, SIGN_CERT BLOB, SIGN_KEY BLOB, "
                        + "KM_CERT BLOB, KM_KEY BLOB, CERT_TYPE INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
