/*
 * Keeps authenticator records in an SQLite database behind one shared helper. The records are
 * authenticator rows keyed by AAID, with child tables for attestation certificates, PNG display
 * descriptors and their palettes, and per-key info, plus a settings table with a single row.
 * insertAuthenticatorInfo turns a metadata statement into an Authenticator through
 * createAuthenticator. It writes the parent row before its children, because the child tables
 * point at it by foreign key. Readers build WHERE clauses from blob literals of the key bytes and
 * map cursor rows back to objects, mostly returning null on a miss or an error. Callers open and
 * close transactions on the shared handle through beginTransaction, setTransactionSuccessful and
 * endTransaction.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dream.magic.fido.uaf.metadata.MetadataStatement;
import com.dream.magic.fido.uaf.metadata.rgbPalletteEntry;
import com.dream.magic.fido.uaf.util.ByteHelper;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import java.util.ArrayList;

/**
 * getInstance hands out one shared instance until close clears it, and every public method works
 * on its single writable handle m_db, so all callers share one connection and whatever transaction
 * is open on it.
 */
public class AuthDBHelper extends SQLiteOpenHelper {
	private static AuthDBHelper dbHelper = null;
	private static final String DB_NAME = "auth_sw.db";
	private static final int DB_VERSION = 1;
	private SQLiteDatabase m_db = getWritableDatabase();
	private static final String TAG = "AuthDBHelper";

