package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.d_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterResponse extends ASMResponse {

	public static DeregisterResponse fromJSON(String json) throws Exception {
		Gson gson = d_2.e();

		try {
			return gson.fromJson(json, DeregisterResponse.class);
		} catch (JsonSyntaxException e) {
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
		return d_2.o(new StringBuilder("DeregisterResponse ["), super.toString(), "");
	}

}
