package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertion;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.FIDODebug;
import com.dream.magic.fido.uaf.util.TLVHelper;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Auth_Sign_Resp의 TLV(Tag_UAFV1_Sign_Cmd_Response)에 대응되는 클래스
 */
public class SignCmdResp {
    // 로그 태그
    private static final String TAG = SignCmdResp.class.getSimpleName();
    /**
     * Boxed so that null means "not set". checkFieldsValid rejects null, and calcTLVSize runs that
     * check before encode unboxes the value.
     */
    private Short statusCode;
    /**
     * When the status is 0, exactly one of userNameKeyHandles and authAssertion must be set (see
     * checkFieldsValid).
     */
    private UserNameKeyHandle[] userNameKeyHandles;
    private AuthAssertion authAssertion;
    /**
     * Holds only the value bytes of the assertion TLV, without its tag and length. Only decode
     * sets it; calcTLVSize and encode never read it and re-encode authAssertion instead.
     */
    private byte[] authAssertionTLV;
    private ExtensionCmd[] extCmds;

    /**
     * statusCode의 값에 따라, TLV에 포함될 다른 값들을 계산하고, 그것을 통해 SignCmdResp 클래스가
     * 인코딩되어 TLV로 표현할 수 있을때의 TLV 크기(바이트형태)를 리턴한다. 
     * 
     * <p> 이 메소드는 필드 값들에 대해서 checkFieldsValid 메소드를 통해 필드값이 올바른지 체크 한다.</p>
     * 
     * <p> statusCode의 값이 0으로, 정상 상태 코드일때 userNameKeyHandles 필드에 대해 크기를 구한다.
     * 만약, userNameKeyHandles이 null이라면, authAssertion에 대해 크기를 구한다.</p>
     * 
     * <p> ExtensionCmd의 인덱스를 돌면서, 각 확장의 크기를 더한다.</p>
     */
    private short calcTLVSize() throws AuthException {
        // 필드 값들이 올바른지 체크함
        checkFieldsValid();
        
        // 10 = Tag(2) + Length(2) + StatusCode 태그(2) + StatusCode 길이(2) + StatusCode 값(2)
        short tlvSize = 10;

        // 상태 코드가 0이 아니면 상태 코드까지만 포함됨
        if (this.statusCode != 0) {
            // With a non-zero status the response is only the outer header plus the status TLV, 10
            // bytes. Handles, assertion and extensions are left out even if set.
            return tlvSize;
        }

        // 성공 코드: UserNameKeyHandles or AuthAssertion 데이터 크기 넣어주기
        // UserNameKeyHandles가 설정되었으면, UserNameKeyHandle의 개수만큼
        if (this.userNameKeyHandles != null) {
            // Each handle size already includes its own tag and length. Example: a 5-byte user
            // name and a 32-byte key handle give 4 + (4+5) + (4+32) = 49, so the total is 59.
            for (int i = 0; i < this.userNameKeyHandles.length; i++) {
                tlvSize += this.userNameKeyHandles[i].calcTLVSize();
            }
        }
        // UserNameKeyHandles가 설정되지 않았다면, AuthAssertion이 사용됨
        else {
            // The assertion size excludes its wrapping tag and length, which is why 4 is added
            // next.
            tlvSize += this.authAssertion.calcTLVSize();               // 실제 값
            tlvSize += 4;             // UAFV1_AUTHENTICATORAssertion tag + len
        }

        // 값이 설정이 되었으면 여기서 크기 계산
        if (this.extCmds != null) {
            // Each extension is counted as 12 + ID length + data length. encode throws if the
            // bytes each ExtensionCmd.encode() actually returns do not add up to the same total.
            for (int i = 0; i < this.extCmds.length; i++) {
                tlvSize += 4;         // Extension 태그와 길이
                tlvSize += (short) this.extCmds[i].getIDCmd().length + 4;
                tlvSize += (short) this.extCmds[i].getDataCmd().length + 4;
            }
        }
        return tlvSize;
    }

