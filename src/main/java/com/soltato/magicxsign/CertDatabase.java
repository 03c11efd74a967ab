/*
 * Stores certificates and private keys in a local SQLite database, with one table for each
 * supported PKI type code (1, 2, 4 or 8). Each row holds a DN in column 0, then sign certificate,
 * sign key, KM certificate and KM key blobs, plus a CERT_TYPE column. Callers address a row by PKI
 * type, cert type and a zero-based position among the rows whose CERT_TYPE matches. Private
 * helpers turn that position into a cursor or a DN, and updates and deletes build their WHERE
 * clause from the DN read at that position. open() must run first: it sets the database handle and
 * caches one all-rows cursor per PKI type, and refreshCursors() requeries those cursors after each
 * successful write until close() releases them with the database.
 */
package com.soltato.magicxsign;

import static com.soltato.magicxsign.MagicXSign_Exception.CONTENT_ENTRY;
import static com.soltato.magicxsign.MagicXSign_Exception.DEBUG_ERROR;
import static com.soltato.magicxsign.MagicXSign_Exception.DEBUG_TRACE;
import static com.soltato.magicxsign.MagicXSign_Exception.DEBUG_WARNING;
import static com.soltato.magicxsign.MagicXSign_Exception.END_ENTRY;
import static com.soltato.magicxsign.MagicXSign_Exception.START_ENTRY;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import androidx.activity.SharedHelpers;
import app.quavifen.QuaviFenUtils;

/**
 * The public read and write methods are synchronized on the instance. Helper calls such as
 * updateCert from updateKey or insertCert re-enter the monitor the caller already holds, which
 * Java allows.
 */
public final class CertDatabase {
    /**
     * Set only by open(). Every query, update, insert and delete goes through this handle, so
     * calling those methods before open() dereferences null.
     */
    private SQLiteDatabase database = null;
    /**
     * Cursors over all rows of the tables for PKI types 1, 2, 4 and 8, in that order. They are
     * null until open() assigns them, are requeried after each successful write and are closed in
     * close().
     */
    private Cursor npkiCursor = null;
    private Cursor gpkiCursor = null;
    private Cursor ppkiCursor = null;
    private Cursor mpkiCursor = null;
    private boolean initialized = false;
    private ContentResolver contentResolver = null;
    private String providerUri = "content://com.soltato.provider.PKI_provider";
    /**
     * Kept from the constructor; the database itself is reached only through dbHelper.
     */
    private final Context context;
    /**
     * Created in the constructor with the file name CERT.db; open() asks it for a writable
     * database, or a readable one if that fails.
     */
    private ASMRequestCounter dbHelper;

    public CertDatabase(Context context) {
        this.context = context;
        this.dbHelper = new ASMRequestCounter(context, "CERT.db", null, 2, 15);
    }

