/*
 * Holds an ASM response (status code, response payload and extensions) and maps it to and from
 * JSON with the inherited gson instance; fromJSON copies the parsed fields into this object and
 * logs the payload.
 */
package com.dream.magic.fido.client.asm.protocol;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.client.JsonBase;
import com.dream.magic.fido.uaf.protocol.Extension;

public class ASMResponse  extends JsonBase {
	/**
	 * Boxed, so an absent statusCode stays null rather than 0 and needs a null check before it is
	 * compared with StatusCode constants such as UAF_STATUS_OK.
	 */
	private Short statusCode;
	private Object responseData;
	private Extension[] exts;
	
	public ASMResponse(String strJSON) {
		super(strJSON);
	}

	public void fromJSON(String strJSON) {
		ASMResponse objASMResponse = gson.fromJson(strJSON, ASMResponse.class);
		
		this.statusCode = objASMResponse.getStatusCode();

		
		this.responseData = objASMResponse.getResponseData();
		FidoLog.debug("ASMResponse", "responseData : "+objASMResponse.getResponseData());
		this.exts = objASMResponse.getExts();
	}
	
	public Extension[] getExts() {
		return exts;
	}

	public Object getResponseData() {
		return responseData;
	}

	
	public Short getStatusCode() {
		return statusCode;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	
	public void setStatusCode(Short statusCode) {
		this.statusCode = statusCode;
	}

	public String toJSON() {
		return gson.toJson(this);
	}
}
