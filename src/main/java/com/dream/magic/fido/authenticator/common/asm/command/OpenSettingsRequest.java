/*
 * Envelope for an OpenSettings request with no arguments: the constructor sets the request type,
 * and fromJSON parses JSON with Gson, turning syntax errors into a plain Exception.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class OpenSettingsRequest extends ASMRequest {

		public OpenSettingsRequest() {
			super();
			setRequestType("OpenSettings");
		}

		public static OpenSettingsRequest fromJSON(String strJSON) throws Exception {
			try {
				return new GsonBuilder().create().fromJson(strJSON, OpenSettingsRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}
}
