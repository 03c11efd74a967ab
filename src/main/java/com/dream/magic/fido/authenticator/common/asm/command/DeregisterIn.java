/*
 * Arguments of an ASM Deregister request, naming one app ID and a single key ID, converted to and
 * from JSON with Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterIn {
		private String appID;
		/**
		 * A single key ID, unlike the keyIDs arrays in AppRegistration and AuthenticateIn.
		 */
		private String keyID;
		
		/**
		 * JSON 문자열로 매핑된 DeregisterIn 객체를 생성한다.
		 * 
		 * @param strJSON 매핑될 JSON 문자열
		 * @return DeregisterIn 객체
		 * @throws Exception JSON 문자열에 오류가 있을 때
		 */
		public static DeregisterIn fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				// Null input gives null; a missing appID or keyID member leaves that field null,
				// and malformed JSON becomes the fixed-message Exception.
				return gson.fromJson(strJSON, DeregisterIn.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public String getAppID() {
			return appID;
		}

		public String getKeyID() {
			return keyID;
		}

		public void setAppID(String appID) {
			this.appID = appID;
		}

		public void setKeyID(String keyID) {
			this.keyID = keyID;
		}

		public String toJSON() {
			Gson gson = new GsonBuilder().create();
			return gson.toJson(this);
		}
		
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			return "DeregisterIn [appID=" + appID + ", keyID=" + keyID + "]";
		}
		
}
