/*
 * Output of an ASM Authenticate call, an assertion string and the name of its assertion scheme,
 * carried as responseData inside AuthenticateResponse and converted to and from JSON with Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AuthenticateOut {
		/**
		 * Held as an opaque string; this class neither builds nor checks its encoding.
		 */
		private String assertion;
		private String assertionScheme;
		
		/**
		 * JSON 문자열로 매핑된 AuthenticateOut 객체를 생성한다.
		 * 
		 * @param strJSON 매핑될 JSON 문자열
		 * @return AuthenticateOut 객체
		 * @throws Exception JSON 문자열에 오류가 있을 때
		 */
		public static AuthenticateOut fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AuthenticateOut.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public String getAssertion() {
			return assertion;
		}

		public String getAssertionScheme() {
			return assertionScheme;
		}

		public void setAssertion(String assertion) {
			this.assertion = assertion;
		}

		public void setAssertionScheme(String assertionScheme) {
			this.assertionScheme = assertionScheme;
		}

		public String toJSON() {
			Gson gson = new GsonBuilder().create();
			// Null fields are omitted, so an unset assertion or scheme does not appear in the JSON
			// at all.
			return gson.toJson(this);
		}
		
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			return "AuthenticateOut [assertion=" + assertion + ", assertionScheme=" + assertionScheme + "]";
		}
		
}
