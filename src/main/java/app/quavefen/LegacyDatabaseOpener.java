/*
 * Opens the smartmedic1.db database in the app's files directory for reading and writing, but only
 * if the file already exists; otherwise it logs the expected path and returns null, so callers
 * must check for null before use.
 */
package app.quavefen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.quavifen.QuaviFenUtils;
import codec.CertFormatter;
import config.AppConfig;

public final class LegacyDatabaseOpener {
    /**
     * @param context 컨텍스트
     * @return 데이터 베이스, 파일이 없으면 null
     */
    public static SQLiteDatabase openDatabase(Context context) {
        String baseDir = context.getFilesDir().getAbsolutePath();
        File dbFile = new File(QuaviFenUtils.insertThenAppend(0,baseDir, "/smartmedic1.db"));
        SQLiteDatabase db;

        if (dbFile.exists()) db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        else {
            AppConfig.log("mvaccine", baseDir + "/smartmedic1.db" + CertFormatter.decodeMessage(""));
            db = null;
        }

        return db;
    }
}
