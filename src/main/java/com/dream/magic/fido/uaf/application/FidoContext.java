/*
 * Holds the user, device, policy, channel binding and transaction text values as a Gson bean
 * converted through the shared GJson.gson. The transaction text is kept Base64URL-encoded: the
 * setters encode it and getTransactionText decodes it back to a UTF-8 String. As a result, toJSON
 * writes the encoded form and fromJSON expects it already encoded.
 */
package com.dream.magic.fido.uaf.application;

import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class FidoContext {
    private String userID;

    private String deviceID;

    private String channelBinding;

    private String policyID;

    private String transactionText;

    private boolean jsonTypeObject;

    /**
     * JSON(java.lang.String) 형식의 문자열에서 FidoContext 객체를 생성한다.
     *
     * @param jsonString 형식의 문자열
     * @return FidoContext 객체
     * @throws Exception
     */
    public static FidoContext fromJSON(String jsonString)
            throws Exception {
        // Only JsonSyntaxException is replaced by a plain Exception, and the original cause is
        // dropped. Other Gson failures pass through unchanged, and empty input returns null.
        try {
            return GJson.gson.fromJson(jsonString, FidoContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
    }

    public String getChannelBinding() {
        return channelBinding;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getPolicyID() {
        return policyID;
    }

    public String getTransactionText() {
        if (this.transactionText == null) {
            return null;
        } else {
            byte[] bytes = Base64URLHelper.decode(this.transactionText);

            String transactionText = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; null is returned only when no text is stored.
                transactionText = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return transactionText;
        }
    }



    public String getUserID() {
        return userID;
    }

    /**
     * 이 FidoContext 객체의 프로퍼티가 모두 null 상태인지 확인한다.
     *
     * @return <code>userID, deviceID, policyID, transactionText, channelBinding</code> field가 모두 null 인 경우 true, 그렇지 않다면 false
     */
    public boolean isEmpty() {
        // jsonTypeObject is left out, so an object with only that flag set still counts as empty.
        return this.userID == null
                && this.deviceID == null
                && this.policyID == null
                && this.transactionText == null
                && this.channelBinding == null;
    }

    public boolean isJsonTypeObject() {
        return this.jsonTypeObject;
    }

    public void setChannelBinding(String channelBinding) {
        this.channelBinding = channelBinding;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setJsonTypeObject(boolean jsonTypeObject) {
        this.jsonTypeObject = jsonTypeObject;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public void setTransactionText(String transactionText) {
        // A null argument keeps the previously stored text instead of clearing it. For example,
        // "Hi" is stored as the Base64URL encoding of the bytes 0x48 0x69.
        if (transactionText != null) {
            try {
                this.transactionText = Base64URLHelper.encodeToString(transactionText.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTransactionText(byte[] transactionText) {
        if (transactionText != null) {
            this.transactionText = Base64URLHelper.encodeToString(transactionText);
        }
    }



    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 이 FidoContext 객체를 JSON(java.lang.String) 형식의 문자열로 변환한다.
     *
     * @return JSON 형식의 문자열
     */
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
