/*
 * Runs a discover request for the Reg, Auth or Dereg flow named in the constructor. Message 0 asks
 * the FIDO client through a FidoOperation with codes 209 and 3. Message 1 parses the intent given
 * to setIntent. Message 5 delivers the certificate infos held by that FidoOperation and the result
 * to the callback of the matching flow. A failed request at 0 jumps straight to 5; otherwise the
 * handler waits for message 1 from outside.
 */
package com.dream.magic.fido.rpsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.Deregistration;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.Registration;
import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;

/**
 * 디스커버 리퀘스트를 제어한다.
 */
public final class DiscoverHandler extends Handler {
    private Context context = null;
    private FidoResult result = null;
    private Intent intent = null;
    private FidoOperation uafOperation = null;
    private String operation = null;
    private boolean succeeded = false;

    /**
     * 디스커버 핸들러를 생성한다.
     * @param context
     * @param operation - 현재 진행중인 프로세스명
     */
    public DiscoverHandler(Context context, String operation) {
        this.context = context;
        this.operation = operation;

        // Built as type 1002 with no finish callback; the same instance later supplies
        // getCertificateInfos in message 5.
        uafOperation = new FidoOperation(context, 1002, null);
    }

    /**
     * 인텐드를 셋팅한다.
     * @param intent
     */
    public final void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * 핸들러를 수신했을때의 처리.
     */
    @Override
    public final void dispatchMessage(Message message) {
        // The base dispatch runs first, then the stage switch below.
        super.dispatchMessage(message);
        Bundle tempBundle = null;
        int errorCode;
        switch (message.what)
        {
            case 0:
                tempBundle = uafOperation.requestDiscover(context, "DISCOVER", 209, 3);
                errorCode = tempBundle.getInt("ErrorCode");
                if (errorCode == 0)
                    result = new FidoResult(0, RpStringResolver.loadString(context, "SUCCESS"));
                else
                    result = new FidoResult(errorCode, tempBundle.getString("ErrorMessage"));

                if(result.getErrorCode() != 0)
                    sendEmptyMessage(5);
                break;
            case 1:
                tempBundle = uafOperation.handleResult(context, intent);
                errorCode = tempBundle.getInt("ErrorCode");
                if (errorCode != 0)
                    result = new FidoResult(errorCode, tempBundle.getString("ErrorMessage"));
                else
                    result = new FidoResult(errorCode, "SUCCESS");

                intent = null;
                // Set even when the parse returned an error, so only the code in result tells
                // failure apart here.
                succeeded = true;
                sendEmptyMessage(5);
                break;
            case 5:
                KCertificateInfo[] certs = uafOperation.getCertificateInfos();
                // Names are compared case-insensitively; any other name reports nothing.
                if (operation.equalsIgnoreCase("Reg")) {
                    Registration.mTransCallback.onCertificates(certs);
                    Registration.mTransCallback.onResult(succeeded, result);
                } else if (operation.equalsIgnoreCase("Auth")) {
                    Authentication.mTransCallback.onCertificates(certs);
                    Authentication.mTransCallback.onResult(succeeded, result);
                } else if(operation.equalsIgnoreCase("Dereg")){
                    Deregistration.mTransCallback.onCertificates(certs);
                    Deregistration.mTransCallback.onResult(succeeded, result);
                }
                break;
        }
    }
}
