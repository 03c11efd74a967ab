/*
 * Holds one configuration row in memory: an authenticator index and two byte-array tokens, written
 * through setters and shown only by toString, which prints each array as a list of signed decimal
 * bytes, or null when unset.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

import java.util.Arrays;

public final class ASMConfig {
	private short authIndex;
	private byte[] asmToken;
	private byte[] uvToken;
	
	public final void setAuthIndex(short authIndex) {
		this.authIndex = authIndex;
	}

	public final void setAsmToken(byte[] asmToken) {
		this.asmToken = asmToken;
	}

	public final void setUvToken(byte[] uvToken) {
		this.uvToken = uvToken;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ASMConfig")
			.append(" [")
			.append("asmToken=").append(Arrays.toString(asmToken))
			.append(", authIndex=").append(authIndex)
			.append(", uvToken=").append(Arrays.toString(uvToken))
			.append("]");
		return sb.toString();
	}
}
