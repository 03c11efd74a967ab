/*
 * Envelope for an ASM Deregister request. The constructor sets the request type, fromJSON builds
 * an instance from JSON with Gson, toJSON writes it back, and args carries the DeregisterIn
 * payload.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterRequest extends ASMRequest {
		private DeregisterIn args;

		public DeregisterRequest() {
			super();
			setRequestType("Deregister");
		}

		public static DeregisterRequest fromJSON(String strJSON) throws Exception {
			try {
				// Gson runs the no-argument constructor before it fills fields from the JSON, so
				// the request type set there is only the starting value.
				return new GsonBuilder().create().fromJson(strJSON, DeregisterRequest.class);
			} catch (JsonSyntaxException e) {
				// The thrown Exception carries only this message, not the Gson exception.
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		public DeregisterIn getArgs() {
			return args;
		}

		public void setArgs(DeregisterIn args) {
			this.args = args;
		}

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
