package com.dream.magic.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetUAFRequest {
	/**
	 * Context 객체를 JSON 형식으로 변환한 문자열
	 */
	private String context;
	
	/**
	 * UAF 프로토콜 요청을 결정하는 SDK 작업 값
	 */
	private String op;
	
	private String previousRequest;
	
	/**
	 * JSON 형식의 GetUAFRequest 문자열에서 GetUAFRequest 객체를 생성한다.
	 * 
	 * @param jsonString JSON 형식의 GetUAFRequest 문자열
	 * @return GetUAFRequest 객체
	 * @throws Exception
	 */
	public static GetUAFRequest fromJSON(String jsonString) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		try {
			return gson.fromJson(jsonString, GetUAFRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}
	
	/**
	 * context 값을 리턴한다.
	 * 
	 * @return context 값
	 */
	public String getContext() {
		return context;
	}

	/**
	 * op 값을 리턴한다.
	 * 
	 * @return op 값
	 */
	public String getOp() {
		return op;
	}

	/**
	 * previousRequest 값을 리턴한다.
	 * 
	 * @return previousRequest 값
	 */
	public String getPreviousRequest() {
		return previousRequest;
	}

	/**
	 * context 값을 설정한다.
	 * 
	 * @param context 설정할 context 값
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * op 값을 설정한다.
	 * 
	 * @param op 설정할 op 값
	 */
	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * previousRequest 값을 설정한다.
	 * 
	 * @param previousRequest 설정할 previousRequest 값
	 */
	public void setPreviousRequest(String previousRequest) {
		this.previousRequest = previousRequest;
	}

	/**
	 * JSON 형식의 문자열로 변환한다.
	 * 
	 * @return JSON 형식의 문자열
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GetUAFRequest [");
		builder.append("op=");
		builder.append(op);
		builder.append(", previousRequest=");
		builder.append(previousRequest);
		builder.append(", context=");
		builder.append(context);
		builder.append("]");
		return builder.toString();
	}

}
