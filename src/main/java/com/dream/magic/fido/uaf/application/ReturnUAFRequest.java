package com.dream.magic.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {
    /*상태값*/
    private long statusCode;
    /*UAF Protocol Request String*/
    private String uafRequest;

    private String op;

    private Long lifetimeMillis;

    public static ReturnUAFRequest fromJSON(String jsonString)
            throws Exception {
        try {
            return GJson.gson.fromJson(jsonString, ReturnUAFRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
    }

    /**
     * lifetimeMillis 값을 리턴한다.
     *
     * @return lifetimeMillis 값 (없으면 null)
     */
    public Long getLifetimeMillis() {
        return lifetimeMillis;
    }

    /**
     * op 값을 리턴한다.
     *
     * @return op 값
     */
    public String getOp() {
        return op;
    }

    /**
     * statusCode 값을 리턴한다.
     *
     * @return statusCode 값
     */
    public long getStatusCode() {
        return statusCode;
    }

    /**
     * uafRequest 값을 리턴한다.
     *
     * @return uafRequest 값
     */
    public String getUafRequest() {
        return uafRequest;
    }

    public void setLifetimeMillis(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    /**
     * op 값을 설정한다.
     *
     * @param op 설정할 op 값
     */
    public void setOp(String op) {
        this.op = op;
    }

    /**
     * statusCode 값을 설정한다.
     *
     * @param statusCode 설정할 statusCode 값
     */
    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * uafRequest 값을 설정한다.
     *
     * @param uafRequest 설정할 uafRequest 값
     */
    public void setUafRequest(String uafRequest) {
        this.uafRequest = uafRequest;
    }

    /**
     * JSON 형식의 문자열로 변환한다.
     *
     * @return JSON 형식의 문자열
     */
    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        return "ReturnUAFRequest [statusCode=" + statusCode + ", " +
                "uafRequest=" + uafRequest + "" +
                op + ", lifetimeMillis=" + lifetimeMillis +  "]";
    }
}
