/*
 * Builds a registration response to send back. The constructor fills a header with the given
 * version and op Reg and starts an empty assertion list; callers then set the final challenge
 * string and add assertions.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;

import java.util.ArrayList;

/**
 * UAF 등록 응답. JSON 은 한 요소짜리 배열이다.
 */
public class RegistrationResponse {

    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorRegistrationAssertion> assertions;

    public RegistrationResponse(int versionMajor, int versionMinor) {
        header = new OperationHeader();
        header.setVersion(versionMajor, versionMinor);
        header.setOp("Reg");
        assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFCParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
        assertions.add(assertion);
    }

    /**
     * Wraps this object in a one-element array, matching the array form of the request.
     */
    public String toJSON() {
        return GJson.gson.toJson(new RegistrationResponse[]{this});
    }
}
