/*
 * Holds the RP server's reply to a UAF response: a status code, a description, data to post, extra
 * tokens and a follow-up UAF request. Gson fills the fields through fromJSON, and there are no
 * setters, so values come only from parsing.
 */
package com.dream.magic.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

/**
 * RP 서버가 UAF 응답을 받은 뒤 돌려주는 결과
 */
public class ServerResponse {

    private int statusCode;
    private String description;
    private String postData;
    private Token[] additionalTokens;
    private String newUAFRequest;

    /**
     * Only JsonSyntaxException is caught and turned into a plain Exception with a fixed message,
     * so callers lose the parser's detail.
     */
    public static ServerResponse fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, ServerResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getDescription() {
        return description;
    }

    public String getPostData() {
        return postData;
    }

    public Token[] getAdditionalTokens() {
        return additionalTokens;
    }

    public String getNewUAFRequest() {
        return newUAFRequest;
    }
}
