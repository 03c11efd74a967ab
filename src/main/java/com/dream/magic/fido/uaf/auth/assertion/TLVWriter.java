/*
 * Writes tag-length-value records into a growing buffer through chained put and raw calls, and
 * reads single records back with bounds checks. Both assertion classes use it to encode and to
 * read their byte form.
 */
package com.dream.magic.fido.uaf.auth.assertion;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.io.ByteArrayOutputStream;

/**
 * Assertion TLV (tag 2바이트, 길이 2바이트, 리틀 엔디언) 을 쓰고 읽는 도구
 */
class TLVWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    TLVWriter put(short tag, byte[] value) {
        // A null value writes a record of length 0, so the tag is still written.
        int len = value == null ? 0 : value.length;
        out.write(TLVHelper.convertBytes(tag), 0, 2);
        // The length is cast to short, so a value over 65535 bytes keeps only the low 16 bits. For
        // example, 70000 is written as 4464.
        out.write(TLVHelper.convertBytes((short) len), 0, 2);
        if (len > 0) {
            out.write(value, 0, len);
        }
        return this;
    }

    /**
     * Appends bytes with no header of their own, used to embed a record that is already encoded.
     */
    TLVWriter raw(byte[] value) {
        out.write(value, 0, value.length);
        return this;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    /** buffer 의 offset 에 있는 TLV 의 값 (길이 0 이면 빈 배열) */
    static byte[] value(byte[] buffer, int offset) throws AuthException {
        // The mask reads the 2-byte length as unsigned, giving 0 to 65535.
        int len = TLVHelper.getLength(buffer, offset + TLVHelper.TAG_SIZE) & 0xffff;
        if (offset + TLVHelper.VALUE_OFFSET + len > buffer.length) {
            throw new AuthException("TLV 길이가 버퍼를 벗어남");
        }
        byte[] v = new byte[len];
        System.arraycopy(buffer, offset + TLVHelper.VALUE_OFFSET, v, 0, len);
        return v;
    }

    /** 기대한 태그인지 확인하고 값을 돌려준다. */
    static byte[] expect(byte[] buffer, int offset, short tag) throws AuthException {
        // The header must fit in the buffer before its tag is read. A wrong tag or a too-short
        // buffer throws, and the message names the expected tag in hex.
        if (offset + TLVHelper.VALUE_OFFSET > buffer.length || TLVHelper.getTag(buffer, offset) != tag) {
            throw new AuthException("태그가 " + Integer.toHexString(tag & 0xffff) + "가 아님");
        }
        return value(buffer, offset);
    }
}
