/*
 * Carries one ASM request envelope (request type, ASM version, authenticator index, operation
 * arguments and extensions) and converts it to and from JSON with the gson instance inherited from
 * JsonBase. fromJSON parses the text into a temporary object and copies each field into this one,
 * while toJSON serializes the current fields.
 */
package com.dream.magic.fido.client.asm.protocol;

import com.dream.magic.fido.client.JsonBase;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.uaf.protocol.Version;

public class ASMRequest extends JsonBase {
	private Request requestType;
	private Version asmVersion;
	private Short authenticatorIndex;
	/**
	 * Declared as Object, so Gson fills it from JSON with generic maps, lists, strings, numbers or
	 * booleans rather than a typed input such as RegisterIn, and callers must convert it
	 * themselves.
	 */
	private Object args;
	private Extension[] exts;
	
	public ASMRequest(String strJSON) {
		super(strJSON);
	}

	public void fromJSON(String strJSON){
		ASMRequest objASMRequest = gson.fromJson(strJSON, this.getClass());
		this.requestType = objASMRequest.getRequestType();
		this.asmVersion = objASMRequest.getAsmVersion();
		this.authenticatorIndex = objASMRequest.getAuthenticatorIndex();
		this.args = objASMRequest.getArgs();
		this.exts = objASMRequest.getExts();
	}
	
	public Object getArgs() {
		return args;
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

	public Request getRequestType() {
		return requestType;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

	public void setAsmVersion(Version asmVersion) {
		this.asmVersion = asmVersion;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setRequestType(Request requestType) {
		this.requestType = requestType;
	}

	public String toJSON() {
		return gson.toJson(this);
	}
}
