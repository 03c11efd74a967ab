/*
 * Base ASM request message that is mapped to and from JSON with Gson; subclasses such as
 * AuthenticateRequest add an args object and fix requestType in their constructors. fromJSON
 * parses with the Gson from SharedHelpers.newGson, while toJSON writes with a plain Gson that
 * leaves out null fields.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.uaf.protocol.Version;

import com.dream.magic.fido.uaf.protocol.Extension;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class ASMRequest {
		private String requestType;
		private Version asmVersion;
		/**
		 * Boxed Short, so an unset index stays null and is left out of the JSON output.
		 */
		private Short authenticatorIndex;
		private Extension[] exts;
		
		/**
		 * There is no setter for asmVersion, so this 1.0 value changes only through the object
		 * getAsmVersion returns or through deserialization.
		 */
		public ASMRequest() {
			asmVersion = new Version();
			asmVersion.setMajor((short) 1);
			asmVersion.setMinor((short) 0);
		}
		
		/**
		 * JSON 문자열로 매핑된 ASMRequest 객체를 생성한다.
		 * 
		 * @param strJSON 매핑될 JSON 문자열
		 * @return ASMRequest 객체
		 * @throws Exception JSON 문자열에 오류가 있을 때
		 */
		public static ASMRequest fromJSON(String strJSON) throws Exception {
			// A null input makes Gson return null; malformed JSON becomes a plain Exception with a
			// fixed message, while other Gson runtime errors pass through unchanged.
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, ASMRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}
		
		public Version getAsmVersion() {
			return asmVersion;
		}
		
		public Short getAuthenticatorIndex() {
			return authenticatorIndex;
		}
		
		public Extension[] getExts() {
			return exts;
		}
		
		public String getRequestType() {
			return requestType;
		}
		
		public void setAuthenticatorIndex(Short index) {
			authenticatorIndex = index;
		}
		
		public void setExts(Extension[] exts) {
			this.exts = exts;
		}

		public void setRequestType(String requestType) {
			this.requestType = requestType;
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
			// Arrays.toString prints the extension contents, or null when exts is unset.
			return "ASMRequest [requestType=" + requestType + ", asmVersion=" + asmVersion
					+ ", authenticatorIndex=" + authenticatorIndex + ", exts=" + Arrays.toString(exts)
					+ "]";
		}
		
}
