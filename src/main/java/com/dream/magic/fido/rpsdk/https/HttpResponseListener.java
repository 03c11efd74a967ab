/*
 * Callback contract for FidoHttpsClient.sendRequest, which calls one of these methods on its
 * worker thread depending on request type and outcome.
 */
package com.dream.magic.fido.rpsdk.https;

import java.util.Hashtable;

import javax.security.cert.X509Certificate;

public interface HttpResponseListener
{
    void onSuccess(String response, X509Certificate serverCert, Hashtable<String, String> hash);

    void onResponse(String response);

    void onError(String message);
}
