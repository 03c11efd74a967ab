/*
 * Wraps a UAF protocol message and optional extension data for JSON exchange. fromJSON parses
 * incoming text, the setters build an outgoing message, and toJSON serializes whatever the fields
 * hold at the time.
 */
package com.dream.magic.fido.uaf.application;

import com.dream.magic.fido.uaf.protocol.Extension;
import com.google.gson.JsonSyntaxException;

/**
 * UAF 메시지 ({"uafProtocolMessage":"...","additionalData":[...]})
 */
public class UAFMessage {

    private String uafProtocolMessage;
    /** 파싱하면 LinkedTreeMap 의 목록, 설정할 때는 Extension[] */
    private Object additionalData;

    public static UAFMessage fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, UAFMessage.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
    }

    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    public void setUafProtocolMessage(String uafProtocolMessage) {
        this.uafProtocolMessage = uafProtocolMessage;
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    /**
     * Callers of getAdditionalData must check the runtime type, because the value depends on
     * whether the object was parsed or built here.
     */
    public void setAdditionalData(Extension[] additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Serializes both fields through the shared Gson instance, so a built message's Extension[] is
     * written as its fields.
     */
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
