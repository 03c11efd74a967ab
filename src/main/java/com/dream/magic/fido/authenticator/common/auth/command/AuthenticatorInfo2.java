/*
 * Reads and writes a nested tag-length-value record describing an authenticator, in which every
 * tag and every length takes two bytes. parse walks a byte array in a fixed order, checks each
 * expected tag and length, and fills a new object through its setters. encode writes the same
 * layout back from the fields into a buffer sized by getEncodedLength. getEncodedLength first
 * calls validate, so a required field left null stops encoding before the buffer is allocated.
 * Checked exceptions thrown inside validate pass through sneakyThrow unchanged, even though
 * validate declares none.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fields use boxed types and arrays so that null means "not set"; validate relies on this to find
 * missing values.
 */
public class AuthenticatorInfo2 {
    private static final String logTag = "a";

    private Byte authenticatorIndex;
    private byte[]  aaid;
    private Short authenticatorType;
    private Byte maxKeyHandles;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Short transactionConfirmationDisplay;
    private Short authenticationAlg;
    /**
     * displayContentType and displayPngCharacteristics are optional: parse may leave them null,
     * validate does not require them, and encode and getEncodedLength skip them when null.
     */
    private byte[] displayContentType;
    private DisplayPngCharacteristicsDescriptor[] displayPngCharacteristics;
    private byte[] assertionScheme;
    private Short[] attestationType;


