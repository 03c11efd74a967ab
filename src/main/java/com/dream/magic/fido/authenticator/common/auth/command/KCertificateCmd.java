/*
 * Converts a certificate delivery command between a KCertificate protocol object and a nested TLV
 * byte layout. setKCertificate fills the fields, encode sizes the buffer through encodedLength,
 * and encode then writes an outer element. That element holds the delivery type and then either a
 * path element or a binary container of certificate children. decode parses the same layout back,
 * rejecting unexpected tags or size mismatches. Each element is a 2-byte tag, a 2-byte length and
 * the value, and index overruns are reported as AuthException.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.fido.uaf.util.TLVHelper;
import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import java.util.Arrays;

/**
 * Holds one delivery command whose fields are filled by setKCertificate or decode and read back
 * through the getters or encode.
 */
public class KCertificateCmd{

    final private static String TAG = "KCertificateCmd";

    /**
     * A deliveryType of 1 selects the path form and 2 selects the binary form; encodedLength
     * rejects any other value.
     */
    private short deliveryType;
    private byte[] certPath;
    private byte[] signCert;
    private byte[] signPri;
    /**
     * kmCert and kmPri are handled as a pair: encode includes both when kmCert is non-null, and
     * decode sets both only when bytes remain after signPri.
     */
    private byte[] kmCert;
    private byte[] kmPri;

