/*
 * Envelope for a Register response that carries a RegisterOut payload from the client protocol
 * package; toJSON writes the whole object with a default Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.client.asm.protocol.RegisterOut;

import com.google.gson.GsonBuilder;

public class RegisterResponse extends ASMResponse {
		private RegisterOut responseData;

		public RegisterOut getResponseData() {
			return responseData;
		}

		public void setResponseData(RegisterOut responseData) {
			this.responseData = responseData;
		}

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