    // Doubles embedded double quotes so the value stays inside its quoted token.
    private static String escapeQuoted(String value) {
        // For example a"b becomes a""b; a null value passes through as null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    // Returns the row position of the given DN among the rows of the cert type, or -1.
    private int findIndexByDn(int pkiType, int certType, String dn) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable_ByDN", START_ENTRY, DEBUG_TRACE);
        // Only rows whose CERT_TYPE equals certType are scanned, so the returned position is the
        // same index that queryByIndex and readDn accept.
        Cursor cursor = this.queryTable(pkiType, certType, false);
        boolean found = false;
        // Starts at -1 and is incremented before each row is read, so the first row yields 0. For
        // example, rows with DNs A, B and C searched for B stop the loop with position 1.
        int position = -1;
        String logText;
        String currentDn;
        if (cursor != null && cursor.moveToFirst()) {
            logText = "Search Table ->";

            while(true) {
                ++position;
                currentDn = cursor.getString(0);
                logText = logText + " <" + position + currentDn + " ->";
                // compareTo gives an exact, case-sensitive match, and the first matching row ends
                // the scan if the same DN appears more than once.
                if (currentDn.compareTo(dn) == 0) {
                    logText = QuaviFenUtils.concatStrings(logText, " Find Success!!");
                    found = true;
                    break;
                }

                // Reaching the last row without a match leaves found false, so the position
                // counted so far is discarded at the return.
                if (!cursor.moveToNext()) {
                    break;
                }
            }

            String message;
            if (found) {
                message = logText;
            } else {
                message = QuaviFenUtils.concatStrings(logText, "");
            }

            MagicXSign_Exception.logMessage("MagicXSign_DB", message, CONTENT_ENTRY, DEBUG_TRACE);
        } else {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Target Cursor is null", CONTENT_ENTRY, DEBUG_WARNING);
        }

        // This helper owns the cursor and closes it itself, whether or not a match was found.
        if (cursor != null) {
            cursor.close();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable_ByDN", END_ENTRY, DEBUG_TRACE);
        // -1 covers an unsupported PKI type, an empty result and no match alike.
        return found ? position : -1;
    }

    /**
     * Returns a cursor over the table for pkiType. With allRows true every row is returned and
     * certType is ignored; otherwise the selection limits rows to the given CERT_TYPE. The caller
     * owns any cursor returned and must close it.
     */
    private Cursor queryTable(int pkiType, int certType, boolean allRows) {
        String tableName;
        String selection = SharedHelpers.concat("CERT_TYPE=", certType);
        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable", START_ENTRY, DEBUG_TRACE);
        // Only types 1, 2, 4 and 8 reach the query. Anything else logs error 1013 and returns null
        // without touching the database, and callers treat that null as "not found".
        if (pkiType != 1) {
            if (pkiType != 2) {
                if (pkiType != 4) {
                    if (pkiType != 8) {
                        MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, QuaviFenUtils.concatWithInt("Not Supported PKI Type[", pkiType, "]"), CONTENT_ENTRY, DEBUG_ERROR);
                        MagicXSign_Exception.logMessage("MagicXSign_DB", "SerachTable", END_ENTRY, DEBUG_TRACE);
                        return null;
                    }
                    tableName = "";
                } else {
                    tableName = "";
                }
            } else {
                tableName = "";
            }
        } else {
            tableName = "";
        }

        // The label is used only to build the log text.
        String tableLabel = SharedHelpers.concat("TABLE[", tableName, "]");
        Cursor cursor;
        StringBuilder builder;
        if (allRows) {
            // With no selection the query returns every row of the table, which is how open()
            // builds its cached cursors.
            cursor = this.database.query(tableName, null, null, null, null, null, null);
            builder = new StringBuilder();
            builder.append(tableLabel);
            builder.append(" Search All Rows");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
        } else {
            // The CERT_TYPE selection is passed as the WHERE clause, with no selection arguments.
            cursor = this.database.query(tableName, null, selection, null, null, null, null);
            builder = new StringBuilder();
            builder.append(tableLabel);
            builder.append(" Search some Rows WHERE[");
            builder.append(selection);
            builder.append("]");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable", END_ENTRY, DEBUG_TRACE);
        return cursor;
    }

    /**
     * Overwrites all four blobs and CERT_TYPE of the row at index. The WHERE target comes from
     * readDn at that index, not from the dn argument, which only appears in the log. The index
     * must therefore still point at the intended row when this runs. Returns false for an
     * unsupported PKI type or when no row changes, and requeries the cached cursors on success.
     */
    private synchronized boolean updateCert(int pkiType, int certType, int index, String dn, byte[] signCert, byte[] signKey, byte[] kmCert, byte[] kmKey) {
        ContentValues values = new ContentValues();
        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateCert", START_ENTRY, DEBUG_TRACE);
        String tableName;
        StringBuilder builder;
        if (pkiType != 1) {
            if (pkiType != 2) {
                if (pkiType != 4) {
                    if (pkiType != 8) {
                        builder = new StringBuilder();
                        builder.append("Not Supported PKI Type[");
                        builder.append(pkiType);
                        builder.append("]");
                        MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, builder.toString(), CONTENT_ENTRY, DEBUG_ERROR);
                        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateCert", END_ENTRY, DEBUG_TRACE);
                        return false;
                    } else {
                        tableName = "";
                    }
                } else {
                    tableName = "";
                }
            } else {
                tableName = "";
            }
        } else {
            tableName = "";
        }

        builder = new StringBuilder();
        builder.append("");
        // readDn runs its own query, so the DN reflects the table contents at this moment.
        // Embedded quotes are doubled by escapeQuoted so the DN cannot end the quoted token early.
        builder.append(escapeQuoted(this.readDn(pkiType, certType, index)));
        builder.append("\"");
        String whereClause = builder.toString();
        builder = new StringBuilder();
        builder.append("TABLE[");
        builder.append(tableName);
        builder.append("] Where=");
        builder.append(whereClause);
        // Every column is written, null arrays included, so a caller changing one key must pass
        // the other existing blobs back in, as updateKey does.
        values.put("SIGN_CERT", signCert);
        values.put("SIGN_KEY", signKey);
        values.put("KM_CERT", kmCert);
        values.put("KM_KEY", kmKey);
        values.put("CERT_TYPE", certType);
        builder.append(" KEY_ID=");
        builder.append(dn);
        builder.append(" KEY_SIGN_CERT=");
        builder.append(signCert);
        String logText = builder.toString();
        // Length is logged only for non-null arrays. Appending an array itself writes its object
        // reference, not its bytes.
        if (signCert != null) {
            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_SIGN_CERT Len=");
            builder.append(signCert.length);
            logText = builder.toString();
        }

        builder = new StringBuilder();
        builder.append(logText);
        builder.append(" KEY_SIGN_KEY=");
        builder.append(signKey);
        logText = builder.toString();
        if (signKey != null) {
            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_SIGN_KEY Len=");
            builder.append(signKey.length);
            logText = builder.toString();
        }

        builder = new StringBuilder();
        builder.append(logText);
        builder.append(" KEY_KM_CERT=");
        builder.append(kmCert);
        logText = builder.toString();
        if (kmCert != null) {
            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_KM_CERT Len=");
            builder.append(kmCert.length);
            logText = builder.toString();
        }

        builder = new StringBuilder();
        builder.append(logText);
        builder.append(" KEY_KM_KEY=");
        builder.append(kmKey);
        logText = builder.toString();
        if (kmKey != null) {
            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_KM_KEY Len=");
            builder.append(kmKey.length);
            logText = builder.toString();
        }

        builder = new StringBuilder();
        builder.append(logText);
        builder.append(" KEY_CERT_TYPE=");
        builder.append(certType);
        MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
        boolean result;
        // update returns the number of rows changed; zero or fewer is reported as error 2503.
        if (this.database.update(tableName, values, whereClause, null) <= 0) {
            MagicXSign_Exception.writeLog("MagicXSign_DB", 2503, "Update Cert To DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
            result = false;
        } else {
            // The cached cursors are requeried only after a write that changed something.
            this.refreshCursors();
            result = true;
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateCert", END_ENTRY, DEBUG_TRACE);
        return result;
    }

    // Returns a cursor positioned on the row at the given index, or null if that row is missing.
    private Cursor queryByIndex(int pkiType, int certType, int index) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable_ByIndex", START_ENTRY, DEBUG_TRACE);
        // The caller owns the returned cursor and must close it. Every failure path closes the
        // cursor here and returns null instead.
        Cursor cursor = this.queryTable(pkiType, certType, false);
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append(count);
            builder.append("] Search Index[");
            builder.append(index);
            builder.append("]");
            String logText = builder.toString();
            String message;
            // Valid positions run from 0 to count-1. With count 3, index 2 passes; index 3 fails
            // because 3 >= 4 is false, and a negative index fails on the first test.
            if (index >= 0 && count >= index + 1) {
                // A failed move is treated the same as an out-of-range index.
                if (!cursor.moveToPosition(index)) {
                    builder = new StringBuilder();
                    builder.append(logText);
                    builder.append(" Search Fail ");
                    message = builder.toString();
                    cursor.close();
                    cursor = null;
                } else {
                    message = logText;
                }
            } else {
                builder = new StringBuilder();
                builder.append(logText);
                builder.append(" Search Fail ");
                message = builder.toString();
                cursor.close();
                cursor = null;
            }

            MagicXSign_Exception.logMessage("MagicXSign_DB", message, CONTENT_ENTRY, DEBUG_TRACE);
        } else {
            // moveToFirst fails on an empty result, so the still-open cursor is closed before null
            // is returned.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Target Cursor is null", CONTENT_ENTRY, DEBUG_WARNING);
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "SearchTable_ByIndex", END_ENTRY, DEBUG_TRACE);
        return cursor;
    }

