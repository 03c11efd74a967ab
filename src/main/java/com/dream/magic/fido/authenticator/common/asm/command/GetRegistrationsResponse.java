/*
 * Envelope for a GetRegistrations response that carries a GetRegistrationsOut payload; toJSON
 * writes the object and its inherited fields with a default Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;

public class GetRegistrationsResponse extends ASMResponse {
		private GetRegistrationsOut responseData;

		public GetRegistrationsOut getResponseData() {
			return responseData;
		}

		public void setResponseData(GetRegistrationsOut responseData) {
			this.responseData = responseData;
		}

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
