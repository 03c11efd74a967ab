/*
 * Opens smartmedic2.db in the app's files directory for reading and writing; with no create flag,
 * a missing file makes SQLiteDatabase.openDatabase throw instead of creating an empty database.
 */
package app.quavefen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.quavifen.QuaviFenUtils;

public final class SecondDatabaseOpener {
    /**
     * @param context 컨텍스트
     * @return 데이터 베이스
     */
    public static SQLiteDatabase openDatabase(Context context) {
        String baseDir = context.getFilesDir().getAbsolutePath();
        File dbFile = new File(QuaviFenUtils.insertThenAppend(0, baseDir, "/smartmedic2.db"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }
}
