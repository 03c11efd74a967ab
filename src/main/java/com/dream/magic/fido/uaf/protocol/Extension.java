/*
 * Represents one UAF extension whose fields map directly to JSON keys, including fail_if_unknown
 * as a plain boolean that is false unless set.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.util.Base64URLHelper;

/**
 * UAF Extension ({"id","data","fail_if_unknown"}). data 는 base64url 문자열이다.
 */
public class Extension {

    private String id;
    private String data;
    private boolean fail_if_unknown;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** 바이트 값은 base64url 로 인코딩해 둔다. */
    public void setData(byte[] data) {
        // Unpadded base64url, so 3 bytes become 4 characters and 4 bytes become 6; a null array
        // clears data.
        this.data = data == null ? null : Base64URLHelper.encodeToString(data);
    }

    public boolean isFail_if_unknown() {
        return fail_if_unknown;
    }

    public void setFail_if_unknown(boolean fail_if_unknown) {
        this.fail_if_unknown = fail_if_unknown;
    }
}
