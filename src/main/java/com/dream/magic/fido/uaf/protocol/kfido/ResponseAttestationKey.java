/*
 * Models the reply to an attestation key request: an encrypted attestation key and an encrypted
 * symmetric key, each held as Base64URL text. Setters encode the bytes and getters decode them.
 * fromJSON and both serializers run validCheckData, so a reply lacking either key is never parsed
 * or written.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

import androidx.activity.SharedHelpers;

import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class ResponseAttestationKey {

	private String encAttestationKey;
	private String encSymmetryKey;

	/**
	 * Empty strings let validCheckData measure length even when a value was never set or was
	 * absent from the JSON.
	 */
	public ResponseAttestationKey() {
		this.encAttestationKey = "";
		this.encSymmetryKey = "";
	}
	
	public static ResponseAttestationKey fromJSON(String jsonStr) throws Exception {
		Gson gson = SharedHelpers.newGson();

		ResponseAttestationKey result;
		try {
			result = gson.fromJson(jsonStr, ResponseAttestationKey.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
		
		result.validCheckData();
		
		return result;
	}

	public byte[] getEncAttestationKey() {
		// Decodes the stored text on every call.
		return Base64URLHelper.decode(encAttestationKey);
	}

	public byte[] getEncSymmetryKey() {
		return Base64URLHelper.decode(encSymmetryKey);
	}

	public void setEncAttestationKey(byte[] encAttestationKey) {
		this.encAttestationKey = Base64URLHelper.encodeToString(encAttestationKey);
	}

	public void setEncSymmetryKey(byte[] encSymmetryKey) {
		this.encSymmetryKey = Base64URLHelper.encodeToString(encSymmetryKey);
	}

	public String toJSON() throws Exception {

		validCheckData();
		
		// Gson 객체 생성
		GsonBuilder gb = new GsonBuilder();
		// Builds a fresh default Gson on each call; toJSONPrettyFormat differs only by
		// indentation.
		Gson gson = gb.create();

		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() throws Exception {

		validCheckData();		
		
		// Gson 객체 생성
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("ResponseAttestationKey [ encAttestationKey=").append(encAttestationKey)
				.append(", encSymmetryKey=");
		return SharedHelpers.appendAll(builder, encSymmetryKey, " ]");
	}
	
	/**
	 * JSON 클래스 객체의 전달 데이터 값을 검사한다.
	 * @throws Exception
	 */
	public void validCheckData() throws Exception {
		
		// Both keys are required; for example, a reply with only encAttestationKey set throws.
		if (encAttestationKey.length() == 0
				|| encSymmetryKey.length() == 0
				) {
			throw new Exception("Attestation 개인키를 응답 하는 필수요소값들은 설정 해주어야 함.");
		}
		
	}
}
