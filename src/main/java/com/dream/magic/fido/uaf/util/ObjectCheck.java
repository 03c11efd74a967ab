/*
 * Validates one UAF message field at a time. setObject picks the value, then each check throws
 * InvalidException with the field name and a negative code: -9 null, -5 empty, -4 too long, -3 too
 * short, -2 not base64url. The empty and length checks pass any non-String, null included, so a
 * required field needs nullCheck as well.
 */
package com.dream.magic.fido.uaf.util;

import com.dream.magic.fido.uaf.exception.InvalidException;

/**
 * UAF 메시지 필드 검증. setObject 로 검사할 값을 정하고 각 check 가 실패하면 InvalidException 을 던진다.
 */
public class ObjectCheck {

    private final String name;
    private Object object;

    public ObjectCheck(String name) {
        this.name = name;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void nullCheck() throws InvalidException {
        if (object == null) {
            throw new InvalidException(-9, name);
        }
    }

    public void emptyCheck() throws InvalidException {
        if (object instanceof String && ((String) object).isEmpty()) {
            throw new InvalidException(-5, name);
        }
    }

    public void bufferMaxCheck(int max) throws InvalidException {
        if (object instanceof String && ((String) object).length() > max) {
            throw new InvalidException(-4, name);
        }
    }

    public void bufferMinCheck(int min) throws InvalidException {
        if (object instanceof String && ((String) object).length() < min) {
            throw new InvalidException(-3, name);
        }
    }

    public void checkBase64URL() throws InvalidException {
        // The pattern allows an empty string and up to two trailing '=' signs, so "ab-_==" passes
        // and "ab+c" fails. A null or non-String value always fails.
        if (!(object instanceof String) || !((String) object).matches("[A-Za-z0-9_-]*={0,2}")) {
            throw new InvalidException(-2, name);
        }
    }
}
