/*
 * Declares six result callbacks that an implementer must all provide: an error message, a success
 * flag with a FidoResult, or raw bytes, certificates, tokens or a list of byte arrays.
 */
package com.dream.magic.fido.rpsdk.util;

import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;

import java.util.ArrayList;

public interface FidoCallback {
    public void onError(String errorMessage);
    public void onResult(boolean success, FidoResult fidoResult);
    public void onBytes(byte[] getResult);
    public void onCertificates(KCertificateInfo[] kCertificateInfo);
    public void onTokens(Token[] tokens);
    public void onByteArrayList(ArrayList<byte[]> byteArrayList);
}
