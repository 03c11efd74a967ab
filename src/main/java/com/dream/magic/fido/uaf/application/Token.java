/*
 * A type and value pair that Gson fills from the additionalTokens array of a server reply. It has
 * no setters.
 */
package com.dream.magic.fido.uaf.application;

/**
 * 서버 응답의 additionalTokens 항목 ({"type":"JWT","value":"..."})
 */
public class Token {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
