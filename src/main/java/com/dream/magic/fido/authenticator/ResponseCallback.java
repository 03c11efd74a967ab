/*
 * Receives the attestation response body, or null when the request failed or the status was not
 * 200.
 */
package com.dream.magic.fido.authenticator;

public interface ResponseCallback 
{		
	public void onResponse(String response);
}
