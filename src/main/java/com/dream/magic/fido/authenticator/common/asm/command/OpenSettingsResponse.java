/*
 * OpenSettings response with no payload; toJSON writes only the inherited response fields.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.google.gson.GsonBuilder;

public class OpenSettingsResponse extends ASMResponse {

		@Override
		public String toJSON() {
			return new GsonBuilder().create().toJson(this);
		}
}
