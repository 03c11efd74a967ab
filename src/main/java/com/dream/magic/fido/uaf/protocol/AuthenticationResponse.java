/*
 * Models a UAF authentication response carrying the operation header, the final challenge
 * parameters string and the signed assertions. Like the request, it is serialized as a one-element
 * JSON array. getFCPHash gives the SHA-256 digest of the parameters string. validate checks the
 * header, the parameters and each assertion in order.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.ObjectCheck;

import java.util.ArrayList;

public class AuthenticationResponse implements UAFObject {

    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorSignAssertion> assertions;

    /**
     * Leaves header and assertions null, so addAssertion, setAssertion and getAssertions throw
     * NullPointerException until fromJSON or the versioned constructor has run.
     */
    public AuthenticationResponse() {
    }

    public AuthenticationResponse(int versionMajor, int versionMinor) {
        header = new OperationHeader();
        header.setVersion(versionMajor, versionMinor);
        header.setOp("Auth");
        assertions = new ArrayList<AuthenticatorSignAssertion>();
    }

    public void addAssertion(AuthenticatorSignAssertion asa) {
        assertions.add(asa);
    }

    @Override
    public void fromJSON(String message) {
        AuthenticationResponse[] aa = GJson.gson.fromJson(message, AuthenticationResponse[].class);
        // Only the first array element is read; an empty array throws
        // ArrayIndexOutOfBoundsException.
        AuthenticationResponse arsp = aa[0];
        header = arsp.getHeader();
        fcParams = arsp.getFcParams();
        assertions = arsp.getAssertionList();
    }

    public ArrayList<AuthenticatorSignAssertion> getAssertionList() {
        return assertions;
    }

    /**
     * Copies the list into a new array, so changes to the array do not reach the list.
     */
    public AuthenticatorSignAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
    }

    /**
     * Hashes the string's bytes in the platform default charset. It returns null if hashing
     * throws, and a null fcParams throws NullPointerException.
     */
    public byte[] getFCPHash() {
        byte[] hash = null;
        try {
            hash = CryptoHelper.hashWithSHA256(fcParams.getBytes());
        } catch (AuthException ex) {
            ex.printStackTrace();
        }
        return hash;
    }

    public String getFCParams() {
        return fcParams;
    }

    public String getFcParams() {
        return fcParams;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    /**
     * Appends to the existing assertions rather than replacing them.
     */
    public void setAssertion(AuthenticatorSignAssertion[] asa) {
        for (int i = 0; i < asa.length; i++) {
            assertions.add(asa[i]);
        }
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @Override
    public String toJSON() {
        AuthenticationResponse[] arsp = {this};
        return GJson.gson.toJson(arsp);
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(this.getClass().getName());

        on.setObject(header);
        on.nullCheck();
        header.validate();
        on.setObject(fcParams);
        on.nullCheck();
        on.emptyCheck();

        // A null assertion list fails with code -9 and an empty one with -8; otherwise every
        // assertion is validated in list order.
        if (assertions == null) {
            throw new InvalidException(-9, this.getClass().getName());
        } else if (assertions.size() == 0) {
            throw new InvalidException(-8, this.getClass().getName());
        } else {
            for (int i = 0; i < assertions.size(); i++) {
                assertions.get(i).validate();
            }
        }
    }
}
