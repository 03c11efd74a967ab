/*
 * Envelope for a GetInfo request, which has no arguments: the constructor sets the request type,
 * and fromJSON parses JSON with Gson and reports malformed text as a plain Exception.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetInfoRequest extends ASMRequest {

		public GetInfoRequest() {
			super();
			setRequestType("GetInfo");
		}

		public static GetInfoRequest fromJSON(String strJSON) throws Exception {
			try {
				return new GsonBuilder().create().fromJson(strJSON, GetInfoRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}
}
