/*
 * Base ASM response carrying a status code and optional extensions, converted to and from JSON
 * with Gson; AuthenticateResponse extends it with its response data.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.uaf.protocol.Extension;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class ASMResponse {
		/**
		 * Primitive short, so toJSON always writes it, and it reads as 0 when never set or absent
		 * from parsed input.
		 */
		private short statusCode;
		private Extension[] exts;
		
		/**
		 * JSON 문자열로 매핑된 ASMResponse 객체를 생성한다.
		 * 
		 * @param strJSON 매핑될 JSON 문자열
		 * @return ASMResponse 객체
		 * @throws Exception JSON 문자열에 오류가 있을 때
		 */
		public static ASMResponse fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, ASMResponse.class);
			} catch (JsonSyntaxException e) {
				// The JsonSyntaxException is not attached, so callers see only this fixed message.
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public Extension[] getExts() {
			return exts;
		}
		
		public short getStatusCode() {
			return statusCode;
		}

		public void setExts(Extension[] exts) {
			this.exts = exts;
		}

		public void setStatusCode(short statusCode) {
			this.statusCode = statusCode;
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
			return "ASMResponse [statusCode=" + statusCode + ", exts=" + Arrays.toString(exts) + "]";
		}
		
}
