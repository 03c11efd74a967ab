/*
 * Models a request for an attestation private key and converts it to and from JSON. It carries an
 * authenticator ID, a key identifier, a nonce, a public key and an HMAC. The nonce, public key and
 * HMAC setters take bytes and keep them Base64URL-encoded, and their getters decode on each call.
 * fromJSON, toJSON and toJSONPrettyFormat all run validCheckData, so only a request with all five
 * values filled is returned or written.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

import androidx.activity.SharedHelpers;

import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class RequestAttestationKey {

    private String AAID;
    private String SKI;
    private String nonce;
    private String pubKey;
    private String HMAC;

    public RequestAttestationKey() {
        // Empty defaults keep validCheckData's length checks from meeting null for unset fields or
        // for keys missing from the JSON.
        this.AAID = "";
        this.SKI = "";
        this.nonce = "";
        this.pubKey = "";
        this.HMAC = "";
    }

    public static RequestAttestationKey fromJSON(String jsonStr) throws Exception {
        Gson gson = SharedHelpers.newGson();

        RequestAttestationKey result;
        try {
            result = gson.fromJson(jsonStr, RequestAttestationKey.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }

        result.validCheckData();

        return result;
    }

    public String getAAID() {
        return AAID;
    }

    public byte[] getHMAC() {
        // Decodes the stored Base64URL string on each call.
        return Base64URLHelper.decode(HMAC);
    }

    public byte[] getNonce() {
        return Base64URLHelper.decode(nonce);
    }

    public byte[] getPubKey() {
        return Base64URLHelper.decode(pubKey);
    }

    public String getSKI() {
        return SKI;
    }

    public void setAAID(String AAID) {
        this.AAID = AAID;
    }

    public void setHMAC(byte[] HMAC) {
        this.HMAC = Base64URLHelper.encodeToString(HMAC);
    }

    public void setNonce(byte[] nonce) {
        this.nonce = Base64URLHelper.encodeToString(nonce);
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = Base64URLHelper.encodeToString(pubKey);
    }

    public void setSKI(String SKI) {
        // Lowercases the value; for example, "AB12" is stored as "ab12". Values parsed by fromJSON
        // skip this setter and keep their case.
        this.SKI = SKI.toLowerCase(); // 소문자 변환
    }

    public String toJSON() throws Exception {

        // Check Data Structure
        validCheckData();

        // Gson 객체 생성
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();

        return gson.toJson(this);
    }

    public String toJSONPrettyFormat() throws Exception {

        // Check Data Structure
        validCheckData();

        // Gson 객체 생성
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RequestAttestationKey [ AAID=").append(AAID)
                .append(", SKI=").append(SKI)
                .append(", nonce=").append(nonce)
                .append("pubKey=").append(pubKey)
                .append(", HMAC=");
        // Finishes the text through SharedHelpers.appendAll with the HMAC string and the closing
        // bracket.
        return SharedHelpers.appendAll(builder, HMAC, " ]");
    }

    /**
     * JSON 클래스 객체의 전달 데이터 값을 검사한다.
     *
     * @throws Exception
     */
    public void validCheckData() throws Exception {

        // All five fields must be non-empty, and any single empty one fails the whole request.
        if (AAID.length() == 0
                || SKI.length() == 0
                || nonce.length() == 0
                || pubKey.length() == 0
                || HMAC.length() == 0
                ) {
            throw new Exception("Attestation 개인키를 요청 하는 필수요소값들은 설정 해주어야 함.");
        }
    }

}
