package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.FIDODebug;
import com.dream.magic.fido.uaf.util.TLVHelper;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import java.util.Arrays;

/**
 * <p> TAG_USERNAME_AND_KEYHANDLE를 나타내는 클래스</p>
 * 
 * <p> UserName과 KeyHandle을 포함하고 있음</p>
 * 
 * <p> UserName은 바이트배열 형태임</p>
 */
public class UserNameKeyHandle {

    // 로그 태그
    private static final String TAG = UserNameKeyHandle.class.getSimpleName();

    /**
     * Both fields are required, but only null is rejected; an empty array encodes as a TLV with
     * length 0.
     */
    private byte[] userName;
    private byte[] keyHandle;

    public UserNameKeyHandle() {}

    /**
     * Stores the given arrays directly, so later changes to them show up in encode output.
     */
    public UserNameKeyHandle(final byte[] userName, final byte[] keyHandle) {
        this.userName = userName;
        this.keyHandle = keyHandle;
    }

    /**
     * TLV를 UserNameKeyHandle 객체로 디코딩
     */
    public static UserNameKeyHandle decode(final byte[] encodedTlv) throws AuthException {

        try {
            // 리턴할 변수 초기화
            final UserNameKeyHandle userNameKeyHandle = new UserNameKeyHandle();

            // 상위 TLV에서 디코딩했던 바이트들의 위치를 지시함. 하위 TAG값부터 디코딩하기위함.
            int nextIndex = 0;

            // 디코딩할 근거가 되는 TLV가 null값인 경우
            if (encodedTlv == null) {
                final String errMsg = "디코딩할 TLV가 null임";
                FidoLog.error(TAG, errMsg);
                throw new AuthException();
            }

            // 첫번째 태그가 Tag_UserName_and_KeyHandle가 아닐경우
            if (TLVHelper.getTag(encodedTlv, nextIndex) != 14338) {
                final String errMsg = "태그가 " + "Tag_UserName_and_KeyHandle가 아님";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // Tag_UserName_and_KeyHandle의 태그와 길이 필드 크기      
            int encodedTlvLen = 4;

            // Tag_UserName_and_KeyHandle 값 부분의 길이
            encodedTlvLen += TLVHelper.getLength(encodedTlv, nextIndex + 2);

            // Tag_UserName_and_KeyHandle의 길이 값이 인코딩된 길이와 다른경우           
            if (encodedTlvLen != encodedTlv.length) {
                final String errMsg = "Tag_UserName_and_KeyHandle의 길이 필드 값이 잘못됨";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // 내부의 TLV를 처리하기위해서 nextIndex를 최신화시킴
            nextIndex += 4;

            /*******************************************************
             * Tag_UserName 파싱 
             ******************************************************/
            // Tag_UserName TAG가 없으면        
            if (TLVHelper.getTag(encodedTlv, nextIndex) != 10246) {
                final String errMsg = "태그가 Tag_UserName이 아님";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // 유저 이름 길이 부분
            final short userNameLen = TLVHelper.getLength(encodedTlv, nextIndex + 2);
            // 유저 이름을 설정
            userNameKeyHandle.setUserName(TLVHelper.getValue(encodedTlv, nextIndex + 4, userNameLen));

            nextIndex += 4;
            nextIndex += userNameLen;

            /*******************************************************
             * Tag_KeyHandle 파싱 
             ******************************************************/

            // Tag_KeyHandle TAG가 없으면        
            if (TLVHelper.getTag(encodedTlv, nextIndex) != 10241) {
                final String errMsg = "태그가 Tag_KeyHandle이 아님";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }

            // KeyHandle부분 길이
            final short keyHandleLen = TLVHelper.getLength(encodedTlv, nextIndex + 2);
            // KeyHandle 설정
            userNameKeyHandle
                    .setKeyHandle(TLVHelper.getValue(encodedTlv, nextIndex + 4, keyHandleLen));

            nextIndex += 4;
            nextIndex += keyHandleLen;

            // 첫번째 TLV(Tag_UserName_and_KeyHandle)안에 있는 데이타들을 디코딩하고 나면, 
            // 디코딩할때 사용했던 바이트 배열의 크기(encodedTlv의 length 값)과 
            // 디코딩된 바이트들의 크기(nextIndex값을 최신화하면서 더해진 값)이 같아야 한다.
            if (nextIndex != encodedTlv.length) {
                final String errMsg = "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림";
                FidoLog.error(TAG, errMsg);
                throw new AuthException(errMsg);
            }
            return userNameKeyHandle;
        } catch (final IndexOutOfBoundsException e) {
            // Reads past the buffer, caused by an inner length that is too large, are reported as
            // AuthException.
            throw AuthErrors.newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
        }
    }

    /**
     * 이 클래스의 인코딩 데이타의 크기를 리턴한다.
     * 
     * <p> 이 메소드는 필드 값들에 대해서 checkFieldsValid 메소드를 통해 필드값이 올바른지 체크 한다.</p>
     */
    public short calcTLVSize() throws AuthException {
        checkFieldsValid();
        // Example: a 5-byte user name and a 32-byte key handle give 4 + (4+5) + (4+32) = 49.
        int len = 4;
        // Tag_UserName의 태그, 길이와 값의 길이만큼 더함
        len += 4 + this.userName.length;
        // Tag_KEYHANDLE의 태그, 길이와 값의 길이만큼 더함
        len += 4 + this.keyHandle.length;
        return (short) len;
    }

    /**
     * 이 클래스의 모든 필드의 값이 적절하게 설정되어있는지 체크한다.
     * 
     * <p> userName과 keyHandle 둘 다 필수 값이므로, 어느 필드값도 null이 될 수 없음</p>
     * 
     * @return 문제가 없으면 true
     * @throws	AuthException UserNameKeyHandle의 필드값에
     * 							userName과 keyHandle이 null이면 예외
     */
    public boolean checkFieldsValid() throws AuthException {
        if (this.userName == null) {
            final String errMsg = "userName이 null임";
            throw AuthErrors.newAuthException(TAG, errMsg, errMsg);
        }

        if (this.keyHandle == null) {
            final String errMsg = "keyHandle이 null임";
            throw AuthErrors.newAuthException(TAG, errMsg, errMsg);
        }
        return true;
    }

    /**
     * 이 클래스를 TLV형태의 바이트 배열로 인코딩하여 리턴함
     * 
     * <p> 이 클래스의 userName과 keyHandle을 TLV형태로 만들기 때문에 TAG 2, LENGTH 2 가 각각 추가됨</p>
     * 
     * @return 인코딩 된 데이타
     * @throws	AuthException	checkFieldsValid 메소드에서 UserNameKeyHandle 필드 값이 잘못되었을 때
     * 									또는 계산된 크기와 실제 데이터 크기가 서로 맞지 않을때 발생
     */
    public byte[] encode() throws AuthException {
        try {
            // 이 클래스를 TLV로 인코딩했을 경우의 크기
            short tlvSize = calcTLVSize();

            // TLV 크기에 맞춰 바이트 배열을 생성
            byte[] encodedTlv = new byte[tlvSize];

            // Tag_UserName_and_KeyHandle의 태그를 넣음
            TLVHelper.setTag((short) 14338, encodedTlv, 0);

            // Tag_UserName_and_KeyHandle의 길이값을 넣음
            TLVHelper.setLength((short) (tlvSize - 4), encodedTlv, 2);

            /*******************************************************
             * Tag_UserName 값 설정
             ******************************************************/

            // Tag_UserName의 태그를 설정함
            TLVHelper.setTag((short) 10246, encodedTlv, 4);
            // Tag_UserName의 길이를 설정함(userName 값의 길이)
            TLVHelper.setLength((short) this.userName.length, encodedTlv, 6);
            // Tag_UserName의 값을 설정함
            TLVHelper.setValue(this.userName, encodedTlv, 8);

            // The user name value starts at 8 (outer header 4 + name header 4). The key handle TLV
            // follows it immediately.
            int nextIndex = 8 + this.userName.length; // 다음 작업할 인덱스

            /*******************************************************
             * Tag_KeyHandle 값 설정
             ******************************************************/
            // Tag_KeyHandle의 태그를 설정함
            TLVHelper.setTag((short) 10241, encodedTlv, nextIndex);
            // Tag_KeyHandle의 길이를 설정함(keyHandle값의 길이)
            TLVHelper.setLength((short) this.keyHandle.length, encodedTlv, nextIndex + 2);
            // Tag_KeyHandle의 값을 설정함 
            TLVHelper.setValue(this.keyHandle, encodedTlv, nextIndex + 4);

            nextIndex += 4 + this.keyHandle.length;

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
     * 다른 UserNameKeyHandle 값과 비교
     */
    public boolean equal(final UserNameKeyHandle newUserNameKeyHandle) {
        if (newUserNameKeyHandle == null) {
            return false;
        }

        // The user name is compared first, then the key handle; both must match.
        if (!FIDODebug.equal(this.userName, newUserNameKeyHandle.getUserName())) {
            return false;
        }

        if (!FIDODebug.equal(this.keyHandle, newUserNameKeyHandle.getKeyHandle())) {
            return false;
        }

        return true;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public byte[] getUserName() {
        return this.userName;
    }

    public void setKeyHandle(final byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setUserName(final byte[] userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("UserNameKeyHandle [userName=");
        builder.append(Arrays.toString(this.userName));
        builder.append(", keyHandle=");
        builder.append(Arrays.toString(this.keyHandle));
        builder.append("]");
        return builder.toString();
    }
}
