/*
 * Authenticate request: an ASMRequest whose requestType is set to Authenticate at construction and
 * whose args hold an AuthenticateIn.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AuthenticateRequest extends ASMRequest {
		private AuthenticateIn args;
		
		public AuthenticateRequest() {
			super();
			setRequestType("Authenticate");
		}
	
		/**
		 * Parses into the subclass so args is read as AuthenticateIn; ASMRequest.fromJSON would
		 * ignore the args member.
		 */
		public static AuthenticateRequest fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AuthenticateRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public AuthenticateIn getArgs() {
			return args;
		}

		public void setArgs(AuthenticateIn args) {
			this.args = args;
		}

		@Override
		public String toJSON() {
			Gson gson = new GsonBuilder().create();
			// The output holds the inherited requestType, asmVersion, authenticatorIndex and exts
			// as well as args, because Gson serializes superclass fields too.
			return gson.toJson(this);
		}
		
		@Override
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			return "AuthenticateRequest [" + super.toString() + ", args=" + args + "]";
		}
		
}