    /**
     * TLV(Tag_UAFV1_Sign_Cmd_Response)를 디코딩하여 SignCmdResp 클래스를 생성하여 그 값을 설정하여 리턴한다.
     */
    public static SignCmdResp decode(final byte[] encodedTlv) throws AuthException {
        try {
            FidoLog.debug(TAG, "[" + TAG + "] call decode ");

            // 리턴할 변수 초기화
            final SignCmdResp signCmdResp = new SignCmdResp();

            // 상위 TLV에서 디코딩했던 바이트들의 위치를 지시함. 하위 TAG값부터 디코딩하기위함.
            int nextIndex = 0;

            // 디코딩할 근거가 되는 TLV가 null값인 경우
            if (encodedTlv == null) {
                final String errMsg = "디코딩할 TLV가 null임";
                FidoLog.error(TAG, errMsg);
                // This exception carries no message; the text is only logged.
                throw new AuthException();
            }

            // 첫번째 태그가 Tag_UAFV1_Sign_Cmd_Response가 아닐경우
            if (TLVHelper.getTag(encodedTlv, nextIndex) != 13827) {
                final String errMsg = "첫번째 태그가 " + "Tag_UAFV1_Sign_Cmd_Response가 아님";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // Tag_UAFV1_Sign_Cmd_Response의 태그와 길이 필드 크기
            int encodedTlvLen = 4;

            // Tag_UAFV1_Sign_Cmd_Response 값 부분의 길이 
            encodedTlvLen += TLVHelper.getLength(encodedTlv, nextIndex + 2);

            // Tag_UAFV1_Sign_Cmd_Response의 길이 값이 인코딩된 길이와 다른경우
            if (encodedTlvLen != encodedTlv.length) {
                final String errMsg = "TLV의 길이 필드 값이 잘못됨";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // 내부의 TLV를 처리하기위해서 nextIndex를 최신화시킴(실제 Value 부분을 가리키기 위해서)
            nextIndex += 4;

            /*******************************************************
             * Tag_StatusCode 파싱 
             ******************************************************/
            // Tag_StatusCode TAG가 없으면        
            if (TLVHelper.getTag(encodedTlv, nextIndex) != 10248) {
                final String errMsg = "TLV에 상태코드가 없음";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // 상태 코드 길이 부분
            final short statusCodeLen = TLVHelper.getLength(encodedTlv, nextIndex + 2);

            // 상태 코드 길이가 short 즉, 2바이트가 아님
            if (statusCodeLen != 2) {
                final String errMsg = "TLV에 상태코드 길이가 2가 아님";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // 태그 2 + 상태코드길이 2를 지나 2바이트 짜리 값으로 상태 코드를 얻어냄
            final short statusCode = TLVHelper.getShortValue(encodedTlv, nextIndex + 2 + 2);

            // 얻어낸 상태 코드를 저장
            signCmdResp.setStatusCode(statusCode);

            // Skips the status TLV, always 6 bytes, because its length was checked to be 2.
            nextIndex += 4;
            nextIndex += statusCodeLen;

            // 상태 코드가 0이 아니면, 에러코드를 가진 SignCmdResp를 리턴함
            if (statusCode != 0) {
                // An error response is returned without reading further, so bytes after the status
                // TLV are never checked.
                return signCmdResp;
            }

            /*******************************************************
             * UserNameKeyHandle or AuthAssertion 파싱 
             ******************************************************/
            // UserNameKeyHandle의 태그일때
            if (TLVHelper.getTag(encodedTlv, nextIndex) == 14338) {
                // 디코딩한 모든 UserNameKeyHandle를 저장
                final List<UserNameKeyHandle> userNameKeyHandles = new ArrayList<UserNameKeyHandle>();

                // At least one handle is read. Consecutive handle TLVs are consumed until the
                // buffer ends or another tag appears. An assertion that follows handles is not
                // parsed; it then fails the final length check.
                do {
                    // Tag_USERNAME_AND_KEYHANDLE의 길이값 계산
                    int UsernameKeytHandleLen = 4
                            + TLVHelper.getLength(encodedTlv, nextIndex + 2);

                    // TLV를 UserNameKeyHandle으로 디코딩함. 
                    final UserNameKeyHandle userNameKeyHandle = UserNameKeyHandle.decode(ByteHelper
                            .copyByteArray(encodedTlv, nextIndex, UsernameKeytHandleLen));

                    // userNameKeyHandle 저장
                    userNameKeyHandles.add(userNameKeyHandle);

                    // 디코딩한 만큼 nextIndex 최신화
                    nextIndex += UsernameKeytHandleLen;

                    // 파싱이 끝나거나, 태그값이 Tag_USERNAME_AND_KEYHANDLE가 아니면 반복 종료
                } while (nextIndex != encodedTlv.length
                        && TLVHelper.getTag(encodedTlv, nextIndex) == 14338);

                // UserNameKeyHandle 배열 저장
                signCmdResp.setUserNameKeyHandles(userNameKeyHandles
                        .toArray(new UserNameKeyHandle[] {}));
            }
            // AuthAssertion의 태그일때
            else if (TLVHelper.getTag(encodedTlv, nextIndex) == 10255) {
                // nextIndex위치는 TAG_UAFV1_AUTH_ASSERTION 시작위치를 가리킴
                final byte[] authAssertionTLV = ByteHelper.copyByteArray(encodedTlv,
                        nextIndex + 4,
                        TLVHelper.getLength(encodedTlv, nextIndex + 2));
                // assertion을 디코딩함
                final AuthAssertion authAssertion =
                        new AuthAssertionDecoder().decode(authAssertionTLV);
                // AuthAssertion 설정함
                signCmdResp.setAuthAssertion(authAssertion);

                // 디코딩 전의 값 부분도 저장해둠.
                signCmdResp.setAuthAssertionTLV(authAssertionTLV);

                // UAFV1_AUTHENTICATORAssertion TAG값 + LEN값 크기 2 + 2 = 4 + 실제 인코딩된 바이트 길이
                nextIndex += 4 + authAssertionTLV.length;
            } else {
                // 정의되지 않은 태그
                final String errMsg = "정의되지 않은 태그가 있음";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            /*******************************************************
             * Extension 태그가 있으면 파싱 (Optional, 한개 이상)
             ******************************************************/

            // 남은 데이터가 있으면 Extension을 파싱함
            if (nextIndex < encodedTlv.length) {
                // Extension 태그와 Extension의 ID , Extension의 데이타를 저장(한개 이상일 수 있음)
                final List<ExtensionCmd> extensionCmds = new ArrayList<ExtensionCmd>();

                // Extension 태그인 동안 반복함. 다른 태그가 있으면 아래의 크기 검사에서 에러처리됨
                while (TLVHelper.getTag(encodedTlv, nextIndex) == 15889
                        || TLVHelper.getTag(encodedTlv, nextIndex) == 15890) {
                    // Extension TLV를 ExtensionCmd 클래스로 디코딩함
                    final ExtensionCmd extensionCmd = ExtensionCmd.decode(encodedTlv, nextIndex);
                    // Extension 저장함.
                    extensionCmds.add(extensionCmd);
                    // 디코딩한 만큼 nextIndex 위치 최신화
                    nextIndex += extensionCmd.calcTLVSize();
                    // 다음 태그가 없을때까지(encodedTlv의 길이와 nextIndex값이 같을때까지) 반복함
                    if (nextIndex >= encodedTlv.length) {
                        // extCmds is assigned only once the buffer is fully consumed. If another
                        // tag interrupts the loop, the collected extensions are dropped and the
                        // length check below throws.
                        if (extensionCmds.size() > 0) {
                            signCmdResp.extCmds = new ExtensionCmd[extensionCmds.size()];
                            extensionCmds.toArray(signCmdResp.extCmds);
                        }
                        break;
                    }
                }
            }

            // 첫번째 TLV(Tag_UAFV1_Sign_Cmd_Response)안에 있는 데이타들을 디코딩하고 나면, 
            // 디코딩할때 사용했던 바이트 배열 크기(encodedTlv의 길이 값)과 
            // 디코딩된 바이트들의 크기(nextIndex값을 최신화하면서 더해진 값)이 같아야 한다.
            if (nextIndex != encodedTlv.length) {
                // This also catches a leftover tag that is not an extension, because the loop
                // above never advances past it.
                final String errMsg = "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }
            return signCmdResp;
        } catch (final IndexOutOfBoundsException e) {
            // A length field larger than the remaining data makes reads run past the buffer. Any
            // IndexOutOfBoundsException is rethrown here as AuthException.
            throw AuthErrors.newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
        }
    }

    /**
     * 이 클래스의 모든 필드의 값이 적절하게 설정되어있는지 체크한다.
     * 
     * <p> statusCode가 0이면 userNameKeyHandles, authAssertion 중 하나만 설정되어야 한다.</p>
     * 
     * @return 문제가 없으면 true
     * @throws AuthException	statusCode가 설정되지 않았거나
     * 								statusCode가 0인데 userNameKeyHandles, authAssertion 중 하나만 설정되어있지 않으면 예외 발생
     */
    public boolean checkFieldsValid() throws AuthException {
        // Returns true or throws; it never returns false.
        if (this.statusCode == null) {
            final String errMsg = "statusCode가 null임";
            throw AuthErrors.newAuthException(TAG, errMsg, errMsg);
        }
        
        // statusCode가 0이면, userNameKeyHandles, authAssertion 중 하나만 설정되어야 함
        if (this.statusCode == 0) {
            if (this.userNameKeyHandles != null && this.authAssertion != null) {
                final String errMsg = "userNameKeyHandles과 authAssertion이 둘 다 설정되어 있음";
                throw AuthErrors.newAuthException(TAG, errMsg, errMsg);
            }
            if (this.userNameKeyHandles == null && this.authAssertion == null) {
                final String errMsg = "userNameKeyHandles과 authAssertion이 둘 다 설정되어 있지 않음";
                throw AuthErrors.newAuthException(TAG, errMsg, errMsg);
            }
        }
        return true;
    }
    
    /**
     * 이 SignCmdResp 클래스를 TLV(Tag_UAFV1_Sign_Cmd_Response)형태 바이트 배열로 인코딩하여 리턴한다.
     * 
     * <p>  statusCode의 값에 따라 TLV에 포함될 다른 값들(UserNameKeyHandles or AuthAssertion)을 계산하고 그것을
     * 통해 TLV의 전체 크기를 구한다.</p>
     * 
     * <p>  구해진 크기로 바이트 배열을 만들고, statusCode의 값에 따라, userNameKeyHandles or AuthAssertion을 인코딩한 TLV를
     * 추가함</p> 
     * 
     * <p> extCmds의 값이 설정되었다면 그것을 인코딩한 TLV를 추가함</p>
     * 
     * <p> 각 필드값의 기입을 완료하고, 실제 쓰여진 데이타의 총 크기를 구해서 계산된 크기와 서로 맞는지 검사함</p>
     * 
     * @return  인코딩 된 SignCmdResp 데이타
     * @throws AuthException    checkFieldsValid 메소드에서 SignCmdResp 필드 값이 잘못되었을 때
     *                          또는 계산된 크기와 실제 데이터 크기가 서로 맞지 않을때 발생
     */
    public byte[] encode() throws AuthException {
        // calcTLVSize runs checkFieldsValid first, so statusCode is non-null when it is unboxed
        // below.
        try {
            // 이 SignCmdResp를 TLV로 인코딩했을때에 크기를 구함
            final short tlvSize = calcTLVSize();
            // 위에서 구한 TLV 크기대로 바이트 배열을 생성함
            final byte[] encodedTlv = new byte[tlvSize];

            // 첫번째 TLV(Tag_UAFV1_Sign_Cmd_Response)의 태그를 설정함
            TLVHelper.setTag((short) 13827, encodedTlv, 0);

            // 첫번째 TLV의 실제 값부분의 길이를 설정함. 자신의 크기에서 태그와 길이크기를 뺀 값
            TLVHelper.setLength((short) (tlvSize - 4), encodedTlv, 2);

            // TAG_STATUS_CODE 태그를 설정함
            TLVHelper.setTag((short) 10248, encodedTlv, 4);

            // TAG_STATUS_CODE 값의 길이를 설정함
            TLVHelper.setLength((short) 2, encodedTlv, 6);

            // TAG_STATUS_CODE 값을 설정함
            TLVHelper.setShortValue(this.statusCode, encodedTlv, 8);

            // 하위 TLV부분 인코딩하기 위해서(setTag,setLength,setValue)seek 위치를 지시하는 nextIndex
            int nextIndex = 4 + 6;

            // 여기서부터는 statusCode의 값에 따라 다른 필드들을 설정하게 됨.
            // 만약, statusCode의 값이 0이 아니라면 그 다음부터 데이타는 설정되지 않음
            if (this.statusCode != 0) {
                // The array here is exactly 10 bytes: outer header 4 + status TLV 6.
                return encodedTlv;
            }

            // userNameKeyHandles가 설정되었다면, 각 userNameKeyHandles에 대해 인코딩한 데이타를 가져옴
            if (this.userNameKeyHandles != null) {
                // userNameKeyHandles의 개수만큼 반복함
                for (int i = 0; i < this.userNameKeyHandles.length; i++) {
                    // 각 userNameKeyHandle에 대해 TLV로 인코딩 데이타를 가져옴(태그, 길이값 포함해서 인코딩된 데이타가 됨)
                    final byte[] encodedUserNameKeyHandle = this.userNameKeyHandles[i].encode();
                    // 인코딩된 데이타를 설정함
                    TLVHelper.setValue(encodedUserNameKeyHandle, encodedTlv, nextIndex);
                    // 설정한 데이타 크기만큼 nextIndex를 이동시킴
                    nextIndex += encodedUserNameKeyHandle.length;
                }
            }
            // AuthAssertion가 사용될때
            else {
                // authAssertion를 인코딩한 데이타를 가져옴
                final byte[] encodedAuthAssertion = this.authAssertion.encode();
                // authAssertion를 나타내는 태그를 설정함(태그 + 길이 + 값 형태로 설정됨)
                TLVHelper.setTag((short) 10255, encodedTlv, nextIndex);
                // 크기를 설정함
                TLVHelper.setLength((short) encodedAuthAssertion.length, encodedTlv, nextIndex + 2);
                // 인코딩 데이타를 설정함
                TLVHelper.setValue(encodedAuthAssertion, encodedTlv, nextIndex + 4);
                // 설정한 TLV 실제 크기만큼 nextIndex값을 이동시킴(태그와 길이 4 + 값 크기)
                nextIndex += 4 + encodedAuthAssertion.length;
            }

            // 확장 커맨드가 설정되었다면, 이 값들도 인코딩하여 설정함.
            if (this.extCmds != null) {
                for (int i = 0; i < this.extCmds.length; i++) {
                    final byte[] encodedExtension = this.extCmds[i].encode();
                    // Each extension is copied as ExtensionCmd.encode() returns it, including its
                    // own tag and length.
                    TLVHelper.setValue(encodedExtension, encodedTlv, nextIndex);
                    nextIndex += encodedExtension.length;
                }
            }

            // 계산된 크기 vs. 실제 크기를 비교
            if (nextIndex != tlvSize) {
                final String errMsg = "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }
            return encodedTlv;
        } catch (final IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함", "인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }
    }

    /**
     * 이 클래스의 필드값들(statusCode와 userNameKeyHandles 또는 {@link AuthAssertion})이 
     * 다른 {@link SignCmdResp}의 값들과 일치하는지 여부확인
     */
    public boolean equal(final SignCmdResp newSignCmdResp) {
        if (newSignCmdResp == null) {
            return false;
        }

        // The other response must have a status set, because getStatusCode unboxes it.
        if (!FIDODebug.equal(this.statusCode, Short.valueOf(newSignCmdResp.getStatusCode()))) {
            return false;
        }

        // Extensions and authAssertionTLV take no part in the comparison. When this object has no
        // handles, only the assertions are compared.
        if (this.userNameKeyHandles != null) {
            if (!FIDODebug.equal(this.userNameKeyHandles, newSignCmdResp.getUserNameKeyHandles())) {
                return false;
            }
        } else if (this.authAssertion != null || newSignCmdResp.getAuthAssertion() != null) {
            if (this.authAssertion == null
                    || !this.authAssertion.equal(newSignCmdResp.getAuthAssertion())) {
                return false;
            }
        }
        return true;
    }

    public AuthAssertion getAuthAssertion() {
        return this.authAssertion;
    }

    public byte[] getAuthAssertionTLV() {
        return this.authAssertionTLV;
    }

    /**
     * Returns null when no extensions are set. An empty extCmds array yields an empty array.
     */
    public Extension[] getExtension() {
        final List<Extension> extensions = new ArrayList<Extension>();
        if (this.extCmds != null) {
            for (int i = 0; i < this.extCmds.length; i++) {
                extensions.add(this.extCmds[i].getExtension());
            }
            final Extension[] extensionObjects = new Extension[extensions.size()];
            extensions.toArray(extensionObjects);
            return extensionObjects;
        }
        return null;
    }

    /**
     * Unboxes statusCode, so the status must have been set first.
     */
    public short getStatusCode() {
        return this.statusCode;
    }

    /**
     * This value length excludes the outer tag and length. The smallest normal result is 2 (status
     * only), so 0 means the assertion could not be encoded.
     */
    public short getTagValue_Length() {
        // statusCode길이(2)
        int len = 2;

        // userNameKeyHandles가 설정되었다면, 6에서 시작하여 각각의 userNameKeyHandle에 대해
        // 태그(2) + 길이(2), username의 크기 + 4, keyHandle의 크기 + 4를 더함
        if (this.userNameKeyHandles != null) {
            len = 6;
            for (int i = 0; i < this.userNameKeyHandles.length; i++) {
                len += 4;
                len += this.userNameKeyHandles[i].getUserName().length + 4;
                len += this.userNameKeyHandles[i].getKeyHandle().length + 4;
            }
        }
        // AuthAssertion이 설정되었다면, 여기에 대해서 인코딩한 실제 데이타 크기와 
        // AuthAssertion 자체를 나타내는 태그(2) + 길이(2)크기
        if (this.authAssertion != null) {
            // If both handles and an assertion are set, both are counted.
            byte[] authAssertionTLV = null;
            try {
                authAssertionTLV = this.authAssertion.encode();
            } catch (final AuthException e) {
                return 0;
            }
            len += authAssertionTLV.length;
            len += 4;
        }
        return (short) len;
    }

    public UserNameKeyHandle[] getUserNameKeyHandles() {
        return this.userNameKeyHandles;
    }

    public void setAuthAssertion(final AuthAssertion authAssertion) {
        this.authAssertion = authAssertion;
    }

    public void setAuthAssertionTLV(final byte[] authAssertionTLV) {
        this.authAssertionTLV = authAssertionTLV;
    }

    public void setExtensionCmd(final ExtensionCmd[] extensionCmds) {
        this.extCmds = extensionCmds;
    }

    public void setStatusCode(final short statusCode) {
        this.statusCode = statusCode;
    }

    public void setUserNameKeyHandles(final UserNameKeyHandle[] userNameKeyHandles) {
        this.userNameKeyHandles = userNameKeyHandles;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SignCmdResp [statusCode=");
        builder.append(this.statusCode);
        builder.append(", userNameKeyHandles=");
        builder.append(Arrays.toString(this.userNameKeyHandles));
        builder.append(", authAssertion=");
        builder.append(this.authAssertion);
        builder.append(", authAssertionTLV=");
        builder.append(Arrays.toString(this.authAssertionTLV));
        builder.append(", extCmds=");
        builder.append(Arrays.toString(this.extCmds));
        builder.append("]");
        return builder.toString();
    }
}
