/*
 * Holds TLS channel-binding values that are serialized with Gson into the final challenge
 * parameters. Only the server certificate has a setter, which stores the raw bytes as unpadded
 * base64url.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

/**
 * TLS 채널 바인딩 (서버 인증서 등)
 */
public class ChannelBinding {

    private String serverEndPoint;
    private String tlsServerCertificate;
    private String tlsUnique;
    private String cid_pubkey;

    public void setTLSServerCertificate(byte[] cert) {
        tlsServerCertificate = cert == null ? null : Base64URLHelper.encodeToString(cert);
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    /** 이 객체의 필드를 JSON 값으로 바꾼다. */
    public void fromJSON(String json) {
        // Every field is copied, so a key absent from the JSON resets that field to null; a null
        // result from Gson, as for empty input, leaves the object unchanged.
        ChannelBinding cb = GJson.gson.fromJson(json, ChannelBinding.class);
        if (cb != null) {
            serverEndPoint = cb.serverEndPoint;
            tlsServerCertificate = cb.tlsServerCertificate;
            tlsUnique = cb.tlsUnique;
            cid_pubkey = cb.cid_pubkey;
        }
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