    /**
     * TLV로부터 AuthenticatorInfo 객체를 생성함.
     *
     * @param th
     *            TLV
     * @return AuthenticatorInfo 객체
     * @exception AuthException
     *                AuthenticatorInfo TLV가 null이거나 null이 아니지만 AuthenticatorInfo TLV가 아닌 경우
     * @exception AuthException
     *                첫번째 태그가 Tag_Authenticator_Info 가 아닌 경우
     * @exception AuthException
     *                TLV 길이가 잘 못된 경우
     * @exception AuthException
     *                TLV에서 특정 태그를 찾을 수 없는 경우
     * @exception AuthException
     *                특정 태그의 길이가 약속한 길이와 다른 경우
     */
    public static AuthenticatorInfo2 parse(byte[] th)
            throws AuthException {
        // The catch below turns any IndexOutOfBoundsException raised while reading into an
        // AuthException, so a truncated array fails with the same exception type as a malformed
        // one.
        try {

            AuthenticatorInfo2 ai = new AuthenticatorInfo2();
            short t;
            int currentPosition = 0;

            // Checked before the first read so that a null input gives a specific message rather
            // than a generic failure.
            if (th == null) {
                FidoLog.error(logTag, "AuthenticatorInfo TLV가 null임");
                throw new AuthException("AuthenticatorInfo TLV가 null임");
            }


            t = TLVHelper.getTag(th, currentPosition);
            // The outer element must come first; every later offset is counted from this tag at
            // position 0.
            if (t != 14353) {
                FidoLog.error(logTag, "첫번째 태그가 Tag_Authenticator_Info 가 아님");
                throw new AuthException("첫번째 태그가 Tag_Authenticator_Info 가 아님");
            }
            currentPosition += 2;

            // TLV 길이 다시 검증
            short l = TLVHelper.getLength(th, currentPosition);
            // The length field counts only the value bytes, so the array must be exactly four
            // bytes longer. For example, a stored length of 55 requires a 59-byte array; any other
            // size means missing or trailing bytes.
            if ((l + 4) != th.length) {
                FidoLog.error(logTag, "TLV 길이가 잘 못됨");
                throw new AuthException("TLV 길이가 잘 못됨");
            }

            currentPosition += 2;
            // 다음 태그는 Tag_Authenticator_Index
            t = TLVHelper.getTag(th, currentPosition);
            if (t != 10253) {
                FidoLog.error(logTag, "태그가 Tag_Authenticator_Index가 아님");
                throw new AuthException("태그가 Tag_Authenticator_Index가 아님");
            }

            // index의 값 읽음
            currentPosition += 2;
            l = TLVHelper.getLength(th, currentPosition);
            // The index value is exactly one byte, which the single-byte read below relies on.
            if (l != 0x01) {
                FidoLog.error(logTag, "Tag_Authenticator_Index 길이가 1이 아님");
                throw new AuthException("Tag_Authenticator_Index 길이가 1이 아님");
            }

            currentPosition += 2;
            // In a well-formed input this reads offset 8: outer header at 0 to 3, index tag at 4,
            // index length at 6.
            ai.setAuthenticatorIndex(th[currentPosition]);
            currentPosition += l;

            // 다음은 AAID 읽음
            t = TLVHelper.getTag(th, currentPosition);
            if (t != 11787) {
                FidoLog.error(logTag, "태그가 Tag_AAID가 아님");
                throw new AuthException("태그가 Tag_AAID가 아님");
            }

            currentPosition += 2;
            l = TLVHelper.getLength(th, currentPosition);
            // The AAID length is fixed at 9, the same length validate demands before encoding.
            if (l != 9) {
                FidoLog.error(logTag, "Tag_AAID 길이가 9가 아님");
                throw new AuthException("Tag_AAID 길이가 9가 아님");
            }

            currentPosition += 2;
            // The AAID value therefore occupies offsets 13 to 21, and the metadata tag follows at
            // 22.
            ai.setAaid(TLVHelper.getValue(th, currentPosition, l));

            currentPosition += l;

            // 다음은 Tag_Authenticator_Metadata
            t = TLVHelper.getTag(th, currentPosition);
            if (t != 10249) {
                FidoLog.error(logTag, "태그가 Tag_Authenticator_Metadata가 아님");
                throw new AuthException("태그가 Tag_Authenticator_Metadata가 아님");
            }

            currentPosition += 2;
            // 길이 확인
            l = TLVHelper.getLength(th, currentPosition);
            // 15 is the sum of the untagged metadata fields read below (2+1+4+2+2+2+2). Their
            // order and widths must match the writes in encode exactly, because nothing in the
            // data marks where one ends and the next begins.
            if (l != 0x0F) {
                FidoLog.error(logTag, "Tag_Authenticator_Metadata 길이가 15가 아님");
                throw new AuthException("Tag_Authenticator_Metadata 길이가 15가 아님");
            }

            currentPosition += 2;
            // authenticatorType
            ai.setAuthenticatorType(TLVHelper.getShortValue(th, currentPosition));
            currentPosition += 2;

            // maxKeyHandles
            ai.setMaxKeyHandles(th[currentPosition]);
            currentPosition += 1;

            // userVerification
            ai.setUserVerification(TLVHelper.getIntValue(th, currentPosition));
            currentPosition += 4;

            // keyProtection
            ai.setKeyProtection(TLVHelper.getShortValue(th, currentPosition));

            currentPosition += 2;
            // matcherProtection
            ai.setMatcherProtection(TLVHelper.getShortValue(th, currentPosition));

            currentPosition += 2;
            // tc_display
            ai.setTransactionConfirmationDisplay(TLVHelper.getShortValue(th, currentPosition));

            currentPosition += 2;
            // authenticationAlg
            ai.setAuthenticationAlg(TLVHelper.getShortValue(th, currentPosition));
            currentPosition += 2;

            // With the fixed fields consumed (offset 41 in a well-formed input), this tag decides
            // which optional elements follow.
            t = TLVHelper.getTag(th, currentPosition);

            // FidoUAF 에서는 optional임. 없어도 됨
            if (t == 10252) {

                // The display content type is present, so the two bytes after its tag are read as
                // the value length and the value is copied.
                currentPosition += 2;

                l = TLVHelper.getTag(th, currentPosition);
                currentPosition += 2;

                ai.setDisplayContentType(TLVHelper.getValue(th, currentPosition, l));
                currentPosition += l;
                // The tag is re-read so the checks below look at the element that follows the
                // content type.
                t = TLVHelper.getTag(th, currentPosition);
            }
            // Zero or more PNG descriptor elements may follow. Each is sliced out as a complete
            // element and handed whole to DisplayPngCharacteristicsDescriptor.parse.
            if (t == 10251) {
                ArrayList<DisplayPngCharacteristicsDescriptor> chracters = new ArrayList<DisplayPngCharacteristicsDescriptor>();
                do {
                    // The descriptor's length sits two bytes after its tag; adding 4 includes the
                    // tag and length header. For example, a stored length of 21 copies 25 bytes.
                    int descriptorLength = TLVHelper.getTag(th, currentPosition + 2);
                    descriptorLength += 4;

                    chracters.add(DisplayPngCharacteristicsDescriptor.parse(ByteHelper.copyByteArray(th, currentPosition, descriptorLength)));

                    currentPosition += descriptorLength;
                    t = TLVHelper.getTag(th, currentPosition);
                } while (t == 10251);
                DisplayPngCharacteristicsDescriptor[] obj = chracters.toArray(new DisplayPngCharacteristicsDescriptor[0]);
                ai.setDisplayPngCharacteristics(obj);
            }

            // assertion scheme
            if (t != 10250) {
                FidoLog.error(logTag, "태그가 Tag_Assertion_Scheme이 아님");
                throw new AuthException("태그가 Tag_Assertion_Scheme이 아님");
            }
            // The assertion scheme is mandatory. Whichever optional elements were consumed, t now
            // holds the tag found at currentPosition. Its length is variable, read from the length
            // slot.
            currentPosition += 2;
            l = TLVHelper.getTag(th, currentPosition);
            currentPosition += 2;

            ai.setAssertionScheme(TLVHelper.getValue(th, currentPosition, l));

            currentPosition += l;

            // At least one attestation type element must follow the assertion scheme.
            t = TLVHelper.getTag(th, currentPosition);

            // attestation type
            if (t != 10247) {
                FidoLog.error(logTag, "태그가 Tag_Attestation_Type이 아님");
                throw new AuthException("태그가 Tag_Attestation_Type이 아님");
            }

            ArrayList<Short> types = new ArrayList<Short>();

            // Each pass reads one attestation element: its length at position+2, a two-byte value
            // at position+4, then a step of length+4. For example, a length of 2 moves 6 bytes.
            do {

                l = TLVHelper.getTag(th, currentPosition + 2);
                // A negative length is rejected because it would move the position backwards.
                if (l < 0) {
                    FidoLog.error(logTag, "Tag_Attestation_Type 길이가 잘 못됨");
                    throw new AuthException("Tag_Attestation_Type 길이가 잘 못됨");
                }

                types.add(TLVHelper.getShortValue(th, currentPosition + 4));

                currentPosition += l + 4;
            } while (currentPosition != th.length && TLVHelper.getTag(th, currentPosition) == 10247);

            // The loop ends either at the end of the array or at a tag other than the attestation
            // tag. In the second case the check below rejects the leftover bytes.
            ai.setAttestationType(types.toArray(new Short[0]));

            // 마지막 인덱스
            if (currentPosition != th.length) {
                FidoLog.error(logTag, "AuthenticatorInfo TLV 크기와 실제 디코딩된 크기가 서로 틀림");
                throw new AuthException("AuthenticatorInfo TLV 크기와 실제 디코딩된 크기가 서로 틀림");
            }

            return ai;
        } catch (IndexOutOfBoundsException ex) {
            String m = "AuthenticatorInfo TLV을 넘어서는 위치를 디코딩하려 함";
            // The same message is passed as both texts of the created exception.
            throw AuthErrors.newAuthException(logTag, m, m);
        }
    }

