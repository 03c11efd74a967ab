/*
 * Callback pair through which FacetHttpClient reports a response body or an error.
 */
package com.dream.magic.fido.client;

public interface NetworkCallback{
	public void onSuccess(String responseData);
	public void onError(String errorMessage);
}
