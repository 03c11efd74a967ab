/*
 * Loads key/value settings from the smartmedic1.db database into a static Properties table and
 * writes single values back with a parameterised statement. Both methods open the database for
 * each call and close it when done, and any failure is printed and then rethrown. When the
 * database file is absent, loading returns an empty table and saving does nothing.
 */
package app.quavefen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Properties;

import app.crypto.BigIntMath;
import codec.CertFormatter;

/**
 * 환경정보 데이터 셋
 */
public final class PropertyStore {
    public static Properties properties = new Properties();

    /**
     * 환경 정보 로드
     *
     * @param context 컨텍스트
     * @return Properties 데이터셋
     */
    public Properties loadProperties(Context context) {
        // The table is static and shared, so clearing it first drops keys that have been removed
        // from the database since the last load.
        properties.clear();

        StringBuilder query = new StringBuilder(CertFormatter.decodeText(""));
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = LegacyDatabaseOpener.openDatabase(context);
            if (db != null) {
                cursor = db.rawQuery(query.toString(), null);
                while (cursor.moveToNext()) {
                    // put property
                    String value = cursor.getString(cursor.getColumnIndex(BigIntMath.unscramble("")));
                    // Properties rejects null values, so a NULL column becomes an empty string
                    // instead.
                    if (value == null) value = "";

                    properties.setProperty(cursor.getString(cursor.getColumnIndex(CertFormatter.decodeText(""))), value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }

            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return properties;
    }

    /**
     * @param context 컨텍스트
     * @param key     key
     * @param value   value
     */
    public void saveProperty(Context context, String key, String value) {
        SQLiteDatabase db = null;

        try {
            String query = BigIntMath.unscramble("");
            db = LegacyDatabaseOpener.openDatabase(context);

            if (db != null) {
                // The bound arguments are passed in the order value then key, so the query's
                // placeholders must follow that order.
                db.execSQL(query, new Object[]{value, key});
                // The in-memory copy is updated only after the statement succeeds.
                properties.setProperty(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