    public final void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public final void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    public final void setAuthenticationAlg(Short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public final void setDisplayPngCharacteristics(DisplayPngCharacteristicsDescriptor[] displayPngCharacteristics) {
        this.displayPngCharacteristics = displayPngCharacteristics;
    }

    public final void setAttestationType(Short[] attestationType) {
        this.attestationType = attestationType;
    }

    public final void setMaxKeyHandles(Byte maxKeyHandles) {
        this.maxKeyHandles = maxKeyHandles;
    }

    public final void setAuthenticatorType(Short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public final void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    /**
     * Checks the required fields in a fixed order and throws on the first one that is missing. It
     * returns true only when all are set, so callers never see false. The AAID check repeats
     * parse's fixed length of 9.
     */
    public final boolean validate() {
        try {
            if (authenticatorIndex == null) {
                throw AuthErrors.newAuthException(logTag, "authenticatorIndex이 null임", "authenticatorIndex가 없음");
            }
            if (aaid == null || aaid.length != 9) {
                String m = "AAID가 null이거나 길이가 9가 아님";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (authenticatorType == null) {
                String m = "authenticatorType이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (maxKeyHandles == null) {
                String m = "maxKeyHandles이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (userVerification == null) {
                String m = "userVerification이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (keyProtection == null) {
                String m = "keyProtection이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (matcherProtection == null) {
                String m = "matcherProtection이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (transactionConfirmationDisplay == null) {
                String m = "tCDisplay가 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (authenticationAlg == null) {
                String m = "authenticationAlg이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (assertionScheme == null) {
                String m = "assertionScheme이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }
            if (attestationType == null) {
                String m = "attestationType이 null임";
                throw AuthErrors.newAuthException(logTag, m, m);
            }

            return true;
        } catch (Throwable thrown) {
            // 검사 예외를 선언 없이 그대로 다시 던짐
            throw sneakyThrow(thrown);
        }
    }

    public final void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public final void setAssertionScheme(byte[] assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    /**
     * Authenticator-Specific Module Interface 명세서 Author Info TLV 크기를 return한다.
     *
     * @return TLV 크기
     */
    public final short getEncodedLength() {
        // Runs validate first so the dereferences of aaid, assertionScheme and attestationType
        // below cannot hit null. A worked total with no display fields, an 8-byte assertion scheme
        // and one attestation type: 4 + 5 + 13 + 19 + 12 + 6 = 59.
        this.validate();

        // 태그 공간(2바이트) + 길이 공간(2바이트)
        short encodingOffset = 4;
        short length = encodingOffset;

        // authenticatorIndex
        length += encodingOffset + 1;

        // AAID TLV
        length += encodingOffset + this.aaid.length;

        // Authenticator metadata TLV (길이가 15임)
        length += encodingOffset + 15;

        // displayContentType
        if (displayContentType != null) {
            length += encodingOffset + displayContentType.length;
        }

        // Display_Png_Characteristics descriptor 개수 만큼 반복
        if (displayPngCharacteristics != null) {
            for (int i = 0; i < displayPngCharacteristics.length; i++) {
                // Each descriptor adds its own getEncodedLength plus four header bytes.
                length += encodingOffset + displayPngCharacteristics[i].getEncodedLength();
            }
        }

        // assertion scheme
        length += encodingOffset + this.assertionScheme.length;

        // attestation type 개수만큼 반복 (한개는 6바이트: 태그 2바이트 + 길이 2바이트 + 값 2바이트)
        for (int i = 0; i < this.attestationType.length; i++) {
            // Each attestation type is written as its own element with a two-byte value, so each
            // one adds exactly 6 bytes.
            length += 6;
        }
        return length;
    }

    /**
     * Writes the elements in the order parse reads them. Calling getEncodedLength here also runs
     * validate, so missing required fields throw before any bytes are written.
     */
    public final byte[] encode() throws AuthException {
        // TLV 구조는 Tag(2) + Len(2) + Value(n)
        short encodingOffset = 4;
        short encoding_Len = getEncodedLength();

        byte[] encoded = new byte[encoding_Len];
        int current = 0;

        // 전체 AuthenticatorInfo TLV
        TLVHelper.setTag((short) 14353, encoded, current);
        current += 2;

        // The outer length excludes the outer element's own four-byte header; in the 59-byte
        // example it is 55, which satisfies parse's length+4 check.
        TLVHelper.setLength((short) (encoding_Len - encodingOffset), encoded, current);
        current += 2;

        // authenticatorIndex TLV
        TLVHelper.setTag((short) 10253, encoded, current);
        current += 2;

        TLVHelper.setLength((short) 1, encoded, current);
        current += 2;

        // index size = 1
        encoded[current] = this.authenticatorIndex.byteValue();
        current += 1;

        // TLV of AAID
        TLVHelper.setTag((short) 11787, encoded, current);
        current += 2;
        TLVHelper.setLength((short) this.aaid.length, encoded, current);
        current += 2;
        TLVHelper.setValue(this.aaid, encoded, current);
        current += this.aaid.length;

        // TLV of Authenticator Metadata
        TLVHelper.setTag((short) 10249, encoded, current);
        current += 2;
        // Authenticator Metadata size = 15
        TLVHelper.setLength((short) 0x0F, encoded, current);
        current += 2;

        // Authenticator Type (2 byte)
        TLVHelper.setShortValue(authenticatorType, encoded, current);
        current += 2;

        // maxKeyHandles (1 byte)
        encoded[current] = maxKeyHandles.byteValue();
        current += 1;

        // userVerification (4 byte)
        TLVHelper.setIntValue(userVerification, encoded, current);
        current += 4;

        // KeyProtection (2byte)
        TLVHelper.setShortValue(keyProtection, encoded, current);
        current += 2;

        // matcherProtection (2 byte)
        TLVHelper.setShortValue(matcherProtection, encoded, current);
        current += 2;

        // tcDisplay (2byte)
        TLVHelper.setShortValue(transactionConfirmationDisplay, encoded, current);
        current += 2;

        // authenticationAlg (2byte)
        TLVHelper.setShortValue(authenticationAlg, encoded, current);
        current += 2;

        // displayContentType (Optional field)
        if (displayContentType != null) {
            // Written only when set, under the same tag parse treats as optional.
            TLVHelper.setTag((short) 10252, encoded, current);
            current += 2;
            TLVHelper.setLength((short) displayContentType.length, encoded, current);
            current += 2;
            TLVHelper.setValue(displayContentType, encoded, current);
            current += displayContentType.length;
        }

        // DisplayPngCharacteristicsDescriptor<>
        if (this.displayPngCharacteristics != null) {

            for (int i = 0; i < displayPngCharacteristics.length; i++) {
                // The descriptor's toBytes output is copied as it is, with no tag or length added
                // at this point.
                byte[] descriptor = displayPngCharacteristics[i].toBytes();

                TLVHelper.setValue(descriptor, encoded, current);
                current += descriptor.length;
            }
        }

        // Assertion Scheme
        TLVHelper.setTag((short) 10250, encoded, current);
        current += 2;
        TLVHelper.setLength((short) this.assertionScheme.length, encoded, current);
        current += 2;
        TLVHelper.setValue(assertionScheme, encoded, current);
        current += assertionScheme.length;

        // Attestation Type
        for (int i = 0; i < attestationType.length; i++) {

            // Each attestation type gets its own element with a length of 2, matching the
            // per-element layout parse's loop reads.
            TLVHelper.setTag((short) 10247, encoded, current);
            current += 2;
            TLVHelper.setLength((short) 2, encoded, current);
            current += 2;
            TLVHelper.setShortValue(attestationType[i], encoded, current);
            current += 2;
        }

        // Confirms that the bytes written match the size computed in advance; a mismatch between
        // getEncodedLength and the writes above is caught here instead of producing a short or
        // padded array.
        if (current != encoding_Len) {
            throw new AuthException("AuthenticatorInfo 인코딩 TLV의 크기와 인코딩 요소들의 크기 합이 서로 다름");
        }

        return encoded;
    }

    public final void setDisplayContentType(byte[] displayContentType) {
        this.displayContentType = displayContentType;
    }

    public final void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    /**
     * Returns the field itself, so changes made by the caller alter this object.
     */
    public final byte[] getAaid() {
        return aaid;
    }

    public final void setTransactionConfirmationDisplay(Short transactionConfirmationDisplay) {
        this.transactionConfirmationDisplay = transactionConfirmationDisplay;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for array fields that were never set, so this works on
        // partly filled objects.
        return "AuthenticatorInfo [authenticatorIndex=" + authenticatorIndex + ", AAID=" + Arrays.toString(aaid)
                + ", authenticatorType=" + authenticatorType + ", maxKeyHandles=" + maxKeyHandles
                + ", userVerification=" + userVerification + ", keyProtection=" + keyProtection
                + ", matcherProtection=" + matcherProtection + ", transactionConfirmationDisplay="
                + transactionConfirmationDisplay + ", authenticationAlg=" + authenticationAlg
                + ", displayContentType=" + Arrays.toString(displayContentType) + ", displayPngCharacteristics="
                + Arrays.toString(displayPngCharacteristics) + ", assertionScheme=" + Arrays.toString(assertionScheme)
                + ", attestationType=" + Arrays.toString(attestationType) + "]";
    }

    /**
     * The unchecked cast to T is erased at run time, and at the call site T is inferred as an
     * unchecked type. A checked exception therefore leaves without being declared. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...); the method
     * never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
