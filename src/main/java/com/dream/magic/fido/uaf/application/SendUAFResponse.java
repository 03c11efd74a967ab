/*
 * Carries a UAF response string and a context string as a Gson bean, and can read the operation
 * out of the first message header in the response.
 */
package com.dream.magic.fido.uaf.application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class SendUAFResponse {
	private String uafResponse;
	private String context;
	
	/**
	 * JSON(java.lang.String) 형식의 문자열에서 SendUAFResponse 객체(bean)를 생성한다.
	 * 
	 * @param jsonString JSON 형식의 문자열
	 * @return SendUAFResponse 객체
	 * @throws Exception
	 */
	public static SendUAFResponse fromJSON(String jsonString)
			throws Exception {
		try {
			return GJson.gson.fromJson(jsonString, SendUAFResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}
	
	public String getContext() {
		return context;
	}

	/**
	 * Parses uafResponse again on every call, so it must be a JSON array whose first element holds
	 * a header object, otherwise an exception is thrown. If the header lacks the member being
	 * read, get returns null and getAsString throws NullPointerException.
	 */
	public String getOperation() {
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(this.uafResponse).getAsJsonArray()
				.get(0).getAsJsonObject().getAsJsonObject("header");

		String op = obj.get("").getAsString();

		return op;
	}
	public String getUafResponse() {
		return uafResponse;
	}

	public void setContext(String context) {
		this.context = context;
	}
	
	public void setUafResponse(String uafResponse) {
		this.uafResponse = uafResponse;
	}
	
	/**
	 * 이 SendUAFResponse 객체(bean)를 JSON(java.lang.String) 형식의 문자열로 변환한다.
	 * 
	 * @return JSON 형식의 문자열
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SendUAFResponse [");
		builder.append("uafResponse=");
		builder.append(uafResponse);
		builder.append(", context=");
		builder.append(context);
		builder.append("]");
		return builder.toString();
	}
}
