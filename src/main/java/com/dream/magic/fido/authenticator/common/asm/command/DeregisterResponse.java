/*
 * Converts a deregistration response to and from JSON with Gson, adding no fields, so all
 * serialized state comes from ASMResponse; fromJSON parses, and the two writers emit compact or
 * indented text.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterResponse extends ASMResponse {

	public static DeregisterResponse fromJSON(String json) throws Exception {
		Gson gson = SharedHelpers.newGson();

		try {
			return gson.fromJson(json, DeregisterResponse.class);
		} catch (JsonSyntaxException e) {
			// Malformed JSON is rethrown as a plain Exception that does not carry the original
			// parse error as its cause.
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}
	

	@Override
	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}

	@Override
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return SharedHelpers.appendAll(new StringBuilder("DeregisterResponse ["), super.toString(), "");
	}

}
