/*
 * Authenticate response: an ASMResponse whose statusCode and exts are joined by an AuthenticateOut
 * in responseData, converted to and from JSON with Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AuthenticateResponse extends ASMResponse {
		private AuthenticateOut responseData;

		
		/**
		 * Parses into the subclass so responseData is read as AuthenticateOut;
		 * ASMResponse.fromJSON would ignore it.
		 */
		public static AuthenticateResponse fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AuthenticateResponse.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public AuthenticateOut getResponseData() {
			return responseData;
		}

		public void setResponseData(AuthenticateOut responseData) {
			this.responseData = responseData;
		}
		
		@Override
		public String toJSON() {
			Gson gson = new GsonBuilder().create();
			// Writes statusCode and exts from the base class alongside responseData, omitting any
			// that are null except statusCode.
			return gson.toJson(this);
		}
		
		@Override
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			return "AuthenticateResponse [" + super.toString() + ", responseData=" + responseData + "]";
		}
		
}
