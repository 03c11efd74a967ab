package app.quavefen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.quavifen.QuaviFenUtils;

/**
 * 데이터 베이스 열기 유틸
 */
public final class DatabaseOpener {
    /**
     * 데이터베이스 열기
     *
     * @param context 컨텍스트
     * @return 데이터 베이스
     */
    public static SQLiteDatabase openDatabase(Context context) {
        File dbFile = new File(QuaviFenUtils.insertThenAppend(0,context.getFilesDir().getAbsolutePath(), "/smartmedic.db"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        return db;

    }
}
