/*
 * Keeps the ASM's authenticator metadata, key registrations and one configuration row in an SQLite
 * file, through one shared helper that getInstance returns. That helper opens its connection m_db
 * once and turns foreign keys on. authenticatorinfotbl holds one row per aaid, and registerinfotbl
 * rows point at it by aaid and are removed with it by cascade. configtbl carries one row with the
 * ASM token, the next auth index and the UV token, and its readers and updaters succeed only when
 * exactly one such row exists. Most reads return null when nothing matches or a query throws, and
 * writes report success as a boolean. getKFIDODelCert leaves values in fields that getdeleteAAID
 * and getdeleteKeyID return, so those getters only make sense after it.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

import java.util.ArrayList;

public class ASMDBHelper extends SQLiteOpenHelper  {

    private static final String DB_NAME = "asm.db";
    /**
     * Only version 1 exists; onUpgrade drops and recreates every table, so any version change
     * passed to it discards all stored rows.
     */
    private static final int DB_VERSION = 1;
    private SQLiteDatabase m_db = null;

    private static final String TAG = ASMDBHelper.class.getSimpleName();    // TAG : ASMDBHelper
    /**
     * Written only by getKFIDODelCert with the aaid and key id of the last row it matched; a later
     * call that finds no rows leaves the previous values in place.
     */
    private String m_delAAID = null;
    private String m_delKeyID = null;

    /**
     * Created lazily by getInstance and cleared by close; both hold the ASMDBHelper.class monitor
     * while touching it.
     */
    private static ASMDBHelper dbHelper = null;



    private ASMDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        // Opening the writable database runs onCreate when the file does not exist yet, so all
        // three tables and the seeded config row are present before any method uses m_db.
        m_db = getWritableDatabase();

        // 외래 키 제약 조건을 활성화한다. (ON DELETE CASCADE 동작에 필요)
        m_db.execSQL("PRAGMA foreign_keys=ON;");
    }


    /**
     * 트 랜 잭 션 적 용
     */
    public void beginTransaction()
    {
        // Each call must be paired with endTransaction; the writes made in between commit only if
        // setTransactionSuccessful was called first, otherwise endTransaction rolls them back.
        m_db.beginTransaction();
    }

    /**
     * 트 랜 잭 션 해 제
     */
    public void endTransaction()
    {
        // Commits or rolls back the transaction, depending on whether setTransactionSuccessful was
        // called since beginTransaction.
        m_db.endTransaction();
    }

    /**
     * 트랜잭션에 성공했음을 기록한다.
     */
    public void setTransactionSuccessful()
    {
        // Marks the open transaction for commit; make no further writes between this call and
        // endTransaction.
        m_db.setTransactionSuccessful();
    }

    /**
     * Closes the shared connection and clears the singleton, so the next getInstance call opens a
     * new helper with a fresh m_db.
     */
    @Override
    public void close(){
        // Uses the same monitor as the static synchronized getInstance, so the two cannot
        // interleave. The identity check keeps an older, replaced helper from clearing a newer
        // singleton when it is closed.
        synchronized (ASMDBHelper.class) {
            if (dbHelper == this) {
                dbHelper = null;
            }
        }
        // Only this instance's connection is closed; a helper that getInstance creates later opens
        // its own m_db.
        m_db.close();
    }

    /**
     * 현재 트랜잭션 상태 얻기
     * @return 트랜잭션 중이면 true 반환
     */
    public boolean isTransaction()
    {
        boolean result;

        if(m_db==null)
        {
            result = true;
        }
        else
        {
            // inTransaction tells whether this connection currently has a transaction open, for
            // example between beginTransaction and endTransaction.
            result = m_db.inTransaction();
        }

        return result;
    }

    /**
     * @return 데이터베이스 이름
     */
    public static String getDBName()
    {
        return DB_NAME;
    }

    /**
     * Builds the helper only on the first call; once an instance exists, the context passed on
     * later calls is not used.
     */
    public static synchronized ASMDBHelper getInstance(Context context) {
        if (dbHelper== null) {
            dbHelper = new ASMDBHelper(context);
            FidoLog.info(TAG,"ASM Auth DB");
        }

        return  dbHelper;
    }

    public void onResetAsmDB()
    {
        // Goes through onUpgrade to drop and recreate all three tables, which erases every
        // authenticator and registration and seeds a new config row; onUpgrade does not read the
        // version numbers passed.
        this.onUpgrade(m_db, 1,1);
    }

    //////////////////////////////////////////
    // Override Function

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs when getWritableDatabase finds no database file, and again from onUpgrade; creates
        // both data tables, two indexes and configtbl, then inserts configtbl's single row.
        FidoLog.info(TAG,"ASM DB onCreate");

        // aaid is the primary key, so a second insert with the same aaid fails. The boolean flags
        // are INTEGER 0 or 1, which matches the writes in insertASMAuthenticator and the == 1
        // reads in the cursor mapper.
        String newTableQueryString = "CREATE TABLE authenticatorinfotbl ( " +
                "aaid TEXT NOT NULL, " +
                "authenticatorindex SHORT NOT NULL, " +
                "asmversions TEXT NOT NULL, " +
                "isuserenrolled INTEGER NOT NULL, " +
                "hassettings INTEGER NOT NULL, " +
                "assertionscheme TEXT NOT NULL, " +
                "authenticationalg SHORT NOT NULL, " +
                "attestationtypes TEXT NOT NULL, " +
                "userverification INTEGER NOT NULL, " +
                "keyprotection SHORT NOT NULL, " +
                "matcherprotection SHORT NOT NULL, " +
                "attachmenthint SHORT NOT NULL, " +
                "issecondfactoronly INTEGER NOT NULL, " +
                "isroamingauthenticator INTEGER NOT NULL, " +
                "supportedextensionids TEXT, " +
                "tcdisplay SHORT NOT NULL, " +
                "tccontenttype TEXT, " +
                "tcpngs TEXT, " +
                "title TEXT, " +
                "description TEXT, " +
                "icon TEXT, " +
                "CONSTRAINT sqlite_autoindex_authenticatortbl_1 PRIMARY KEY (aaid)" +
                ");";

        db.execSQL(newTableQueryString);

        newTableQueryString = "CREATE TABLE registerinfotbl ( " +
                "aaid TEXT NOT NULL " +
                "CONSTRAINT aaid_foreignkey REFERENCES authenticatorInfotbl(aaid) ON DELETE CASCADE, " +
                "callerid TEXT NOT NULL, " +
                "personaid TEXT NOT NULL, " +
                "appid TEXT NOT NULL, " +
                "keyhandle TEXT, " +
                "keyid TEXT, " +
                "currenttimestamp INTEGER NOT NULL, " +
                "signcert TEXT, " +
                "kmcert TEXT);";
        db.execSQL(newTableQueryString);

        // These indexes serve the lookups below, which filter registrations by aaid and by appid.
        newTableQueryString = "CREATE INDEX [aaid_idx] ON [registerinfotbl] ([aaid]);";
        db.execSQL(newTableQueryString);
        newTableQueryString = "CREATE INDEX [appid_idx] ON [registerinfotbl] ([appid]);";
        db.execSQL(newTableQueryString);


        // Meant to hold a single row: the updaters below have no where clause and count success as
        // exactly one changed row.
        newTableQueryString = "CREATE TABLE configtbl ( " +
                "asmtoken BLOB(32), " +
                "authindex INTEGER DEFAULT 1, " +
                "uvtoken BLOB);";
        db.execSQL(newTableQueryString);

        // Inserts that single row using SQL built by ASMConfigHelper, so the config readers find a
        // count of one from the first open.
        newTableQueryString = ASMConfigHelper.createConfigInsertSql();
        db.execSQL(newTableQueryString);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops must come before onCreate, because onCreate uses plain CREATE TABLE, which
        // fails if a table of that name still exists.
        db.execSQL("DROP TABLE IF EXISTS authenticatorinfotbl");
        db.execSQL("DROP TABLE IF EXISTS registerinfotbl");
        db.execSQL("DROP TABLE IF EXISTS configtbl");

        onCreate(db);
    }

    //////////////////////////////////////////
    // public Function


    public boolean insertASMAuthenticator(ASMAuthenticator asmAuthenticator)
    {
        // Copies each field into its column and turns the four booleans into 1 or 0. insertOrThrow
        // raises an exception on a constraint failure, such as a repeated aaid or a null in a NOT
        // NULL column, and the catch turns it into false, so true means a row was added.
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("aaid", asmAuthenticator.getAAID());
        values.put("authenticatorindex", asmAuthenticator.getAuthenticatorIndex());
        values.put("asmversions", asmAuthenticator.getAsmVersions());
        if (asmAuthenticator.isUserEnrolled())
        {
            values.put("isuserenrolled", 1);
        } else {
            values.put("isuserenrolled", 0);
        }
        if (asmAuthenticator.isHasSettings())
        {
            values.put("hassettings", 1);
        } else {
            values.put("hassettings", 0);
        }
        values.put("assertionscheme", asmAuthenticator.getAssertionscheme());
        values.put("authenticationalg", asmAuthenticator.getAuthenticationAlg());
        values.put("attestationtypes",  asmAuthenticator.getAttestationTypes());
        values.put("userverification", asmAuthenticator.getUserVerification());
        values.put("keyprotection",asmAuthenticator.getKeyProtection());
        values.put("matcherprotection", asmAuthenticator.getMatcherProtection());
        values.put("attachmenthint", asmAuthenticator.getAttachmentHint());
        if (asmAuthenticator.isSecondFactorOnly())
        {
            values.put("issecondfactoronly", 1);
        } else {
            values.put("issecondfactoronly", 0);
        }
        if (asmAuthenticator.isRoamingAuthenticator ())
        {
            values.put("isroamingauthenticator" , 1);
        } else {
            values.put("isroamingauthenticator" , 0);
        }
        values.put("supportedextensionids", asmAuthenticator.getSupportedExtensionIds() );
        values.put("tcdisplay", asmAuthenticator.getTCDisplay());
        values.put("tccontenttype", asmAuthenticator.getTCContentType());
        values.put("tcpngs", asmAuthenticator.getTCPNGs());
        values.put("title", asmAuthenticator.getTitle());
        values.put("description", asmAuthenticator.getDescription());
        values.put("icon", asmAuthenticator.getIcon());

        try{
            long rowId = m_db.insertOrThrow("authenticatorinfotbl", null, values);
            // -1 is the insert API's failure value; insertOrThrow reports failures by exception
            // instead, so this check rarely decides the result.
            result = ((rowId == -1)?(false):(true));
        } catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public boolean insertRegisterInfo(ASMRegisterInfo asmRegisterInfo)
    {
        boolean result = true;

        ContentValues values = new ContentValues();

        values.put("aaid", asmRegisterInfo.getAAID());
        values.put("callerid", asmRegisterInfo.getCallerId());
        values.put("personaid", asmRegisterInfo.getPersonaId());
        values.put("appid", asmRegisterInfo.getAppId());
        values.put("keyhandle", asmRegisterInfo.getKeyHandle());
        values.put("keyid", asmRegisterInfo.getKeyId());
        values.put("currenttimestamp", asmRegisterInfo.getCurrentTimeStamp());

        // kmcert is stored only when a signing certificate exists. signCert "A" with kmCert "B"
        // stores both, but signCert null with kmCert "B" stores neither, and both columns stay
        // NULL.
        String strSignCert = asmRegisterInfo.getSignCert();
        if(strSignCert!=null)
        {
            values.put("signcert", strSignCert);

            String strKmCert = asmRegisterInfo.getKmCert();
            if(strKmCert!=null)
            {
                values.put("kmcert", strKmCert);
            }

        }


        try{
            // Fails with false on a NOT NULL violation or on an aaid with no authenticator row,
            // since the foreign key is enforced on this connection.
            long rowId = m_db.insertOrThrow("registerinfotbl", null, values);
            result = ((rowId == -1)?(false):(true));
        } catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public ASMConfig getASMConfig()
    {
        FidoLog.debug(TAG,"[ASBDBHelper] getASMConfig() ");

        ASMConfig config = null;
		Cursor c = null;
		boolean bError = false;
		
		try
		{
		    // Reads all configtbl rows with no filter or order, because the table is meant to hold
		    // only one.
		    c = m_db.query("configtbl", null, null, null, null, null, null);
			
			// Zero rows or more than one are logged and give null; only a single row is turned
			// into a config.
			if(c.getCount() != 1)
			    FidoLog.error(TAG,"getASMConfig : asmconfig 정보가 없음");
			else
			{
			    config = new ASMConfig();

                c.moveToFirst();

                config.setAsmToken(ASMConfigHelper.getAsmToken(c));
                config.setAuthIndex(ASMConfigHelper.getAuthIndex(c));
				config.setUvToken(ASMConfigHelper.getUvToken(c));
			}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
			bError = true;
		}
		finally
		{
			if(c != null)
				c.close();
		}
		
		// If a column reader throws after the ASMConfig was created, the half-filled object is
		// thrown away and null is returned.
		if(bError) config = null;
		
		return config;
    }

    /**
     * Returns the stored next auth index, or -1 when configtbl lacks exactly one row or the read
     * throws. The int is narrowed to short, so a stored 70000 would come back as 4464 (70000 −
     * 65536).
     */
    public short getAuthIndex()
    {
        int result = -1;
        Cursor c = null;

        try
        {
            c = m_db.query("configtbl", null, null, null, null, null, null);

            if (c.getCount() != 1)
                FidoLog.error(TAG, "getASMConfig : asmconfig 정보가 없음");
            else
            {
                c.moveToFirst();
                result = ASMConfigHelper.getAuthIndex(c);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }

        return (short) result;
    }

    /**
     * Returns the uvtoken of the single config row, or null when the row count is not one or the
     * query throws.
     */
    public byte[] getUVToken()
    {
        Cursor c = null;
        byte[] uvToken = null;

        try
        {
            c = m_db.query("configtbl", null, null, null, null, null, null);

            if(c.getCount() != 1)
                FidoLog.error(TAG,"getASMConfig : asmconfig 정보가 없음");
            else
            {
                c.moveToFirst();

                uvToken = ASMConfigHelper.getUvToken(c);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }
        return uvToken;
    }

    /**
     * Same single-row rule as getUVToken, reading the asmtoken column instead.
     */
    public byte[] getASMToken()
    {
        Cursor c = null;
        byte[] asmToken = null;

        try
        {
            c = m_db.query("configtbl", null, null, null, null, null, null);

            if(c.getCount() != 1)
                FidoLog.error(TAG,"getASMConfig : asmconfig 정보가 없음");
            else
            {
                c.moveToFirst();

                asmToken = ASMConfigHelper.getAsmToken(c);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }
        return asmToken;
    }

    /**
     *
     * @param aaid 지우려는 Authenticator 정보
     */
    public boolean deleteAuthenticator(final String aaid)
    {
        // Deletes by aaid. Because the cascade is active on m_db, the registrations for that aaid
        // disappear too. Returns true whenever the delete runs without throwing, even when no row
        // matched.
        boolean result = false;

        try
        {
            // 지우고자 하는 자료를 찾는다.
            String whereClause = "aaid = ?";
            // String.valueOf turns a null aaid into the text "null", so the query then matches
            // only a row whose aaid is literally that text.
            String[] whereArgs = { String.valueOf(aaid) };

            m_db.delete("authenticatorinfotbl", whereClause, whereArgs);

            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        return result;
    }


    /**
     * 인증장치의 authenticatorindex 값을 변경한다.
     * @param aaid 변경하려는 Authenticator의 aaid
     * @param index 새 인덱스
     */
    public boolean updateAuthenticatorIndex(String aaid, short index)
    {
        // True only when exactly one row changed; an unknown aaid changes nothing and gives false,
        // and so does an exception.
        boolean result = false;

        try
        {
            ContentValues values = new ContentValues();
            String where = "aaid = ?";
            String[] whereArgs = { String.valueOf(aaid) };

            values.put("authenticatorindex", index);
            int updateCnt = m_db.update("authenticatorinfotbl", values,
                    where, whereArgs);

            result = (updateCnt==1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * UVToken 저장하기
     * @param uvToken 저장할 UVToken
     */
    public boolean updateUVToken(byte[] uvToken)
    {
       // Writes the token into every configtbl row, since there is no where clause. It reports
       // success only when exactly one row changed, which holds while the table keeps its single
       // seeded row.
       boolean result = false;

       try
       {
            ContentValues values = new ContentValues();
            values.put("uvtoken", uvToken);

            int updateCnt = m_db.update("configtbl", values,
                    null, null);

            result = (updateCnt==1);
       } catch (Exception e)
       {
              FidoLog.debug(TAG,"[ASMDBHelper] updateUVToken fail  "+e.getMessage());
              e.printStackTrace();
       }

       return result;
    }


    /**
     * 다음번 사용할 authIndex 업데이트하기
     * @param authIndex    authIndex
     */

    public boolean updateNextAuthIndex(short authIndex)
    {
        // Stores the index that getAuthIndex returns next, with the same one-changed-row success
        // rule as updateUVToken.
        boolean result = false;

        try
        {
            ContentValues values = new ContentValues();
            values.put("authindex", authIndex);

            int updateCnt = m_db.update("configtbl", values,
                    null, null);

            result = (updateCnt==1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }


    //////////////////////////////////////////
    // public select Function
    public String[] getSignCertListAll()
    {
        // Gathers signing certificates from all registrations, skipping NULLs and repeats, so two
        // keys that share certificate "X" yield one entry. Returns null when the table is empty or
        // no row has a certificate.
        Cursor c = null;
        String[] signCerts = null;

        try{

            c = m_db.query("registerinfotbl", null,
                    null, null, null, null, null);

            if (c.moveToFirst()) {
                ArrayList<String> listSignCerts = new ArrayList<String>();

                do {
                    String cert = ASMRegisterInfoHelper.getSignCert(c);

                    // contains checks the list linearly, so the result keeps first-seen order
                    // while each certificate appears once.
                    if(cert != null && listSignCerts.contains( cert)==false)
                    {
                        listSignCerts.add(cert);
                    }

                } while(c.moveToNext());

                if(listSignCerts.size()!=0)
                {
                    signCerts = listSignCerts.toArray(new String[listSignCerts.size()]);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }

        return signCerts;
    }


    /**
     * Like getSignCertListAll but limited to one aaid and without removing repeats: two
     * registrations carrying the same certificate give two entries.
     */
    public String[] getSignCertList(final String aaid)
    {
        Cursor c = null;
        String[] signCerts = null;

        try{

            String whereClause = "aaid = ?";
            String[] whereArgs = { String.valueOf(aaid) };

            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            if (c.moveToFirst()) {
                ArrayList<String> listSignCerts = new ArrayList<String>();

                do {
                    String cert = ASMRegisterInfoHelper.getSignCert(c);
                    if(cert!=null)
                    {
                        listSignCerts.add(cert);
                    }

                } while(c.moveToNext());

                if(listSignCerts.size()>0)
                {
                    signCerts = listSignCerts.toArray(new String[listSignCerts.size()]);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }

        return signCerts;
    }

    /**
     * Returns the signing certificate of the first row that matches aaid, appid and key handle.
     * Further matches are ignored, and no match or a NULL column gives null.
     */
    public String getSignCerts(String aaid, String appId, String keyHandle){

        Cursor c = null;
        String signCert = null;

        try{
            String whereClause = "aaid = ? and appid = ? and keyhandle = ?";
            String[] whereArgs = { String.valueOf(aaid), String.valueOf(appId), String.valueOf(keyHandle) };

            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            // 결과가 있다.
            if (c.moveToFirst()) {

                signCert = ASMRegisterInfoHelper.getSignCert(c);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }

        return signCert;
    }

    // keyHandle, aaid 값 모두 가져와서 리턴 한다.
    public String[][] getAllKeyHandleAndAAID(){

        // Returns one pair per registration, key handle at 0 and aaid at 1, in cursor order, or
        // null when the table is empty or the query throws.
        String[][] keyHandleList = null;

        Cursor c = null;

        try{

            String selectQuery = "SELECT  keyhandle, aaid FROM registerinfotbl";

            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                // Sized from the row count before the loop, so each row fills exactly one slot and
                // index never passes the end.
                keyHandleList = new String[c.getCount()][2];

                int index = 0;
                do {
                    String[] keyHandleAAID;
                    keyHandleAAID = new String[2];

                    keyHandleAAID[0] = ASMRegisterInfoHelper.getKeyHandle(c);
                    keyHandleAAID[1] = ASMRegisterInfoHelper.getAaid(c);

                    keyHandleList[index] = keyHandleAAID;

                    index++;
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }


        return keyHandleList;
    }


    // keyHandle, aaid, signCert  값 모두 가져와서 리턴 한다.
    public String[][] getAllKeyHandleAAIDSignCert(){

        // Same walk as getAllKeyHandleAndAAID but with a third element holding the signing
        // certificate, which is null for rows registered without one.
        String[][] keyHandleList = null;

        Cursor c = null;

        try{

            String selectQuery = "SELECT  keyhandle, aaid , signcert FROM registerinfotbl";

            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                keyHandleList = new String[c.getCount()][3];

                int index = 0;
                do {
                    String[] keyHandleAAID;
                    keyHandleAAID = new String[3];

                    keyHandleAAID[0] = ASMRegisterInfoHelper.getKeyHandle(c);
                    keyHandleAAID[1] = ASMRegisterInfoHelper.getAaid(c);
                    keyHandleAAID[2] = ASMRegisterInfoHelper.getSignCert(c);

                    keyHandleList[index] = keyHandleAAID;

                    index++;
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }


        return keyHandleList;
    }





    // 서명인증서, aaid 값 모두 가져와서 리턴한다.
    public String[][] getSignCertAndAAID(){

        // Pairs each row's signing certificate at 0 with its aaid at 1. Rows without a certificate
        // keep null at 0, unlike getSignCertListAll, which skips them.
        String[][] signCertList = null;

        Cursor c = null;

        try{

            String selectQuery = "SELECT signcert, aaid FROM registerinfotbl";


            SQLiteDatabase db = this.getWritableDatabase();
            c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                signCertList = new String[c.getCount()][2];

                int index = 0;
                do {
                    String[] signCertAAID;
                    signCertAAID = new String[2];

                    signCertAAID[0] = ASMRegisterInfoHelper.getSignCert(c);
                    signCertAAID[1] = ASMRegisterInfoHelper.getAaid(c);

                    signCertList[index] = signCertAAID;

                    index++;
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }
        return signCertList;
    }




    /**
     * Counts all registration rows, including those whose keyhandle is NULL, since the select has
     * no filter; 0 for an empty table or on error.
     */
    public int getKeyHandlesCount(){
        Cursor c = null;
        int result = 0;
        String selectQuery = "SELECT keyhandle FROM registerinfotbl";

        try{

            c = m_db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                result = c.getCount();
                FidoLog.debug(TAG, "KeyHandle Count "+ result);
            }
            else {
                result = 0;
                FidoLog.debug(TAG, "KeyHandle Count is Zero");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(c != null){
                c.close();
            }
        }

        return result;
    }


    /**
     * The leading true makes the query DISTINCT: three registrations under one appid for the same
     * aaid, caller and persona return that appid once. Returns null when nothing matches.
     */
    public String[] getAppIds(final String aaid, final String callerId, final String personaId)
    {
        String[] appIds = null;
        Cursor c = null;

        try
        {
            String[] mCols = { "appid" };

            String whereClause = "aaid = ? and callerid = ? and personaid = ?";
            String[] whereArgs = { String.valueOf(aaid), String.valueOf(callerId), String.valueOf(personaId) };

            // 중복되지 않는 appid 목록을 조회한다.
            c = m_db.query(true, "registerinfotbl", mCols,
                    whereClause, whereArgs, null, null, null, null);

            if (c.moveToFirst())
            {
                appIds = new String[c.getCount()];
                int index = 0;
                do {
                    appIds[index] = ASMRegisterInfoHelper.getAppId(c);
                    ++index;
                } while (c.moveToNext());

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return appIds;
    }


    /**
     * Returns the key handles of every registration that matches all four values, in cursor order,
     * or null when none match. A row stored without a key handle contributes a null entry.
     */
    public String[] getKeyHandles(final String aaid, final String appId, final String callerId, final String personaId) {
        String[] keyHandles = null;
        Cursor c = null;

        try
        {
            String whereClause = "aaid = ? and appid = ? and callerid = ? and personaid = ?";
            String[] whereArgs = { String.valueOf(aaid), String.valueOf(appId),
                    String.valueOf(callerId), String.valueOf(personaId) };

            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            if (c.moveToFirst())
            {

                String[] signCerts = new String[c.getCount()];
                keyHandles = new String[c.getCount()];
                int index = 0;
                do {
                    String kh = ASMRegisterInfoHelper.getKeyHandle(c);
                    String sc = ASMRegisterInfoHelper.getSignCert(c);

                    keyHandles[index] = kh;
                    signCerts[index] = sc;
                    ++index;
                } while (c.moveToNext());

            }


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return keyHandles;
    }

    /**
     * Returns the key id of each registration for the aaid and appid, one entry per row with
     * repeats kept, or null when none match.
     */
    public String[] getKeyIds(final String aaid, final String appId)
    {
        String[] keyIds = null;
        Cursor c = null;

        try
        {
            String whereClause = "aaid = ? and appid = ?";
            String[] whereArgs = { String.valueOf(aaid), String.valueOf(appId) };

            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            if (c.moveToFirst())
            {
                keyIds = new String[c.getCount()];
                int index = 0;
                do {
                    keyIds[index] = ASMRegisterInfoHelper.getKeyId(c);
                    ++index;
                } while (c.moveToNext());

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return keyIds;
    }


    /**
     * Gives a key handle only when exactly one row matches all five values. Zero matches return
     * null silently, and several return null after an error log.
     */
    public String getKeyHandle(final String aaid, final String appId, final String callerId, final String personaId, final String keyId)
    {
        Cursor c = null;
        String keyHandle = null;

        try
        {
            String whereClause = "aaid = ? and appid = ? and callerid = ? and personaid = ? and keyid = ?";
            String[] whereArgs = { String.valueOf(aaid), String.valueOf(appId), String.valueOf(callerId),
                    String.valueOf(personaId), String.valueOf(keyId) };

            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            if (c.getCount() == 0)
            {
            }
            else if (c.getCount() == 1)
            {
                c.moveToFirst();
                keyHandle = ASMRegisterInfoHelper.getKeyHandle(c);
            }
            else
            {
                FidoLog.error(TAG, "getASMRegisterInfo :  AppId (" + appId + "), KeyId (" + keyId + ")에 해당하는 KeyHandle이 2개 이상임");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return keyHandle;
    }

    /**
     * Returns how many registrations of the aaid carry the given signing certificate, or -1 when
     * none match or the query throws. It walks every match, so with two matches only the second
     * row's aaid and key id remain in m_delAAID and m_delKeyID.
     */
    public int getKFIDODelCert(final String inAaid, final String delCert)
    {
        Cursor c = null;
        int cnt = -1;
        try
        {
            String whereClause = "aaid = ? and signcert = ?";
            String[] whereArgs = { String.valueOf(inAaid), String.valueOf(delCert) };


            c = m_db.query("registerinfotbl", null,
                    whereClause, whereArgs, null, null, null);

            if (c.moveToFirst()) {
                cnt = c.getCount();

                do {
                    m_delAAID = ASMRegisterInfoHelper.getAaid(c);
                    m_delKeyID = ASMRegisterInfoHelper.getKeyId(c);

                } while (c.moveToNext());
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return cnt;
    }


    public ASMAuthenticator getASMAuthenticator(short authIndex)
    {
        ASMAuthenticator authenticator = null;
        Cursor c = null;

        try
        {
            // The short is placed in the where text rather than bound: index 3 gives
            // "authenticatorindex = 3".
            String whereClause = "authenticatorindex = " + authIndex;
            c = m_db.query("authenticatorinfotbl", null, whereClause, null, null, null, null);

            // The index column is not unique, so two authenticators sharing an index also take
            // this branch and give null.
            if (c.getCount() != 1)
                FidoLog.error(TAG, "getAuthenticator : " + authIndex + "인덱스 인증장치가 조회되지 않음");
            else
            {
                c.moveToFirst();

                authenticator = getASMAuthenticator(c);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            if(c != null) c.close();
            return null;
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return authenticator;
    }

    /**
     * Matches the primary key through a bound argument, so at most one row can come back; zero
     * rows are logged and give null.
     */
    public ASMAuthenticator getASMAuthenticator(final String aaid)
    {
        ASMAuthenticator authenticator = null;
        Cursor c = null;

        try
        {
            String whereClause = "aaid = ?";
            String[] whereArgs = { String.valueOf(aaid) };

            c = m_db.query("authenticatorinfotbl", null, whereClause, whereArgs, null, null, null);

            if (c.getCount() != 1)
                FidoLog.error(TAG, "getAuthenticator : " + aaid + " 인증장치가 조회되지 않음");
            else
            {
                c.moveToFirst();

                authenticator = getASMAuthenticator(c);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            if(c != null) c.close();
            return null;
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return authenticator;
    }

    /**
     * Builds every authenticator in aaid order through the private cursor mapper. Returns null
     * when the table is empty or any row fails to map.
     */
    public ASMAuthenticator[] getAllAuthenticators()
    {
        ASMAuthenticator[] asmAuthenticators = null;
        Cursor c = null;

        try{

            c = m_db.query("authenticatorinfotbl", null,
                    null, null, null, null, "aaid");

            int cnt = c.getCount();

            if(cnt > 0)
            {
                ArrayList<ASMAuthenticator> listQuery = new ArrayList<ASMAuthenticator>();

                c.moveToFirst();

                do {
                    ASMAuthenticator temp = getASMAuthenticator(c);
                    listQuery.add(temp);

                } while(c.moveToNext());

                // The target array is sized from the cursor count, which equals the list size
                // after one add per row.
                asmAuthenticators = listQuery.toArray(new ASMAuthenticator[cnt]);
            }
            else
                FidoLog.debug(TAG, "getAllAuthenticators : 등록된 인증장치가 없음");
        }
        catch(Exception e)
        {
            e.printStackTrace();

            if(c != null) c.close();
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return asmAuthenticators;
    }

    /**
     * Null appId or keyId returns null before any query. Exactly one match fills aaid, caller,
     * persona, app, key handle, key id and timestamp; several matches are logged and give null.
     */
    public ASMRegisterInfo getASMRegisterInfo(final String appId, final String keyId)
    {
        ASMRegisterInfo registerInfo = null;
        Cursor c = null;

        try
        {
            if(appId == null)
            {
                FidoLog.error(TAG, "getASMRegisterInfo : appId가 null임");
                return null;
            }

            if(keyId == null)
            {
                FidoLog.error(TAG, "getASMRegisterInfo : keyId가 null임");
                return null;
            }

            String whereClause = "appid = ? and keyid = ?";
            String[] whereArgs = { appId, keyId };

            c = m_db.query("registerinfotbl", null, whereClause, whereArgs, null, null, null);

            // Zero matches skip both branches and leave registerInfo null, without logging.
            if (c.getCount() == 0)
            {
            }
            else if (c.getCount() == 1)
            {
                registerInfo = new ASMRegisterInfo();

                c.moveToFirst();

                registerInfo.setAAID(ASMRegisterInfoHelper.getAaid(c));
                registerInfo.setCallerId(c.getString(c.getColumnIndex("callerid")));
                registerInfo.setPersonaId(c.getString(c.getColumnIndex("personaid")));
                registerInfo.setAppId(ASMRegisterInfoHelper.getAppId(c));
                registerInfo.setKeyHandle(ASMRegisterInfoHelper.getKeyHandle(c));
                registerInfo.setKeyId(ASMRegisterInfoHelper.getKeyId(c));
                registerInfo.setCurrentTimeStamp(c.getLong(c.getColumnIndex("currenttimestamp")));
            }
            else
            {
                FidoLog.error(TAG, "getASMRegisterInfo :  AppId (" + appId + "), KeyId (" + keyId + ")에 해당하는 RegisterInfo가 없거나 또는 2개 이상임");
                c.close();
                return null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            if (c != null) c.close();
            return null;
        }
        finally
        {
            if(c != null)
                c.close();
        }

        return registerInfo;

    }


    /**
     * Deletes every registration matching appid and key id; null arguments return false before the
     * query. Returns true whenever the delete runs, even when nothing matched.
     */
    public boolean deleteASMRegisterInfo(final String appId, final String keyId)
    {
        boolean result = false;

        try
        {
            if(appId == null)
            {
                FidoLog.error(TAG, "deleteASMRegisterInfo : appId가 null임");
                return false;
            }

            if(keyId == null)
            {
                FidoLog.error(TAG, "deleteASMRegisterInfo : keyId가 null임");
                return false;
            }

            String whereClause = "appid = ? and keyid = ?";
            String[] whereArgs = { appId, keyId };

            m_db.delete("registerinfotbl", whereClause, whereArgs);

            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        return result;
    }


    /**
     * Same contract as deleteASMRegisterInfo, but selects by aaid and key id. This pairs with the
     * values that getKFIDODelCert leaves behind.
     */
    public boolean kFIDODelASMRegisterInfo(final String aaid, final String keyId)
    {
        boolean result = false;

        try
        {
            if(aaid == null)
            {
                FidoLog.error(TAG, "deleteASMRegisterInfo : AAId가 null임");
                return false;
            }

            if(keyId == null)
            {
                FidoLog.error(TAG, "deleteASMRegisterInfo : keyId가 null임");
                return false;
            }

            String whereClause = "aaid = ? and keyid = ?";
            String[] whereArgs = { aaid, keyId };

            m_db.delete("registerinfotbl", whereClause, whereArgs);

            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        return result;
    }


    /**
     * Removes all registrations of the aaid while keeping its authenticator row, unlike
     * deleteAuthenticator, which cascades from the authenticator row.
     */
    public boolean kFIDODelASMRegisterInfo(final String aaid)
    {
        boolean result = false;

        try
        {
            if(aaid == null)
            {
                FidoLog.error(TAG, "deleteASMRegisterInfo : AAId가 null임");
                return false;
            }


            String whereClause = "aaid = ?";
            String[] whereArgs = { aaid };

            m_db.delete("registerinfotbl", whereClause, whereArgs);

            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        return result;
    }


    /**
     * The aaid left by the latest getKFIDODelCert that found rows, or null if no such call has
     * matched yet.
     */
    public String getdeleteAAID()
    {
        return m_delAAID;

    }

    /**
     * The key id from the same last matched row as getdeleteAAID.
     */
    public String getdeleteKeyID()
    {
        return m_delKeyID;
    }


    //////////////////////////////////////////
    // private Function



    private ASMAuthenticator getASMAuthenticator(Cursor c)
    {
        // Maps the row at the cursor's current position, so callers must move it first. A flag
        // becomes true only for a stored 1. Every caller queries with null columns, so all the
        // names read here are present in the cursor.
        ASMAuthenticator authenticator = new ASMAuthenticator();

        authenticator.setAAID(c.getString(c.getColumnIndex("aaid")));
        authenticator.setAuthenticatorIndex(c.getShort(c.getColumnIndex("authenticatorindex")));
        authenticator.setAsmVersions(c.getString(c.getColumnIndex("asmversions")));
        authenticator.setUserEnrolled(c.getInt(c.getColumnIndex("isuserenrolled")) == 1);
        authenticator.setHasSettings(c.getInt(c.getColumnIndex("hassettings")) == 1);
        authenticator.setAssertionscheme(c.getString(c.getColumnIndex("assertionscheme")));
        authenticator.setAuthenticationAlg(c.getShort(c.getColumnIndex("authenticationalg")));
        authenticator.setAttestationTypes(c.getString(c.getColumnIndex("attestationtypes")));
        authenticator.setUserVerification(c.getInt(c.getColumnIndex("userverification")));
        authenticator.setKeyProtection(c.getShort(c.getColumnIndex("keyprotection")));
        authenticator.setMatcherProtection(c.getShort(c.getColumnIndex("matcherprotection")));
        authenticator.setAttachmentHint(c.getShort(c.getColumnIndex("attachmenthint")));
        authenticator.setSecondFactorOnly(c.getInt(c.getColumnIndex("issecondfactoronly")) == 1);
        authenticator.setRoamingAuthenticator(c.getInt(c.getColumnIndex("isroamingauthenticator")) == 1);
        authenticator.setSupportedExtensionIds(c.getString(c.getColumnIndex("supportedextensionids")));
        authenticator.setTCDisplay(c.getShort(c.getColumnIndex("tcdisplay")));
        authenticator.setTCContentType(c.getString(c.getColumnIndex("tccontenttype")));
        authenticator.setTCPNGs(c.getString(c.getColumnIndex("tcpngs")));
        authenticator.setTitle(c.getString(c.getColumnIndex("title")));
        authenticator.setDescription(c.getString(c.getColumnIndex("description")));
        authenticator.setIcon(c.getString(c.getColumnIndex("icon")));

        return authenticator;
    }
}
