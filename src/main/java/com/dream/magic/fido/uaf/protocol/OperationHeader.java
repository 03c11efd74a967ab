/*
 * Holds the header shared by UAF requests and responses and checks the values a request must
 * carry.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.ObjectCheck;

/**
 * UAF 메시지 헤더 (upv, op, appID, serverData, exts)
 */
public class OperationHeader {

    private Version upv;
    private String op;
    private String appID;
    private String serverData;
    private Extension[] exts;

    /**
     * Replaces any parsed version with a new Version built from the two numbers.
     */
    public void setVersion(int major, int minor) {
        upv = new Version(major, minor);
    }

    public Version getUpv() {
        return upv;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getServerData() {
        return serverData;
    }

    public Extension[] getExtensions() {
        return exts;
    }

    /**
     * The version is checked first and its range is left to Version.validate; then op must be
     * exactly Reg, Auth or Dereg (code -10). An appID over 512 characters fails with -11, but a
     * null appID passes. serverData and exts are not checked.
     */
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(getClass().getName());
        on.setObject(upv);
        on.nullCheck();
        upv.validate();
        on.setObject(op);
        on.nullCheck();
        if (!op.equals("Reg") && !op.equals("Auth") && !op.equals("Dereg")) {
            throw new InvalidException(-10, getClass().getName());
        }
        if (appID != null && appID.length() > 512) {
            throw new InvalidException(-11, getClass().getName());
        }
    }
}