    /**
     * Validates the delivery type and its required fields, then sums the total size. That size is
     * a 4-byte outer header, a 4-byte delivery header with its 2-byte value, then either the path
     * element or the binary container and its children, each child costing 4 header bytes plus its
     * value. For example, a 10-byte certPath gives 4+4+2+4+10 = 24, and signCert 100 with signPri
     * 50 gives 4+4+2+4+104+54 = 172.
     */
    private short encodedLength() throws AuthException {
        if (deliveryType != 1 && deliveryType != 2) {
            String msg = "알 수 없는 전송(" + deliveryType + ")타입 임";
            FidoLog.error(TAG, msg);
            throw new AuthException(msg);
        }
        if (deliveryType == 1) {
            if (certPath == null) {
                String msg = "certPath가 null 임";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
        } else {
            if (signCert == null) {
                String msg = "signCert가 null 임";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
            if (signPri == null) {
                String msg = "signPri가 null 임";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
        }

        short returnValue;

        if (deliveryType == 1) {
            // TAG_REG_KCERTIFICATE + TAG_CERT_DELIVERY_TYPE(2바이트 값) + TAG_CERT_TYPE_PATH
            returnValue = (short)(4 + 4 + 2 +
                    4 + certPath.length);

        } else {
            // TAG_REG_KCERTIFICATE + TAG_CERT_DELIVERY_TYPE(2바이트 값)
            returnValue = (short)(4 + 4 + 2 +
                    // TAG_CERT_TYPE_BINARY
                    4 +
                    // TAG_CERT_BINARY_SIGNCERT
                    4 + signCert.length);

            // TAG_CERT_BINARY_SIGNPRI
            returnValue += 4 + signPri.length;
            
            // With a KM pair of 80 and 40 bytes, the 172 above grows to 172+84+44 = 300.
            if (kmCert != null){
                // TAG_CERT_BINARY_KMCERT
                returnValue += 4 + kmCert.length;

                // TAG_CERT_BINARY_KMPRI
                returnValue += 4 + kmPri.length;
            }
        }
        return returnValue;
    }

    /**
     * Checks tags in a fixed order and moves an index past each 4-byte header plus value. A read
     * past the buffer end is turned into an AuthException by the catch below, so a truncated
     * element fails with the same exception type as the other checks.
     */
    public static KCertificateCmd decode(byte[] input) throws AuthException {
        try {
            KCertificateCmd cmd = new KCertificateCmd();


            if (input == null) {
                String msg = "디코딩할 TLV가 null임";
                FidoLog.error(TAG, msg);
                throw new AuthException();
            }
            // TAG_REG_KCERTIFICATE
            if (TLVHelper.getTag(input, 0) != 16641) {
                String msg = "태그가 TAG_REG_KCERTIFICATE이 아님";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }

            // The outer length excludes its own 4-byte header, so that length plus 4 must equal
            // the buffer size exactly; extra or missing bytes fail here.
            if (TLVHelper.getLength(input, 2) + 4 != input.length){
                String msg = "TLV의 길이 필드 값이 잘 못됨";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
            // TAG_CERT_DELIVERY_TYPE
            if (TLVHelper.getTag(input, 4) != 16657) {
                String msg = "태그가 TAG_CERT_DELIVERY_TYPE이 아님";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
            // The delivery element's length is used only to find the next tag, while the type
            // value itself is taken from the single byte at offset 8.
            short deliveryTypeLen = TLVHelper.getShortValue(input, 6);
            cmd.deliveryType = (short)input[8];

            // 다음 TAG 값이 무엇인가?
            int index = deliveryTypeLen + 4 + 4;
            // With the 2-byte delivery value that encode writes, the next tag sits at 2+4+4 = 10.
            short tag = TLVHelper.getTag(input, index);
            // Any delivery type other than 1 is parsed as the binary form here, whereas
            // encodedLength accepts only 1 or 2.
            if (cmd.deliveryType == 1) {
                // TAG_CERT_TYPE_PATH
                if (tag != 16658){
                    String msg = "태그가 TAG_CERT_TYPE_PATH가 아님";
                    FidoLog.error(TAG, msg);
                    throw new AuthException(msg);
                }

                short length = TLVHelper.getShortValue(input, index + 2);
                cmd.certPath = TLVHelper.getValue(input, index + 4, length);
                index = length + 4 + index;
            } else {
                // TAG_CERT_TYPE_BINARY
                if (tag != 16659){
                    String msg = "태그가 TAG_CERT_TYPE_BINARY가 아님";
                    FidoLog.error(TAG, msg);
                    throw new AuthException(msg);
                }
                // 길이는 읽기만 하고 검증하지 않음
                TLVHelper.getShortValue(input, index + 2);
                // The container's own length is skipped over; the children are found through their
                // own lengths, and the final index check bounds them.
                index = index + 4;

                // TAG_CERT_BINARY_SIGNCERT
                tag = TLVHelper.getTag(input, index);
                if (tag != 18945){
                    String msg = "태그가 TAG_CERT_BINARY_SIGNCERT가 아님";
                    FidoLog.error(TAG, msg);
                    throw new AuthException(msg);
                }
                short signCertLen = TLVHelper.getShortValue(input, index + 2);
                cmd.signCert = TLVHelper.getValue(input, index + 4, signCertLen);
                index = signCertLen + 4 + index;

                // TAG_CERT_BINARY_SIGNPRI
                tag = TLVHelper.getTag(input, index);
                if (tag != 18946){
                    String msg = "태그가 TAG_CERT_BINARY_SIGNPRI가 아님";
                    FidoLog.error(TAG, msg);
                    throw new AuthException(msg);
                }
                short signPriLen = TLVHelper.getShortValue(input, index + 2);
                cmd.signPri = TLVHelper.getValue(input, index + 4, signPriLen);
                index = signPriLen + 4 + index;

                // KM cert, KM pri 가 있을 수도 있음으로 확인해 봐야 함.
                if (index < input.length) {
                    // TAG_CERT_BINARY_KMCERT
                    tag = TLVHelper.getTag(input, index);
                    // Bytes left after signPri mean a KM pair follows, and kmCert must then come
                    // before kmPri.
                    if (tag != 18947){
                        String msg = "태그가 TAG_CERT_BINARY_KMCERT가 아님";
                        FidoLog.error(TAG, msg);
                        throw new AuthException(msg);
                    }
                    short kmCertLen = TLVHelper.getShortValue(input, index + 2);
                    cmd.kmCert = TLVHelper.getValue(input, index + 4, kmCertLen);
                    index = kmCertLen + 4 + index;

                    // TAG_CERT_BINARY_KMPRI
                    tag = TLVHelper.getTag(input, index);
                    if (tag != 18948){
                        String msg = "태그가 TAG_CERT_BINARY_KMPRI 가 아님";
                        FidoLog.error(TAG, msg);
                        throw new AuthException(msg);
                    }
                    short kmPriLen = TLVHelper.getShortValue(input, index + 2);
                    cmd.kmPri = TLVHelper.getValue(input, index + 4, kmPriLen);
                    index = kmPriLen + 4 + index;
                }
            }
            // Requires the parsed elements to cover the buffer exactly, so a binary command whose
            // children end at offset 172 must be 172 bytes long.
            if (index != input.length) {
                String msg = "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }
            return cmd;
        } catch (IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함",
                    "디코딩 TLV 영역 밖의 데이타에 접근함");
        }
    }

    /**
     * Needs the fields set first, normally by setKCertificate. Each element is written with its
     * tag at index, its length at index+2 and its value at index+4, and index then moves on by 4
     * plus the value size.
     */
    public byte[] encode() throws AuthException {
        int index = 0;
        try {
            // encodedLength both validates the fields and gives the exact buffer size, so a
            // missing required field fails before anything is written.
            short len = encodedLength();
            byte[] returnValue = new byte[len];

            // TAG_REG_KCERTIFICATE
            TLVHelper.setTag((short) 16641, returnValue, index);
            // The outer length leaves out its own header, which matches decode's plus-4 check.
            TLVHelper.setLength((short)(len - 4), returnValue, index + 2);
            index += 4;
            // TAG_CERT_DELIVERY_TYPE
            TLVHelper.setTag((short) 16657, returnValue, index);
            TLVHelper.setLength((short)2, returnValue, index + 2);
            index += 4;
            // The delivery type is written as a 2-byte short after a length of 2, filling offsets
            // 8 and 9.
            TLVHelper.setShortValue(deliveryType, returnValue, index);
            index += 2;

            if (deliveryType == 1) {
                // TAG_CERT_TYPE_PATH
                TLVHelper.setTag((short) 16658, returnValue, index);
                TLVHelper.setLength((short)certPath.length, returnValue,
                        index + 2);
                TLVHelper.setValue(certPath, returnValue, index + 4);
                index = index + 4 + certPath.length;
            } else {
                // 처음 TAG_CERT_BINARY를 넣은 다음 이 영역의 길이가 먼저
                // 구해져야 함.
                TLVHelper.setTag((short) 16659, returnValue, index);

                // The container length has to be written before its children, so it is summed up
                // front from each child's header plus value, using the same KM rule as
                // encodedLength.
                int certLen = 4 + signCert.length;
                certLen += 4 + signPri.length;
                if (this.kmCert != null){
                    certLen += 4 + this.kmCert.length;
                    certLen += 4 + this.kmPri.length;
                }
                TLVHelper.setLength((short) certLen, returnValue, index + 2);
                index = index + 4;

                // sign cert (TAG_CERT_BINARY_SIGNCERT)
                TLVHelper.setTag((short) 18945, returnValue, index);
                TLVHelper.setLength((short)signCert.length, returnValue,
                        index + 2);
                TLVHelper.setValue(signCert, returnValue, index + 4);
                index = index + 4 + signCert.length;
                // sign pri (TAG_CERT_BINARY_SIGNPRI)
                TLVHelper.setTag((short) 18946, returnValue, index);
                TLVHelper.setLength((short)signPri.length, returnValue,
                        index + 2);
                TLVHelper.setValue(signPri, returnValue, index + 4);
                index = index + 4 + signPri.length;

                // The same non-null kmCert test decides this as in encodedLength and the container
                // length, which keeps all three sizes in step.
                if (this.kmCert != null){
                    // km cert (TAG_CERT_BINARY_KMCERT)
                    TLVHelper.setTag((short) 18947, returnValue, index);
                    TLVHelper.setLength((short)(this.kmCert.length),
                            returnValue, index + 2);
                    TLVHelper.setValue(this.kmCert, returnValue,
                            index + 4);
                    index = index + 4 + this.kmCert.length;
                    // km pri (TAG_CERT_BINARY_KMPRI)
                    TLVHelper.setTag((short) 18948, returnValue, index);
                    TLVHelper.setLength((short)(this.kmPri.length), returnValue,
                            index + 2);
                    TLVHelper.setValue(kmPri, returnValue, index + 4);
                    index = index + 4 + kmPri.length;
                }
            }

            // Checks that the bytes written add up to the precomputed size.
            if (index != len) {
                String msg = "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림";
                FidoLog.error(TAG, msg);
                throw new AuthException(msg);
            }

            return returnValue;
        } catch (IndexOutOfBoundsException e) {
            // A write past the end of the buffer is reported as an AuthException.
            throw AuthErrors.newAuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함",
                    "인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }
    }

    public byte[] getCertPath() {
        return certPath;
    }

    public short getDeliveryType() {
        return deliveryType;
    }

    public byte[] getKmCert() {
        return kmCert;
    }

    public byte[] getKmPri() {
        return kmPri;
    }

    public byte[] getSignCert() {
        return signCert;
    }

    public byte[] getSignPri() {
        return signPri;
    }

    /**
     * Copies the command from a KCertificate, which must not be null.
     */
    public void setKCertificate(KCertificate kCert) {
        deliveryType = kCert.getDeliveryType();
        if (deliveryType == 1) {
            // getBytes with no argument uses the platform default charset.
            certPath = kCert.getCertPath().getBytes();
        } else {
            // For the binary form the certificate and key strings are Base64URL-decoded into raw
            // bytes. The KM pair is set only when both strings are non-empty; if only one is
            // present, both stay null and encode leaves them out.
            signCert = Base64URLHelper.decode(kCert.getSignCert());
            signPri = Base64URLHelper.decode(kCert.getSignPri());
            // kmCert 와 kmPri는 비어 있을 수도 있기 때문에 있을 때만 설정함.
            if (kCert.getKmCert().length() > 0 && kCert.getKmPri().length() > 0) {
                kmCert = Base64URLHelper.decode(kCert.getKmCert());
                kmPri = Base64URLHelper.decode(kCert.getKmPri());
            }
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an absent field and every byte of each present array.
        return "KCertificateCmd [certDeliveryType=" + deliveryType + ", certPath="
                + Arrays.toString(certPath) + ", signCert=" + Arrays.toString(signCert) + ", signPri="
                + Arrays.toString(signPri) + ", kmCert=" + Arrays.toString(kmCert) + ", kmPri="
                + Arrays.toString(kmPri) + "]";
    }
}
