/*
 * Envelope for an ASM Register request. The constructor sets the request type, fromJSON parses
 * JSON with Gson, toJSON writes it back, and args holds the RegisterIn payload from the client
 * protocol package.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.client.asm.protocol.RegisterIn;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class RegisterRequest extends ASMRequest {
		/**
		 * Default Gson maps this field to the JSON key "args" by its field name.
		 */
		private RegisterIn args;

		public RegisterRequest() {
			super();
			setRequestType("Register");
		}

		public static RegisterRequest fromJSON(String strJSON) throws Exception {
			try {
				return new GsonBuilder().create().fromJson(strJSON, RegisterRequest.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public RegisterIn getArgs() {
			return args;
		}

		public void setArgs(RegisterIn args) {
			this.args = args;
		}

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
