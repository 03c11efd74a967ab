/*
 * Envelope for a GetRegistrations request with no arguments: the constructor sets the request
 * type, and fromJSON parses JSON with Gson and turns syntax errors into a plain Exception.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetRegistrationsRequest extends ASMRequest {

		public GetRegistrationsRequest() {
			super();
			setRequestType("GetRegistrations");
		}

		public static GetRegistrationsRequest fromJSON(String strJSON) throws Exception {
			try {
				return new GsonBuilder().create().fromJson(strJSON, GetRegistrationsRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}
}
