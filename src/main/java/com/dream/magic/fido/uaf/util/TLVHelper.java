/*
 * Reads and writes the parts of TLV records in byte arrays: a 2-byte tag, then a 2-byte length,
 * then the value bytes. All numbers use little-endian order. Each getter wraps a slice of the
 * caller's buffer, and each setter serializes a value and copies it in at a given index. Any
 * out-of-range index or null buffer surfaces as AuthException rather than a runtime exception.
 * Callers keep track of offsets themselves, typically reading the tag at index, the length at
 * index+TAG_SIZE, and the value at index+VALUE_OFFSET.
 */
package com.dream.magic.fido.uaf.util;

import com.dream.magic.fido.uaf.auth.common.AuthException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TLV 형식(고정 사이즈 INT 형, 고정 사이즈 SHORT 형, 가변 사이즈 BYTE[] 형)의 데이터를 버퍼에 설정하거나
 * 버퍼로 부터 얻어오는 메소드를 제공하는 클래스
 */
public class TLVHelper {

    public static final int TAG_SIZE = 2;
    public static final int LENGTH_SIZE = 2;
    /** 태그와 길이 다음, 값이 시작하는 위치 */
    public static final int VALUE_OFFSET = TAG_SIZE + LENGTH_SIZE;

    /**
     * These tags are stored little-endian by setTag, so 0x3403 is laid out as bytes 0x03, 0x34.
     */
    public static final short Tag_UAFV1_SIGN_CMD = 0x3403;
    public static final short Tag_KeyHandle = 0x2801;
    public static final short Tag_User_Verify_Token = 0x2803;
    public static final short Tag_AppID = 0x2804;
    public static final short Tag_KeyHandle_Access_Token = 0x2805;
    public static final short Tag_Authenticator_Index = 0x280D;
    public static final short Tag_Transaction_Content = 0x2810;
    public static final short Tag_Final_Challenge = 0x2E0A;
    public static final short Tag_Extension = 0x3E11;

    /**
     * For example, 1 becomes bytes 01 00 00 00.
     */
    public static byte[] convertBytes(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    public static byte[] convertBytes(short value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        return bb.array();
    }

    public static int getIntValue(byte[] buffer) throws AuthException {
        return getIntValue(buffer, 0);
    }

    public static int getIntValue(byte[] buffer, int index) throws AuthException {
        try {
            // wrap starts reading at index and throws if fewer than 4 bytes remain after it. The
            // catch turns that into AuthException.
            return ByteBuffer.wrap(buffer, index, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 int 값을 조회함");
        }
    }

    /**
     * This is the same read as getShortValue. The result is a signed short, so a stored length
     * above 32767 comes back negative, and getValue then rejects it.
     */
    public static short getLength(byte[] buffer, int index) throws AuthException {
        try {
            return ByteBuffer.wrap(buffer, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 길이(short) 값을 조회함");
        }
    }

    public static short getShortValue(byte[] buffer) throws AuthException {
        return getShortValue(buffer, 0);
    }

    public static short getShortValue(byte[] buffer, int index) throws AuthException {
        try {
            return ByteBuffer.wrap(buffer, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 short 값을 조회함");
        }
    }

    public static short getTag(byte[] buffer, int index) throws AuthException {
        try {
            return ByteBuffer.wrap(buffer, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 태그(2바이트) 값을 조회함");
        }
    }

    /**
     * Copies length bytes starting at index into a new array, so the result does not share storage
     * with buffer.
     */
    public static byte[] getValue(byte[] buffer, int index, int length) throws AuthException {
        if (length < 0) {
            throw new AuthException("입력한 length 값이 0보다 작음");
        } else if (length == 0) {
            // A zero length yields null, not an empty array, so callers must check for null.
            return null;
        } else {
            try {
                byte[] v = new byte[length];
                System.arraycopy(buffer, index, v, 0, length);
                return v;
            } catch (Exception e) {
                throw new AuthException("버퍼의 영역 밖의 값을 복사함");
            }
        }
    }

    public static void setIntValue(int value, byte[] buffer, int index) throws AuthException {
        byte[] bytes = convertBytes(value);
        try {
            // arraycopy checks bounds before copying anything, so a failed call leaves buffer
            // unchanged.
            System.arraycopy(bytes, 0, buffer, index, 4);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }

    public static void setLength(short value, byte[] buffer, int index) throws AuthException {
        setShortValue(value, buffer, index);
    }

    public static void setShortValue(short value, byte[] buffer, int index) throws AuthException {
        byte[] bytes = convertBytes(value);
        try {
            System.arraycopy(bytes, 0, buffer, index, 2);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }

    public static void setTag(short tag, byte[] buffer, int index) throws AuthException {
        setShortValue(tag, buffer, index);
    }

    /**
     * Copies all of value. A null value or a value that does not fit after index is reported as
     * AuthException.
     */
    public static void setValue(byte[] value, byte[] buffer, int index) throws AuthException {
        try {
            System.arraycopy(value, 0, buffer, index, value.length);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }
}
