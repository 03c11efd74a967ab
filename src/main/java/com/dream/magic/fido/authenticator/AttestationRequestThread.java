/*
 * Runs one attestation fetch off the main thread. It prepares the owner's client, sends a GET
 * whose ReqAttestation header carries the request data, and reports the response body through the
 * callback. The whole exchange holds the lock ASMReqResAttestKeyHandler.syncObject, so requests
 * run one at a time with any other code that locks that object. Results are delivered only while
 * RegisterHandler.inProgress is true.
 */
package com.dream.magic.fido.authenticator;

import com.dream.magic.fido.authenticator.asm.api.RegisterHandler;
import com.dream.magic.fido.authenticator.asm.api.ASMReqResAttestKeyHandler;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class AttestationRequestThread extends Thread {
    private AttestationHttpClient owner;
    private ResponseCallback callback;
    private String requestData;
    private String url;

    public AttestationRequestThread(AttestationHttpClient owner, String url, String requestData, ResponseCallback callback) {
        super();
        this.owner = owner;
        this.url = url;
        this.requestData = requestData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TimeUtil.timeStart("start Network time(ASM response) ");
        CheckAuthTime.timeStart();
        // Timing starts before the lock is taken, so the measured time includes any wait for it.
        synchronized (ASMReqResAttestKeyHandler.syncObject) {
            try {
                String url = this.url;
                // The full URL is stored as the host; the trust manager later extracts the host
                // name from it.
                AttestationHttpClient.setHostName(owner, url);
                // A fresh client is built for each request and published to the owner so that
                // cancel can shut it down.
                HttpClient builtHttpClient = AttestationHttpClient.buildClientFor(owner);
                AttestationHttpClient.setClient(owner, builtHttpClient);
                URI uri = new URI(url);
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(uri);
                FidoLog.debug(AttestationHttpClient.getTag(this.owner), ("Attestation URL : " + url));
                FidoLog.debug("NetWork LOG", ("URL : " + url));
                httpGet.setHeader("Cache-Control", "no-cache");
                httpGet.setHeader("Pragma", "no-cache");
                // The request data travels in a header rather than a body.
                httpGet.setHeader("ReqAttestation", requestData);
                FidoLog.debug(AttestationHttpClient.getTag(this.owner), ("ReqAttData : " + requestData));
                FidoLog.debug("NetWork LOG", ("ReqAttData : " + requestData));
                // Read back through the owner, so if cancel has already cleared it this is null,
                // and the resulting exception leads to the null response path.
                HttpClient client = AttestationHttpClient.getClient(this.owner);
                HttpResponse httpResponse = client.execute(httpGet);
                int statCode = httpResponse.getStatusLine().getStatusCode();
                AttestationHttpClient.setStatusCode(owner, statCode);
                FidoLog.debug(AttestationHttpClient.getTag(this.owner), ("stat is " + AttestationHttpClient.getStatusCodeOf(this.owner)));
                // The body is read whatever the status code is, so error responses are consumed as
                // well.
                String resultBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                FidoLog.debug(AttestationHttpClient.getTag(this.owner), ("response Data " + resultBody));
                FidoLog.debug("NetWork LOG1", ("response Data  : " + resultBody));
                FidoLog.debug("NetWork LOG", ("================================="));
                CheckAuthTime.timeEnd(false);
                // After this, a later cancel no longer shuts down connections for this finished
                // request.
                AttestationHttpClient.setClient(owner, (HttpClient) null);
                // Only status 200 delivers the body; any other status or an exception delivers
                // null. Nothing at all is delivered once registration is no longer in progress, so
                // callers cannot rely on a callback in that case.
                if (AttestationHttpClient.getStatusCodeOf(this.owner) == 200 && RegisterHandler.inProgress) {
                    callback.onResponse(resultBody);
                } else if (RegisterHandler.inProgress) {
                    callback.onResponse(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (RegisterHandler.inProgress) {
                    callback.onResponse(null);
                }
            }
        }
    }
}
