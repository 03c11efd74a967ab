/*
 * Registers and removes authenticators in two local stores: ASMDBHelper holds the ASM-level
 * description built from a metadata statement, and AuthDBHelper holds the key handle, certificates
 * and counter. Every operation returns false at the first failed database step and true otherwise,
 * with no rollback of earlier steps. The class also resolves Android resource ids by name and, as
 * an instance, serializes a key handle together with its public key through KFidoCodec.
 */
package com.dream.magic.fido.authenticator;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.uaf.metadata.KExtensionID;
import com.dream.magic.fido.authenticator.common.uaf.metadata.UafVersion;
import com.dream.magic.fido.authenticator.local.kfido.KFidoCodec;
import com.dream.magic.fido.uaf.metadata.MetadataStatement;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 인증장치 공통 등록, 삭제
 */
public class AuthenticatorHelper {

	/**
	 * Set once in the constructor and read only by serialize.
	 */
	private String keyHandle = null;
	private byte[] publicKey = null;


	public AuthenticatorHelper(String keyHandle, byte[] publicKey) {
		this.keyHandle = keyHandle;
		this.publicKey = publicKey;
	}


	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, so {0x0A, (byte)0xFF}
	 * gives "0aff"; an empty array gives "".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for ( byte b : bytes ) {
			sb.append( String.format("%02x", b&0xff) );
		}
		return sb.toString();
	}

	public static boolean registerAsmAuthenticator(
			Context ctx,
			MetadataStatement metadata,
			int userVerification,
			String deviceName,
			String description)
	{
		ASMAuthenticator asmAuth = new ASMAuthenticator();
		asmAuth.setAAID(metadata.getAaid());							// AAID
		// Declares ASM version 1.0 only.
		UafVersion[] uaf_versions = new UafVersion[]					// ASM 버전 (하드코딩..)
				{
						new UafVersion((short) 1, (short) 0)
				};
		Gson gson = new Gson();
		// List-valued properties are stored as JSON strings produced by Gson.
		asmAuth.setAsmVersions(gson.toJson(uaf_versions));
		asmAuth.setUserEnrolled(true);									// 등록되어 있음
		asmAuth.setHasSettings(false);									// 설정페이지 없음.
		asmAuth.setAssertionscheme("UAFV1TLV");						// Assertion Scheme 값은 "UAFV1TLV"로 하드 코딩
		asmAuth.setAuthenticationAlg(metadata.getAuthenticationAlgorithm());
		asmAuth.setAttestationTypes(gson.toJson(metadata.getAttestationTypes()));
		asmAuth.setUserVerification(userVerification);
		asmAuth.setKeyProtection(metadata.getKeyProtection());
		asmAuth.setMatcherProtection(metadata.getMatcherProtection());
		asmAuth.setAttachmentHint(metadata.getAttachmentHint());
		asmAuth.setSecondFactorOnly(false);								// Second Factor Only 값은 "false"로
		asmAuth.setRoamingAuthenticator(false);							// 현재는 roaming authenticator 지원 안하는것으로.. false
		asmAuth.setSupportedExtensionIds(KExtensionID.getInstance().toJsonID());
		asmAuth.setTCDisplay(metadata.getTcDisplay());
		asmAuth.setTCContentType(metadata.getTcDisplayContentType());
		asmAuth.setTCPNGs(gson.toJson(metadata.getTcDisplayPNGCharacteristics()));
		asmAuth.setTitle(deviceName);
		asmAuth.setDescription(description);
		asmAuth.setIcon(metadata.getIcon());

		ASMDBHelper dbHelper = ASMDBHelper.getInstance(ctx);
		// Reads the stored next index, inserts with it, then saves index+1; for example index 3
		// goes to this authenticator and 4 is saved for the next one. The short wraps around, so
		// 32767 is followed by -32768. If the update fails, the inserted row stays but the counter
		// is not advanced.
		short asmAuth_index = dbHelper.getAuthIndex();						// 다음 인덱스 값
		asmAuth.setAuthenticatorIndex(asmAuth_index);
		if (!dbHelper.insertASMAuthenticator(asmAuth))					// ASM 교체장치 정보 입력
		{
			return false;
		}else{
			if(!dbHelper.updateNextAuthIndex((short) (asmAuth_index + 1)))					// Next 인덱스 값 업데이트
			{
				return false;
			}

		}
		return true;
	}


	public static boolean registerFidoAuthenticator(
			Context ctx,
			MetadataStatement metadata,
			byte[] keyHandle,
			byte[][] cert_der,
			byte[] signature,
			short auth_counter,
			byte user_appID,
			short surroundUserverificationOptVal) {

		 AuthDBHelper dbHelper = AuthDBHelper.getInstance(ctx);
		 // All arguments are passed through unchanged; the result reflects only this single
		 // insert.
		 if(!dbHelper.insertAuthenticatorInfo(
					metadata,
					keyHandle,
					cert_der,
					signature,
					auth_counter,//auth_counter
					user_appID,//user_appId
					surroundUserverificationOptVal))//surroundUserVerificationOptVal
		 {
			 return false;
	 	}

		return true;
	}

	public static boolean deleteAsmAuthenticator(Context ctx, String aaid) {
		ASMDBHelper dbHelper = ASMDBHelper.getInstance(ctx);
		if (!dbHelper.deleteAuthenticator(aaid))
			return false;

		if (!dbHelper.deleteAuthenticator(aaid))
			return false;

		return true;
	}

		/**
		 * The authenticator row is removed first and its key info second; if the first step fails,
		 * the key info is kept.
		 */
		public static boolean deleteAuthenticatorData(Context ctx, byte[] keyHandle) {
			AuthDBHelper dbHelper = AuthDBHelper.getInstance(ctx);
			//해당 교체장치 삭제
			if (!dbHelper.deleteAuthenticator(keyHandle))
				return false;

			if (!dbHelper.deleteKFIDOKeyInfo(keyHandle))
				return false;

			return true;
	}


	/**
	 *  R파일 관련하여 Resource ID 착출
	 */
	public static int getIdRes(Context ctx, String id_name) {
		// Resolves ids by name at runtime in the context's package, so resources are found without
		// a generated R class; getIdentifier returns 0 when nothing matches.
		return lookupResourceId(ctx, "id/" + id_name);
	}

	public static int getLayoutRes(Context ctx, String layout_name) {
		return lookupResourceId(ctx, "layout/" + layout_name);
	}

	public static int getStringRes(Context ctx, String str_name) {
		return lookupResourceId(ctx, "string/" + str_name);
	}

	public static int getStyleRes(Context ctx, String style_name) {
		return lookupResourceId(ctx, "style/" + style_name);
	}

	public static int getColorRes(Context ctx, String color_name) {
		return lookupResourceId(ctx, "color/" + color_name);
	}

	private static int lookupResourceId(Context ctx, String resourceIDName) {
		// The type argument can be null because the type is already part of the name, as in
		// "layout/main".
		return ctx.getResources().getIdentifier(resourceIDName, null, ctx.getPackageName());
	}




	/**
	 * 객체를 Serialization
	 * @return Serialized byte array
	 * @throws IOException
	 * keyValue의 인코딩,, * [KEY_HANDLE, PUBLIC_KEY] *
	 */
	public byte[] serialize() throws IOException
	{
		// The layout is the encoded key handle followed by the wrapped encoded public key, with
		// the whole wrapped once more; any reader must expect exactly this order.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] bKeyHandle = KFidoCodec.encodeKeyHandle(keyHandle);
		byte[] bPublicKey = KFidoCodec.encodePublicKey(publicKey);

		baos.write(bKeyHandle);
		baos.write(KFidoCodec.wrapPublicKey(bPublicKey));

		byte[] serdata = baos.toByteArray();
		return KFidoCodec.wrapSerialized(serdata);
	}
}