	private AuthDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		m_db.execSQL("PRAGMA foreign_keys=ON;");
	}
	/**
	 * Builds an unsaved Authenticator from the metadata and the given keys, with regcounter
	 * starting at 0. Returns null when the statement has no attestation types or lists any type
	 * other than the two handled below, which makes insertAuthenticatorInfo return false before
	 * anything is written.
	 */
	private Authenticator createAuthenticator(MetadataStatement metadataStatement, byte[] privateKey, byte[] wrappingKey, short signCount, byte maxKeyHandles, 
			short userVerifyType) {
		Authenticator authenticator = new Authenticator();
		authenticator.setAAID(metadataStatement.getAaid().getBytes());
		authenticator.setAttestPrivKey(privateKey);
		authenticator.setWrapKey(wrappingKey);
		authenticator.setRegCounter(0);
		authenticator.setAuthenticatorType(signCount);
		authenticator.setMaxKeyHandles(maxKeyHandles);
		authenticator.setUserVerification(userVerifyType);
		authenticator.setKeyProtection(metadataStatement.getKeyProtection());
		authenticator.setMatcherProtection(metadataStatement.getMatcherProtection());
		authenticator.setAuthenticatorVersion(metadataStatement.getAuthenticatorVersion());
		authenticator.setTCDisplay(metadataStatement.getTcDisplay());
		authenticator.setAuthenticationAlg(metadataStatement.getAuthenticationAlgorithm());
		authenticator.setPublicKeyAlgandEncoding(metadataStatement.getPublicKeyAlgAndEncoding());
		authenticator.setContentType(metadataStatement.getTcDisplayContentType().getBytes());
		short[] attestationTypes = metadataStatement.getAttestationTypes();
		if(attestationTypes == null) {
			FidoLog.error(TAG, "createAuthenticator : AttestationType이 null임");
			return null;
		}
		// Each entry sets its own flag: {15879} yields full only, {15879, 15880} sets both, and
		// {15879, 1} returns null even though the first entry matched.
		for(int index = 0; index < attestationTypes.length; index++) {
			// 15879 (0x3E07): basic full attestation, 15880 (0x3E08): basic surrogate attestation
			if(attestationTypes[index] == 15879) {
				authenticator.setAttestationFull(true);
			} else if(attestationTypes[index] == 15880){
				authenticator.setAttestationSurrogate(true);
			} else {
				FidoLog.error(TAG, "createAuthenticator : AttestationType이 정의되지 않은 값임 : " + attestationTypes[index]);
				return null;
			}
		}
		return authenticator;
	}
	
	/**
	 * Maps the row the cursor is already positioned on back to an Authenticator. Byte fields are
	 * stored as one-byte blobs by insertAuthenticator and updateAuthenticatorIndex, so element 0
	 * recovers the byte; the 0/1 integer columns become the two attestation flags.
	 */
	private Authenticator getAuthenticator(Cursor cur) {
		Authenticator authenticator = new Authenticator();
		authenticator.setAAID(cur.getBlob(cur.getColumnIndex("aaid")));
		authenticator.setAttestPrivKey(cur.getBlob(cur.getColumnIndex("attestprivkey")));
		authenticator.setWrapKey(cur.getBlob(cur.getColumnIndex("wrapkey")));
		authenticator.setRegCounter(cur.getInt(cur.getColumnIndex("regcounter")));
		authenticator.setAuthenticatorIndex(cur.getBlob(cur.getColumnIndex("authenticatorindex"))[0]);
		authenticator.setAuthenticatorVersion(cur.getShort(cur.getColumnIndex("authenticatorversion")));
		authenticator.setAuthenticatorType(cur.getShort(cur.getColumnIndex("authenticatortype")));
		authenticator.setMaxKeyHandles(cur.getBlob(cur.getColumnIndex("maxkeyhandles"))[0]);
		authenticator.setUserVerification(cur.getInt(cur.getColumnIndex("userverification")));
		authenticator.setKeyProtection(cur.getShort(cur.getColumnIndex("keyprotection")));
		authenticator.setMatcherProtection(cur.getShort(cur.getColumnIndex("matcherprotection")));
		authenticator.setTCDisplay(cur.getShort(cur.getColumnIndex("tcdisplay")));
		authenticator.setAuthenticationAlg(cur.getShort(cur.getColumnIndex("authenticationalg")));
		authenticator.setPublicKeyAlgandEncoding(cur.getShort(cur.getColumnIndex("publickeyalg")));
		authenticator.setContentType(cur.getBlob(cur.getColumnIndex("contenttype")));
		if(cur.getInt(cur.getColumnIndex("attestfull")) == 1){
			authenticator.setAttestationFull(true);
		} else {
			authenticator.setAttestationFull(false);
		}
		if(cur.getInt(cur.getColumnIndex("attestsurrogate")) == 1){
			authenticator.setAttestationSurrogate(true);
		} else {
			authenticator.setAttestationSurrogate(false);
		}
		return authenticator;
	}
	
	public static String getDBName() {
		return DB_NAME;
	}
	
	/**
	 * Synchronized so concurrent first calls build only one helper; the Context from the first
	 * call is kept and later contexts are ignored until close resets the field.
	 */
	public static synchronized AuthDBHelper getInstance(Context context) {
		if(dbHelper == null) {
			dbHelper = new AuthDBHelper(context);
		}
		return dbHelper;
	}
	
	/**
	 * Writes one certtble row per certificate, with seq equal to its array position;
	 * getAttestationCerts sorts on seq to give back the same order. The authenticator row must
	 * already exist because aaid references authenticatortbl. Stops and returns false at the first
	 * failure, leaving rows already inserted by this call in place; an empty array writes nothing
	 * and returns true.
	 */
	private boolean insertAttestationCerts(SQLiteDatabase db, byte[] aaid, byte[][] attestationCerts) {
		for(int index = 0; index < attestationCerts.length; index++) {
			ContentValues values = new ContentValues();
			values.put("aaid", aaid);
			values.put("seq", index);
			values.put("cert", attestationCerts[index]);
			long result = 0;
			try {
				result = db.insertOrThrow("certtble", null, values);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if(result == -1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Flattens an Authenticator into one authenticatortbl row, wrapping byte fields in one-byte
	 * arrays so they are stored as blobs and turning the attestation flags into 0 or 1. A second
	 * insert with an aaid already present breaks the primary key and returns false.
	 */
	private boolean insertAuthenticator(SQLiteDatabase db, Authenticator authenticator) {
		ContentValues values = new ContentValues();
		values.put("aaid", authenticator.getAAID());
		byte[] authenticatorIndex = new byte[1];
		authenticatorIndex[0] = authenticator.getAuthenticatorIndex();
		values.put("authenticatorindex", authenticatorIndex);
		values.put("attestprivkey", authenticator.getAttestPrivKey());
		values.put("wrapkey", authenticator.getWrapKey());
		values.put("regcounter", authenticator.getRegCounter());
		
		values.put("authenticatorversion", authenticator.getAuthenticatorVersion());	
		values.put("authenticatortype", authenticator.getAuthenticatorType());

		byte[] maxKeyHandles  = {authenticator.getMaxKeyHandles()};
		values.put("maxkeyhandles", maxKeyHandles);		
		values.put("userverification", authenticator.getUserVerification());
		
		values.put("keyprotection", authenticator.getKeyProtection());		
		values.put("matcherprotection", authenticator.getMatcherProtection());
		
		values.put("tcdisplay", authenticator.getTCDisplay());
		values.put("authenticationalg", authenticator.getAuthenticationAlg());
		values.put("publickeyalg", authenticator.getPublicKeyAlgandEncoding());
		values.put("contenttype", authenticator.getContentType());
		if(authenticator.isAttestationFull()) {
			values.put("attestfull", 1);
		} else {
			values.put("attestfull", 0);
		}
		if(authenticator.isAttestationSurrogate()) {
			values.put("attestsurrogate", 1);
		} else {
			values.put("attestsurrogate", 0);
		}
		
		long result = 0;
		try {
			result = db.insertOrThrow("authenticatortbl", null, values);
		} catch (SQLException se) {
			se.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(result == -1) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * For the descriptor at position index, writes a pngtbl row with seq = index, then its palette
	 * entries into pallettetbl with the same seq, so (aaid, seq) ties each palette row to its PNG
	 * through the composite foreign key. The PNG row must go in first for that key to hold.
	 * Example: a second descriptor (index 1) with three entries adds one pngtbl row and three
	 * pallettetbl rows, all with seq 1.
	 */
	private boolean insertPNGs(SQLiteDatabase db, byte[] aaid, DisplayPNGCharacteristicsDescriptor[] pngs) {
		for(int index = 0; index < pngs.length; index++) {
			ContentValues values = new ContentValues();
			values.put("aaid", aaid);
			values.put("seq", index);
			values.put("width", pngs[index].getWidth());
			values.put("height", pngs[index].getHeight());
			byte[] bitDepth  = {pngs[index].getBitDepth()};
			values.put("bitdepth", bitDepth);
			byte[] colorType  = {pngs[index].getColorType()};
			values.put("colortype", colorType);
			byte[] compression  = {pngs[index].getCompression()};
			values.put("compression", compression);
			byte[] filter  = {pngs[index].getFilter()};
			values.put("filter", filter);
			byte[] interlace  = {pngs[index].getInterlace()};
			values.put("interlace", interlace);
			
			long result = 0;
			try {
				result = db.insertOrThrow("pngtbl", null, values);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if(result == -1) {
				return false;
			}
			
			// A descriptor with no palette entries writes only its pngtbl row.
			rgbPalletteEntry[] palletteEntry = pngs[index].getPallettes();
			if(palletteEntry != null) {
				for(int jndex = 0; jndex < palletteEntry.length; jndex++) {
					ContentValues subValues = new ContentValues();
					subValues.put("aaid", aaid);
					subValues.put("seq", index);
					subValues.put("r", palletteEntry[jndex].getR());
					subValues.put("g", palletteEntry[jndex].getG());
					subValues.put("b", palletteEntry[jndex].getB());
					
					long result2 = 0;
					try {
						result2 = db.insertOrThrow("pallettetbl", null, subValues);
					} catch (SQLException se) {
						se.printStackTrace();
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					if(result2 == -1) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Pair with setTransactionSuccessful and endTransaction so that multi-table writes such as
	 * insertAuthenticatorInfo commit together; ending without marking success rolls the work back.
	 */
	public void beginTransaction() {
		m_db.beginTransaction();
	}
	@Override
	public void close() {
		synchronized (AuthDBHelper.class) {
			if (dbHelper == this) {
				dbHelper = null;
			}
		}
		m_db.close();
	}
	/**
	 * Deletes the authenticator row for this aaid, and the cascade takes its certificates, PNG and
	 * palette rows and key info with it. The deleted count is not checked, so no match still
	 * returns true.
	 */
	public boolean deleteAuthenticator(byte[] aaid) {
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
			m_db.delete("authenticatortbl", where, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Removes every key info row under this aaid and leaves the authenticator row itself; zero
	 * matches still return true.
	 */
	public boolean deleteKFIDOKeyInfo(byte[] aaid) {
		if(aaid == null) {
			FidoLog.error(TAG, "deleteKeyInfo : aaid가 null임");
			return false;
		}
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
			m_db.delete("keyinfotbl", where, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes at most one row, since (aaid, keyid) is the table's primary key; both ids are
	 * required, and a missing row still gives true.
	 */
	public boolean deleteKeyInfo(byte[] aaid, byte[] keyId) {
		if(aaid == null) {
			FidoLog.error(TAG, "deleteKeyInfo : aaid가 null임");
			return false;
		}
		if(keyId == null) {
			FidoLog.error(TAG, "deleteKeyInfo : keyId가 null임");
			return false;
		}
		try {
			FidoLog.error(TAG, "4/19 keyID Process 1");
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "' and " +
					"keyid = x'" + ByteHelper.byteArrayToHexString(keyId) + "'";
			FidoLog.error(TAG, "4/19 keyID Process 2");
			m_db.delete("keyinfotbl", where, null);
			FidoLog.error(TAG, "4/19 keyID Process 3");
		} catch (Exception e) {
			FidoLog.error(TAG, "4/19 keyID Process exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void endTransaction() {
		m_db.endTransaction();
	}
	/**
	 * Reads every authenticator ordered by aaid. An empty table and any exception both give null
	 * rather than an empty array, and the finally block closes the cursor on every path.
	 */
	public Authenticator[] getAllAuthenticators() {
		Cursor cur = null;
		try {
			cur = m_db.query("authenticatortbl", null, null, null, null, null, "aaid");
			int authenticatorCount = cur.getCount();
			if(authenticatorCount <= 0) {
				FidoLog.error(TAG, "getAllAuthenticators : 인증장치가 조회되지 않음");
				return null;
			}
			ArrayList<Authenticator> authenticatorList = new ArrayList<Authenticator>();
			cur.moveToFirst();
			do {
				Authenticator authenticator = getAuthenticator(cur);
				authenticatorList.add(authenticator);
			} while(cur.moveToNext());
			Authenticator[] authenticators = authenticatorList.toArray(new Authenticator[authenticatorCount]);
			return authenticators;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Returns the certificates for aaid in seq order, which is the order they were passed to
	 * insertAttestationCerts; a null aaid, no rows or an error give null.
	 */
	public byte[][] getAttestationCerts(byte[] aaid) {
		if(aaid == null) {
			FidoLog.error(TAG, "getAttestationCerts : aaid가 null임");
			return null;
		}
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
			cur = m_db.query("certtble", null, where, null, null, null, "seq");
			int certCount = cur.getCount();
			if(certCount > 0) {
				byte[][] attestationCerts = new byte[certCount][];
				cur.moveToFirst();
				int index = 0;
				do {
					attestationCerts[index++] = cur.getBlob(cur.getColumnIndex("cert"));
				} while(cur.moveToNext());
				return attestationCerts;
			} else {
				FidoLog.error(TAG, "getAttestationCerts : " + ByteHelper.byteArrayToHexString(aaid) + " 인증장치가 없음");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Reads the settings row. Exactly one row is expected, and onCreate seeds it through
	 * DefaultConfigSql; any other count returns null.
	 */
	public AuthConfig getAuthConfig() {
		
		Cursor cur = null;
		
		FidoLog.debug(TAG , "[AuthDBHelper] getAuthConfig start (" +
				"인증장치 Config 정보 조회) ");

		try {
			cur = m_db.query("configtble", null, null, null, null, null, null);
			if(cur.getCount() == 1) {
				AuthConfig config = new AuthConfig();
				cur.moveToFirst();
				config.setUserVerify(cur.getInt(cur.getColumnIndex("userverify")));
				config.setTokenLifeTime(cur.getInt(cur.getColumnIndex("tokenlifetime")));
				config.setPassCode(cur.getBlob(cur.getColumnIndex("passcode")));
				config.setTokenCreationTime(cur.getLong(cur.getColumnIndex("tokencreationtime")));
				
				config.setTokenValue(cur.getBlob(cur.getColumnIndex("tokenvalue")));
				byte[] tempTokenValue = cur.getBlob(cur.getColumnIndex("tokenvalue"));
				
				return config;
			} else {
				FidoLog.debug(TAG , "[AuthDBHelper] getAuthConfig error is cursor size :" + cur.getCount());
				FidoLog.error(TAG, "getAuthConfig : authconfig 정보가 없음");
				return null;
			}
		} catch (Exception e) {
			FidoLog.debug(TAG , "[AuthDBHelper] getAuthConfig error is " + e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Matches the one-byte index blob by writing authenticatorIndex as a one-element blob literal,
	 * mirroring how the index is stored. Before querying, it ends the transaction open on the
	 * shared handle and begins a new one. endTransaction throws when none is open, which lands in
	 * the catch and returns null, so a caller must hold a transaction here and owns the new one
	 * afterwards.
	 */
	public Authenticator getAuthenticator(byte authenticatorIndex) {
		Cursor cur = null;
		try {
			String where = "authenticatorindex = x'" + ByteHelper.byteArrayToHexString(new byte[]{authenticatorIndex}) + "'";
			m_db.endTransaction();
			m_db.beginTransaction();
			cur = m_db.query("authenticatortbl", null, where, null, null, null, null);
			// authenticatorindex has no unique constraint, so more than one match is treated like
			// no match.
			if(cur.getCount() == 1) {
				cur.moveToFirst();
				Authenticator authenticator = getAuthenticator(cur);
				return authenticator;
			} else {
				FidoLog.error(TAG, "getAuthenticator : " + authenticatorIndex + "인덱스 인증장치가 조회되지 않음");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Looks up by primary key, so the count is 0 or 1; a null aaid, a miss or an error all return
	 * null without logging.
	 */
	public Authenticator getAuthenticator(byte[] aaid) {
		if(aaid == null) return null;
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
			cur = m_db.query("authenticatortbl", null, where, null, null, null, null);
			if(cur.getCount() == 1) {
				cur.moveToFirst();
				Authenticator authenticator = getAuthenticator(cur);
				return authenticator;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Both ids are required. One match returns the stored access token and sign counter, with the
	 * caller's aaid and keyId copied in. No match returns a KeyInfo holding only the special key
	 * id set below, with no aaid, token or counter, so callers detect a miss by that key id rather
	 * than by null. Null comes back for null input, errors or a count above one.
	 */
	public KeyInfo getKeyInfo(byte[] aaid, byte[] keyId) {
		if(aaid == null) {
			FidoLog.error(TAG, "getKeyInfo : aaid가 null임");
			return null;
		}
		if(keyId == null) {
			FidoLog.error(TAG, "getKeyInfo : keyId가 null임");
			return null;
		}
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "' and keyid" +
					" = x'" + ByteHelper.byteArrayToHexString(keyId) + "'";
			cur = m_db.query("keyinfotbl", null, where, null, null, null, null);
			int curCount = cur.getCount();
			if(curCount == 1) {
				KeyInfo keyInfo = new KeyInfo();
				cur.moveToFirst();
				keyInfo.setAAID(aaid);
				keyInfo.setKeyId(keyId);
				keyInfo.setkHAccessToken(cur.getBlob(cur.getColumnIndex("khaccesstoken")));
				keyInfo.setSignCounter(cur.getInt(cur.getColumnIndex("signcounter")));
				return keyInfo;
			} else if(curCount == 0) {
				FidoLog.debug(TAG, "getKeyInfo에서 지정한 KeyID 데이터가 없기 때문에 (byte)0x07, (byte)0x02 특수 값으로 전달");
				// No stored key: hand back a KeyInfo carrying only the special key id {0x07, 0x02}
				byte[] keyIdA = {(byte)0x07, (byte)0x02};
				KeyInfo keyInfo = new KeyInfo();
				keyInfo.setKeyId(keyIdA);
				return keyInfo;
			} else {
				FidoLog.error(TAG, "getKeyInfo :  AAID (" + ByteHelper.byteArrayToHexString(aaid) + "), KeyId (" +
						ByteHelper.byteArrayToHexString(keyId) + ")에 해당하는 KeyInfo가 없거나 또는 2개 이상임");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Returns PNG headers for aaid in seq order, or null when none exist. Unlike the other
	 * readers, a null aaid or a database error is raised as AuthException. Each byte field is the
	 * first byte of the one-byte blob written by insertPNGs.
	 */
	public PngHeader[] getPNGs(byte[] aaid) throws AuthException {
		if(aaid == null) {
			throw AuthErrors.newAuthException(TAG, "getPNGs : aaid가 null임", "aaid가 null임");
		}
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
			cur = m_db.query("pngtbl", null, where, null, null, null, "seq");
			int pngCount = cur.getCount();
			if(pngCount > 0) {
				PngHeader[] iconHeaders = new PngHeader[pngCount];
				cur.moveToFirst();
				int index = 0;
				do {
					PngHeader pngHeader = new PngHeader();
					pngHeader.setAaid(aaid);
					pngHeader.setSeq(cur.getInt(cur.getColumnIndex("seq")));
					pngHeader.setWidth(cur.getInt(cur.getColumnIndex("width")));
					pngHeader.setHeight(cur.getInt(cur.getColumnIndex("height")));
					pngHeader.setBitDepth(cur.getBlob(cur.getColumnIndex("bitdepth"))[0]);
					pngHeader.setColorType(cur.getBlob(cur.getColumnIndex("colortype"))[0]);
					pngHeader.setCompression(cur.getBlob(cur.getColumnIndex("compression"))[0]);
					pngHeader.setFilter(cur.getBlob(cur.getColumnIndex("filter"))[0]);
					pngHeader.setInterlace(cur.getBlob(cur.getColumnIndex("interlace"))[0]);
					iconHeaders[index++] = pngHeader;
				} while(cur.moveToNext());
				return iconHeaders;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("에러가 발생함");
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Returns the palette rows attached to the PNG at position seq for this aaid, or null when
	 * that PNG has none; seq is appended to the clause as a plain number.
	 */
	public Palette[] getPallettes(byte[] aaid, int seq) throws AuthException {
		if(aaid == null) {
			throw AuthErrors.newAuthException(TAG, "getPallettes : aaid가 null임", "aaid가 null임");
		}
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "' and " +
					"seq = " + seq;
			cur = m_db.query("pallettetbl", null, where, null, null, null, "seq");
			int pngCount = cur.getCount();
			if(pngCount > 0) {
				Palette[] pallettes = new Palette[pngCount];
				cur.moveToFirst();
				int index = 0;
				do {
					Palette pallette = new Palette();
					pallette.setAaid(aaid);
					pallette.setSeq(cur.getInt(cur.getColumnIndex("seq")));
					pallette.setR(cur.getShort(cur.getColumnIndex("r")));
					pallette.setG(cur.getShort(cur.getColumnIndex("g")));
					pallette.setB(cur.getShort(cur.getColumnIndex("b")));
					pallettes[index++] = pallette;
				} while(cur.moveToNext());
				return pallettes;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("에러가 발생함");
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Writes in foreign key order: the authenticator row, then the certificate list only when full
	 * attestation is set, then any PNG descriptors with their palettes. Full attestation with null
	 * certificates returns false after the authenticator row is already written. This method opens
	 * no transaction, so callers wanting all or nothing wrap it in beginTransaction and
	 * endTransaction and mark success only on true.
	 */
	public boolean insertAuthenticatorInfo(MetadataStatement metadataStatement, byte[] privateKey, byte[][] attestationCerts, byte[] wrappingKey, short signCount,
			byte maxKeyHandles, short userVerifyType) {
		Authenticator authenticator = createAuthenticator(metadataStatement, privateKey, wrappingKey, signCount, maxKeyHandles, userVerifyType);
		if(authenticator == null) {
			return false;
		} else {
			if(insertAuthenticator(m_db, authenticator)) {
				byte[] aaid = authenticator.getAAID();
				if(authenticator.isAttestationFull()) {
					if(attestationCerts == null) {
						return false;
					}
					if(insertAttestationCerts(m_db, aaid, attestationCerts)) {
						DisplayPNGCharacteristicsDescriptor[] pngs = metadataStatement.getTcDisplayPNGCharacteristics();
						if(pngs != null) {
							if(insertPNGs(m_db, aaid, pngs)) {
								return true;
							} else {
								return false;
							}
						} else {
							return true;
						}
					} else {
						return false;
					}
				} else {
					// Without full attestation the certificates argument is ignored and only PNG
					// data follows the authenticator row.
					DisplayPNGCharacteristicsDescriptor[] pngs = metadataStatement.getTcDisplayPNGCharacteristics();
					if(pngs != null) {
						if(insertPNGs(m_db, aaid, pngs)) {
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
				}
			} else {
				return false;
			}
		}
	}
	/**
	 * Adds one key info row. A duplicate (aaid, keyid), or an aaid with no authenticator row while
	 * foreign keys are on, breaks a constraint and gives false.
	 */
	public boolean insertKeyInfo(KeyInfo keyInfo) {
		ContentValues values = new ContentValues();
		values.put("aaid", keyInfo.getAAID());
		values.put("keyid", keyInfo.getKeyId());
		values.put("khaccesstoken", keyInfo.getkHAccessToken());
		values.put("signcounter", keyInfo.getSignCounter());
		long result = 0;
		try {
			result = m_db.insertOrThrow("keyinfotbl", null, values);
		} catch (SQLException se) {
			se.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(result == -1) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Reports whether a row exists for the pair; a failed query counts as existing, so an error
	 * never reads as the key id being free.
	 */
	public boolean isKeyIdAlreadlyExist(byte[] aaid, byte[] keyId) {
		Cursor cur = null;
		try {
			String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "' and " +
					"keyid = x'" + ByteHelper.byteArrayToHexString(keyId) + "'";
			cur = m_db.query("keyinfotbl", null, where, null, null, null, null);
			int curCount = cur.getCount();
			return curCount != 0;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
	}
	/**
	 * Mirrors inTransaction on the shared handle, reporting a null handle as true.
	 */
	public boolean isTransaction() {
		if(m_db == null)
			return true;
		else
			return m_db.inTransaction();
	}
	/**
	 * Runs when the database file is first created, and again through onUpgrade. It builds the
	 * five data tables and the settings table, then seeds settings with the default row from
	 * DefaultConfigSql.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		FidoLog.info(TAG, "SW Auth DB onCreate");
		db.execSQL("CREATE TABLE authenticatortbl" +
				" ( " +
				"aaid BLOB(9) NOT NULL, " +
				"attestprivkey BLOB, " +
				"wrapkey BLOB NOT NULL, " +
				"regcounter INTEGER NOT NULL, " +
				"authenticatorindex BLOB(1), " +
				"authenticatorversion SHORT NOT NULL, " +
				"authenticatortype SHORT NOT NULL, " +
				"maxkeyhandles BLOB(1) NOT NULL, " +
				"userverification INTEGER NOT NULL, " +
				"keyprotection SHORT NOT NULL, " +
				"matcherprotection SHORT NOT NULL, " +
				"tcdisplay SHORT NOT NULL, " +
				"authenticationalg SHORT NOT NULL, " +
				"publickeyalg SHORT NOT NULL, " +
				"contenttype BLOB NOT NULL, " +
				"attestfull INTEGER NOT NULL DEFAULT 0, " +
				"attestsurrogate INTEGER NOT NULL DEFAULT 0, " +
				"CONSTRAINT sqlite_autoindex_authenticatortbl_1 PRIMARY KEY (aaid)" +
				");"
		);
		db.execSQL("CREATE TABLE certtble" +
				" ( " +
				"aaid BLOB(9) NOT NULL CONSTRAINT aaid_foreignkey REFERENCES " + 
				"authenticatortbl(aaid) ON DELETE CASCADE," +
				"seq INTEGER NOT NULL, " + 
				"cert BLOB NOT NULL, " +
				"CONSTRAINT sqlite_autoindex_certtbl_1 PRIMARY KEY (aaid, " +
				"seq)" +
				");"
		);
		db.execSQL("CREATE TABLE pngtbl" +
				" ( " +
				"aaid BLOB(9) NOT NULL CONSTRAINT aaid_foreignkey REFERENCES " +
				"authenticatortbl(aaid) ON DELETE CASCADE," +
				"seq INTEGER NOT NULL, " +
				"width INTEGER NOT NULL, " + 
				"height INTEGER NOT NULL, " +
				"bitdepth BLOB(1) NOT NULL, " + 
				"colortype BLOB(1) NOT NULL, " + 
				"compression BLOB(1) NOT NULL, " + 
				"filter BLOB(1) NOT NULL, " + 
				"interlace BLOB(1) NOT NULL, " +
				"CONSTRAINT sqlite_autoindex_pngtbl_1 PRIMARY KEY (aaid, " +
				"seq)" +
				");"
		);
		// pallettetbl has no key of its own; its composite foreign key on (aaid, seq) drops
		// palette rows when their PNG row is deleted, which in turn cascades from the
		// authenticator.
		db.execSQL("CREATE TABLE pallettetbl" +
				" ( " + 
				"aaid BLOB(9) NOT NULL, " +
				"seq INTEGER NOT NULL, " +
				"r SHORT NOT NULL, " + 
				"g SHORT NOT NULL, " +
				"b SHORT NOT NULL, " +
				"CONSTRAINT aaid_seq_foreignkey FOREIGN KEY(aaid, seq) REFERENCES " +
				"pngtbl(aaid, seq) ON DELETE CASCADE" +
				");"
		);
		db.execSQL("CREATE TABLE keyinfotbl" +
				" ( " + 
				"aaid BLOB(9) NOT NULL CONSTRAINT aaid_foreignkey REFERENCES " +
				"authenticatortbl(aaid) ON DELETE CASCADE," +
				"keyid BLOB NOT NULL, " + 
				"khaccesstoken BLOB, " +
				"signcounter INTEGER NOT NULL, " + "CONSTRAINT sqlite_autoindex_signcountertbl_1 PRIMARY KEY (aaid, " +
				"keyid)" +
				");"
		);

		// configtble has no key; the update methods write every row and expect exactly one to
		// change.
		String createConfigTble = "CREATE TABLE configtble (userverify INTEGER, tokenlifetime INTEGER, passcode BLOB, tokencreationtime INTEGER, tokenvalue BLOB);";
		
		db.execSQL(createConfigTble);
		
		db.execSQL(DefaultConfigSql.buildInsertSql());
	
	}
	
	/**
	 * Wipes all authenticators, keys and settings by running the drop-and-create path with an
	 * unchanged version, which leaves only the default settings row; returns true once that
	 * finishes.
	 */
	public boolean onResetAuthDB() {
		onUpgrade(m_db, DB_VERSION, DB_VERSION);
		return true;
	}
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS authenticatortbl");
		db.execSQL("DROP TABLE IF EXISTS certtble");
		db.execSQL("DROP TABLE IF EXISTS pngtbl");
		db.execSQL("DROP TABLE IF EXISTS pallettetbl");
		db.execSQL("DROP TABLE IF EXISTS keyinfotbl");

		db.execSQL("DROP TABLE IF EXISTS configtble");
		onCreate(db);
	}
	public void setTransactionSuccessful() {
		m_db.setTransactionSuccessful();
	}
	
	// ConfigTble에 대한 Update 문
	// The update result is only logged; the method always reports success.
	public boolean updateAuthConfig(AuthConfig authConfig) {

		FidoLog.debug(TAG, "[AuthDBHelper] updateAuthConfig  : ");
		boolean updated = false;
		try {
			ContentValues values = new ContentValues();
			// All five columns are overwritten, null blobs included, so a caller should start from
			// the AuthConfig that getAuthConfig returned to keep fields it does not mean to
			// change.
			values.put("userverify", authConfig.getUserVerify());
			values.put("tokenlifetime", authConfig.getTokenLifeTime());
			values.put("passcode", authConfig.getPassCode());
			values.put("tokencreationtime", authConfig.getTokenCreationTime());
			values.put("tokenvalue", authConfig.getTokenValue());
			if(m_db.update("configtble", values, null, null) == 1) {
				updated = true;
			}
		} catch (Exception e) {
			FidoLog.debug(TAG , "[AuthDBHelper] updateAuthConfig error : " + e.getMessage());
			e.printStackTrace();
		}
		FidoLog.debug(TAG , "[AuthDBHelper] updateAuthConfig result is  " + updated);
		return true;
	}
	
	/**
	 * Sets the one-byte index blob that getAuthenticator(byte) matches on. True only when exactly
	 * one row has this aaid, so an unknown aaid gives false.
	 */
	public boolean updateAuthenticatorIndex(byte[] aaid, byte authenticatorIndex) {
		String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
		try {
			ContentValues values = new ContentValues();
			byte[] authenticatorIndexArray = new byte[1];
			authenticatorIndexArray[0] = authenticatorIndex;
			values.put("authenticatorindex", authenticatorIndexArray);
			if(m_db.update("authenticatortbl", values, where, null) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Rewrites the token and sign counter of the row for this key pair; aaid and keyid are written
	 * back unchanged since they are also the match. True only when one row changed, so a key that
	 * was never inserted gives false rather than being created.
	 */
	public boolean updateKeyInfo(KeyInfo keyInfo) {
		String where = "aaid = x'" + ByteHelper.byteArrayToHexString(keyInfo.getAAID()) + "' and " +
				"keyid = x'" + ByteHelper.byteArrayToHexString(keyInfo.getKeyId()) + "'";
		try {
			ContentValues values = new ContentValues();
			values.put("aaid", keyInfo.getAAID());
			values.put("keyid", keyInfo.getKeyId());
			values.put("khaccesstoken", keyInfo.getkHAccessToken());
			values.put("signcounter", keyInfo.getSignCounter());
			if(m_db.update("keyinfotbl", values, where, null) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Replaces the registration counter, which createAuthenticator starts at 0; true only when the
	 * aaid matched one row.
	 */
	public boolean updateRegCounter(byte[] aaid, int regCounter) {
		String where = "aaid = x'" + ByteHelper.byteArrayToHexString(aaid) + "'";
		try {
			ContentValues values = new ContentValues();
			values.put("regcounter", regCounter);
			if(m_db.update("authenticatortbl", values, where, null) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Changes only the token lifetime and leaves the other settings as they are; false unless the
	 * table holds exactly one row.
	 */
	public boolean updateTokenLifeTime(int tokenLifeTime) {
		try {
			ContentValues values = new ContentValues();
			values.put("tokenlifetime", tokenLifeTime);
			if(m_db.update("configtble", values, null, null) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Stores true as 1 and false as 0, the integer that getAuthConfig reads back into
	 * setUserVerify.
	 */
	public boolean updateUserVerify(boolean userVerify) {
		try {
			ContentValues values = new ContentValues();
			values.put("userverify", (userVerify) ? 1 : 0);
			if(m_db.update("configtble", values, null, null) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
