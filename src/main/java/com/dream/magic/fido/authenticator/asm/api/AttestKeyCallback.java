/*
 * Handles the server reply to an attestation-key request and records the outcome on the shared
 * ASMReqResAttestKeyHandler. A non-null body is kept in mResAttestationKey, parsed into a
 * ResponseAttestationKey, and passed to mAuthCore.getResponseAttKey to derive mPartEncKey.
 * mResult_status is set to 2000 on success, 2044 if parsing fails and 2042 if key derivation
 * fails. A null body takes its status from the HTTP layer instead. Each path ends with exactly one
 * syncNotify call, which wakes whatever is waiting on the handler.
 */
package com.dream.magic.fido.authenticator.asm.api;

import com.dream.magic.fido.authenticator.ResponseCallback;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.protocol.kfido.ResponseAttestationKey;

final class AttestKeyCallback implements ResponseCallback {

    private ASMReqResAttestKeyHandler handler;
    
    public AttestKeyCallback(ASMReqResAttestKeyHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void onResponse(String response) {
        String debugMsg;
        
        if (response != null) {
            FidoLog.debug(handler.TAG, "ASMReqResAttestKeyHandler Stage03_ReceiveResponseAttestationKey start");
            handler.mResAttestationKey = response;
            FidoLog.debug(handler.TAG, "ASMReqResAttestKeyHandler mResAttestationKey (ResponseBody) : " +response);

            ResponseAttestationKey responseAttestationKey = null;
            try
            {
                // 받아온 메시지 파싱하여 인증키 받아오기.
                responseAttestationKey = ResponseAttestationKey.fromJSON(handler.mResAttestationKey);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse failure clears any earlier mPartEncKey, so a waiter never sees a key
                // left over from a previous response.
                handler.mResult_status = 2044;
                handler.mPartEncKey = null;
                responseAttestationKey = null;
            }

            if ( responseAttestationKey != null) {
                try {
                    // mASMAttestHandle is static on the handler class, so every instance shares
                    // this handle.
                    handler.mPartEncKey = handler.mAuthCore.getResponseAttKey(ASMReqResAttestKeyHandler.mASMAttestHandle, responseAttestationKey);
                    handler.mResult_status = 2000;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    handler.mResult_status = 2042;
                    handler.mPartEncKey = null;
                }
            } else {
                FidoLog.debug(handler.TAG, "resAttKey is null");    
            }
            debugMsg = ">>>>>>>> Before Notify >>>>>>>";
        }
        else {
            // A null body means the request failed, so the HTTP status code is shifted into the
            // 2041 range; for example, a code of 5 gives 2046.
            handler.mResult_status = handler.mHttp.getStatusCode() + 2041;
            debugMsg = ">>>>>>>> Notify Network >>>>>>>";
        }
        FidoLog.debug(handler.TAG, debugMsg);
        // Notify runs only after the status and key fields are written, so the woken thread reads
        // final values.
        handler.syncNotify();
        
    }
    
}
