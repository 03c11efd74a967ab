/*
 * Envelope for a GetInfo response that carries a GetInfoOut payload; toJSON serializes the whole
 * object, inherited fields included, with a new default Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;

public class GetInfoResponse extends ASMResponse {
		private GetInfoOut responseData;

		public GetInfoOut getResponseData() {
			return responseData;
		}

		public void setResponseData(GetInfoOut responseData) {
			this.responseData = responseData;
		}

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