    /**
     * Returns column 0 of the row at index. It returns null when the row is missing, the PKI type
     * is unsupported or the stored DN is null, and it closes the cursor from queryByIndex before
     * returning.
     */
    private String readDn(int pkiType, int certType, int index) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadDN", START_ENTRY, DEBUG_TRACE);
        Cursor cursor = this.queryByIndex(pkiType, certType, index);
        String dn = null;
        String message;
        if (cursor != null) {
            // queryByIndex has already positioned the cursor on the row, so column 0 is read
            // without moving.
            dn = cursor.getString(0);
            if (dn != null) {
                message = QuaviFenUtils.concatStrings("Target DN=", dn);
            } else {
                message = "Target DN is null";
            }

            MagicXSign_Exception.logMessage("MagicXSign_DB", message, CONTENT_ENTRY, DEBUG_TRACE);
        } else {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Target Cursor is null", CONTENT_ENTRY, DEBUG_WARNING);
        }

        if (cursor != null) {
            cursor.close();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadDN", END_ENTRY, DEBUG_TRACE);
        return dn;
    }

    /**
     * Counts the rows of the given CERT_TYPE. An unsupported PKI type and an empty result both
     * give 0, so 0 does not tell the two apart.
     */
    public final synchronized int getTableCount(int pkiType, int certType) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "GetTableCount", START_ENTRY, DEBUG_TRACE);
        int count = 0;
        Cursor cursor = this.queryTable(pkiType, certType, false);
        // moveToFirst returning false means the result has no rows, and count stays 0.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
            MagicXSign_Exception.logMessage("MagicXSign_DB", "PKITYPE[" + pkiType + "] CERTTYPE[" + certType + "] Table Count=" + count, CONTENT_ENTRY, DEBUG_TRACE);
        }

        if (cursor != null) {
            cursor.close();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "GetTableCount", END_ENTRY, DEBUG_TRACE);
        return count;
    }

    /**
     * Must be called before any other method. If asking for a writable database throws
     * SQLiteException, the readable database is used instead.
     */
    public final void open() {
        try {
            this.database = this.dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            this.database = this.dbHelper.getReadableDatabase();
        }

        // certType 0 is ignored here because allRows is true; these four cursors are the ones
        // refreshCursors requeries and close releases.
        this.npkiCursor = this.queryTable(1, 0, true);
        this.gpkiCursor = this.queryTable(2, 0, true);
        this.ppkiCursor = this.queryTable(4, 0, true);
        this.mpkiCursor = this.queryTable(8, 0, true);
    }

    /**
     * Deletes by the DN currently at index among rows of certType. Returns false for an
     * unsupported PKI type or when nothing is deleted (error 2505), and requeries the cached
     * cursors on success.
     */
    public final synchronized boolean deleteCert(int pkiType, int certType, int index) {
        boolean result = true;
        MagicXSign_Exception.logMessage("MagicXSign_DB", "DeleteCert", START_ENTRY, DEBUG_TRACE);
        String tableName;
        if (pkiType != 1) {
            if (pkiType != 2) {
                if (pkiType != 4) {
                    if (pkiType != 8) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Not Supported PKI Type[");
                        builder.append(pkiType);
                        builder.append("]");
                        MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, builder.toString(), CONTENT_ENTRY, DEBUG_ERROR);
                        MagicXSign_Exception.logMessage("MagicXSign_DB", "DelteCert", END_ENTRY, DEBUG_TRACE);
                        return false;
                    } else {
                        tableName = "";
                    }
                } else {
                    tableName = "";
                }
            } else {
                tableName = "";
            }
        } else {
            tableName = "";
        }

        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("");
        // The DN is read before the delete, so index must refer to the intended row in the current
        // table contents.
        whereBuilder.append(escapeQuoted(this.readDn(pkiType, certType, index)));
        whereBuilder.append("\"");
        String whereClause = whereBuilder.toString();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Where=");
        logBuilder.append(whereClause);
        MagicXSign_Exception.logMessage("MagicXSign_DB", logBuilder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
        if (this.database.delete(tableName, whereClause, null) <= 0) {
            MagicXSign_Exception.writeLog("MagicXSign_DB", 2505, "Delete Cert From DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
            result = false;
        } else {
            // result keeps its initial true on this path.
            this.refreshCursors();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "DeleteCert", END_ENTRY, DEBUG_TRACE);
        return result;
    }

    /**
     * Replaces one private key of the row at index: keyType 1 writes key into the sign key column,
     * and keyType 2 into the KM key column. The DN and the other three blobs are read from the row
     * and passed back unchanged to updateCert. An unsupported keyType or a missing row returns
     * false.
     */
    public final synchronized boolean updateKey(int pkiType, int certType, int keyType, int index, byte[] key) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateKey", START_ENTRY, DEBUG_TRACE);
        // This cursor stays open while updateCert runs its own queries and is closed only after
        // that call returns.
        Cursor cursor = this.queryByIndex(pkiType, certType, index);
        boolean result = false;
        if (cursor == null) {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Search PriKey is Failed", CONTENT_ENTRY, DEBUG_WARNING);
            MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateKey", END_ENTRY, DEBUG_TRACE);
            return false;
        }

        // Columns: 0 DN, 1 sign cert, 2 sign key, 3 KM cert, 4 KM key
        if (keyType != 1) {
            if (keyType != 2) {
                StringBuilder builder = new StringBuilder();
                builder.append("Not Supported Key Type[");
                builder.append(keyType);
                builder.append("]");
                MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_WARNING);
            } else {
                String dn = cursor.getString(0);
                byte[] signCert = cursor.getBlob(1);
                byte[] signKey = cursor.getBlob(2);
                byte[] kmCert = cursor.getBlob(3);
                result = this.updateCert(pkiType, certType, index, dn, signCert, signKey, kmCert, key);
            }
        } else {
            String dn = cursor.getString(0);
            byte[] signCert = cursor.getBlob(1);
            byte[] kmCert = cursor.getBlob(3);
            byte[] kmKey = cursor.getBlob(4);
            result = this.updateCert(pkiType, certType, index, dn, signCert, key, kmCert, kmKey);
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "Result=0", CONTENT_ENTRY, DEBUG_TRACE);
        cursor.close();
        // Error 2506 is logged both for an unsupported keyType and for a failed updateCert.
        if (!result) {
            MagicXSign_Exception.writeLog("MagicXSign_DB", 2506, "Update Key To DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
        } else {
            this.refreshCursors();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateKey", END_ENTRY, DEBUG_TRACE);
        return result;
    }

    /**
     * Works as insert-or-update. When findIndexByDn finds the DN among rows of certType, the row
     * at that position is overwritten through updateCert; otherwise a new row is inserted. Returns
     * false for an unsupported PKI type or a failed write.
     */
    public final synchronized boolean insertCert(int pkiType, int certType, String dn, byte[] signCert, byte[] signKey, byte[] kmCert, byte[] kmKey) {
        ContentValues values = new ContentValues();
        MagicXSign_Exception.logMessage("MagicXSign_DB", "InsertCert", START_ENTRY, DEBUG_TRACE);
        String tableName;
        StringBuilder builder;
        if (pkiType != 1) {
            if (pkiType != 2) {
                if (pkiType != 4) {
                    if (pkiType != 8) {
                        builder = new StringBuilder();
                        builder.append("Not Supported PKI Type[");
                        builder.append(pkiType);
                        builder.append("]");
                        MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, builder.toString(), CONTENT_ENTRY, DEBUG_ERROR);
                        MagicXSign_Exception.logMessage("MagicXSign_DB", "InsertCert", END_ENTRY, DEBUG_TRACE);
                        return false;
                    } else {
                        tableName = "";
                    }
                } else {
                    tableName = "";
                }
            } else {
                tableName = "";
            }
        } else {
            tableName = "";
        }

        // The lookup covers only rows with the same CERT_TYPE, so the same DN under another cert
        // type leads to a new row rather than an update.
        int index = this.findIndexByDn(pkiType, certType, dn);
        if (index >= 0) {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "This DN is existed,so Update Table", CONTENT_ENTRY, DEBUG_TRACE);
            MagicXSign_Exception.logMessage("MagicXSign_DB", "InsertCert", END_ENTRY, DEBUG_TRACE);
            // Returning here skips the insert; updateCert does its own logging, result check and
            // cursor refresh.
            return this.updateCert(pkiType, certType, index, dn, signCert, signKey, kmCert, kmKey);
        } else {
            builder = new StringBuilder();
            builder.append("TABLE[");
            builder.append(tableName);
            builder.append("]");
            String logText = builder.toString();
            values.put("", dn);
            values.put("SIGN_CERT", signCert);
            values.put("SIGN_KEY", signKey);
            values.put("KM_CERT", kmCert);
            values.put("KM_KEY", kmKey);
            values.put("CERT_TYPE", certType);
            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_ID=");
            builder.append(dn);
            builder.append(" KEY_SIGN_CERT=");
            builder.append(signCert);
            logText = builder.toString();
            if (signCert != null) {
                builder = new StringBuilder();
                builder.append(logText);
                builder.append(" KEY_SIGN_CERT Len=");
                builder.append(signCert.length);
                logText = builder.toString();
            }

            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_SIGN_KEY=");
            builder.append(signKey);
            if (signKey != null) {
                builder.append(" KEY_SIGN_KEY Len=");
                builder.append(signKey.length);
            }

            builder.append(" KEY_KM_CERT=");
            builder.append(kmCert);
            logText = builder.toString();
            if (kmCert != null) {
                builder = new StringBuilder();
                builder.append(logText);
                builder.append(" KEY_KM_CERT Len=");
                builder.append(kmCert.length);
                logText = builder.toString();
            }

            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_KM_KEY=");
            builder.append(kmKey);
            logText = builder.toString();
            if (kmKey != null) {
                builder = new StringBuilder();
                builder.append(logText);
                builder.append(" KEY_KM_KEY Len=");
                builder.append(kmKey.length);
                logText = builder.toString();
            }

            builder = new StringBuilder();
            builder.append(logText);
            builder.append(" KEY_CERT_TYPE=");
            builder.append(certType);
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            // insert returns the new row ID, or -1 on failure, so any negative value is treated as
            // error 2503.
            long insertResult = this.database.insert(tableName, null, values);
            builder = new StringBuilder();
            builder.append("Insert Return=");
            builder.append(insertResult);
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            boolean result;
            if (insertResult < 0L) {
                MagicXSign_Exception.writeLog("MagicXSign_DB", 2503, "Write Cert To DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
                result = false;
            } else {
                this.refreshCursors();
                result = true;
            }

            MagicXSign_Exception.logMessage("MagicXSign_DB", "InsertCert", END_ENTRY, DEBUG_TRACE);
            return result;
        }
    }

    /**
     * Returns the sign certificate (keyType 1, column 1) or the KM certificate (keyType 2, column
     * 3) of the row at index. Any other keyType logs error 1013 and returns null before querying;
     * a missing row or a null blob logs 2504 and returns null.
     */
    public final synchronized byte[] readCert(int pkiType, int certType, int keyType, int index) {
        // Defaults to the sign certificate; only keyType 2 reaches the line that clears it.
        boolean signType = true;
        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadCert", START_ENTRY, DEBUG_TRACE);
        byte[] cert = null;
        if (keyType != 1) {
            if (keyType != 2) {
                StringBuilder builder = new StringBuilder();
                builder.append("Not Supported Key Type[");
                builder.append(keyType);
                builder.append("]");
                MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, builder.toString(), CONTENT_ENTRY, DEBUG_ERROR);
                MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadCert", END_ENTRY, DEBUG_TRACE);
                return null;
            }

            signType = false;
        }

        Cursor cursor = this.queryByIndex(pkiType, certType, index);
        if (cursor != null) {
            if (signType) {
                cert = cursor.getBlob(1);
            } else {
                cert = cursor.getBlob(3);
            }

            String message;
            if (cert != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("Target Cert=");
                builder.append(cert);
                message = builder.toString();
                StringBuilder lengthBuilder = new StringBuilder();
                lengthBuilder.append(message);
                lengthBuilder.append(" CertLen=");
                lengthBuilder.append(cert.length);
                message = lengthBuilder.toString();
            } else {
                message = "";
            }

            MagicXSign_Exception.logMessage("MagicXSign_DB", message, CONTENT_ENTRY, DEBUG_TRACE);
        } else {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Target Cursor is null", CONTENT_ENTRY, DEBUG_WARNING);
        }

        if (cursor != null) {
            cursor.close();
        }

        // A null here covers both a missing row and a stored null blob.
        if (cert == null) {
            MagicXSign_Exception.writeLog("MagicXSign_DB", 2504, "Read Cert From DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadCert", END_ENTRY, DEBUG_TRACE);
        return cert;
    }

    /**
     * Closes the four cached cursors, then the database. The fields keep their references, so
     * open() must run again, reassigning them, before further use.
     */
    public final void close() {
        Cursor cursor = this.npkiCursor;
        if (cursor != null) {
            cursor.close();
        }

        cursor = this.gpkiCursor;
        if (cursor != null) {
            cursor.close();
        }

        cursor = this.ppkiCursor;
        if (cursor != null) {
            cursor.close();
        }

        cursor = this.mpkiCursor;
        if (cursor != null) {
            cursor.close();
        }

        // The cursors are closed before the database they read from.
        SQLiteDatabase db = this.database;
        if (db != null) {
            db.close();
        }

    }

    /**
     * Returns the sign private key (keyType 1, column 2) or the KM private key (keyType 2, column
     * 4) of the row at index, or null. An unsupported keyType logs 1013 before querying; a missing
     * row or a null blob logs 2507.
     */
    public final synchronized byte[] readPriKey(int pkiType, int certType, int keyType, int index) {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadPriKey", START_ENTRY, DEBUG_TRACE);
        byte[] priKey = null;
        int column;
        StringBuilder builder;
        if (keyType != 1) {
            if (keyType != 2) {
                builder = new StringBuilder();
                builder.append("Not Supported Key Type[");
                builder.append(keyType);
                builder.append("]");
                MagicXSign_Exception.writeLog("MagicXSign_DB", 1013, builder.toString(), CONTENT_ENTRY, DEBUG_ERROR);
                MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadPriKey", END_ENTRY, DEBUG_TRACE);
                return null;
            }

            // Column choice is settled before the query, so an unsupported keyType never opens a
            // cursor.
            column = 4;
        } else {
            column = 2;
        }

        Cursor cursor = this.queryByIndex(pkiType, certType, index);
        if (cursor != null) {
            priKey = cursor.getBlob(column);
            if (priKey != null) {
                builder = new StringBuilder();
                builder.append("Target Prikey=");
                builder.append(priKey);
                builder.append(" PrkiKeyLen=");
                builder.append(priKey.length);
                MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            } else {
                MagicXSign_Exception.logMessage("MagicXSign_DB", "Target PriKey is null", CONTENT_ENTRY, DEBUG_TRACE);
            }
        } else {
            MagicXSign_Exception.logMessage("MagicXSign_DB", "Target Cursor is null", CONTENT_ENTRY, DEBUG_WARNING);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (priKey == null) {
            MagicXSign_Exception.writeLog("MagicXSign_DB", 2507, "Read PriKey From DB is Failed", CONTENT_ENTRY, DEBUG_ERROR);
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "ReadPriKey", END_ENTRY, DEBUG_TRACE);
        return priKey;
    }

    /**
     * Re-executes each cached all-rows cursor so it reflects the latest writes. Cursors that are
     * null, as before open(), are skipped. The count logged for each cursor is read before its
     * requery, so it shows the state from before the write.
     */
    public final void refreshCursors() {
        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateDB", START_ENTRY, DEBUG_TRACE);
        StringBuilder builder;
        if (this.npkiCursor != null) {
            builder = SharedHelpers.builder("NPKICursor Count[");
            builder.append(this.npkiCursor.getCount());
            builder.append("]");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            this.npkiCursor.requery();
        }

        if (this.gpkiCursor != null) {
            builder = SharedHelpers.builder("GPKICursro Count[");
            builder.append(this.gpkiCursor.getCount());
            builder.append("]");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            this.gpkiCursor.requery();
        }

        if (this.ppkiCursor != null) {
            builder = SharedHelpers.builder("PPKICursor Count[");
            builder.append(this.ppkiCursor.getCount());
            builder.append("]");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            this.ppkiCursor.requery();
        }

        if (this.mpkiCursor != null) {
            builder = SharedHelpers.builder("MPKICursor Count[");
            builder.append(this.mpkiCursor.getCount());
            builder.append("]");
            MagicXSign_Exception.logMessage("MagicXSign_DB", builder.toString(), CONTENT_ENTRY, DEBUG_TRACE);
            this.mpkiCursor.requery();
        }

        MagicXSign_Exception.logMessage("MagicXSign_DB", "UpdateDB", END_ENTRY, DEBUG_TRACE);
    }
}
