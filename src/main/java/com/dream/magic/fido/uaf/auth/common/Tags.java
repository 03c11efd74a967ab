package com.dream.magic.fido.uaf.auth.common;

/**
 * Assertion 의 AuthenticationMode 값
 */
public class Tags {
    /** 사용자가 명시적으로 확인(verify)함 */
    public static final short Value_User_Explicitly_Verified = 1;
    /** 사용자가 거래 내용을 명시적으로 확인함 */
    public static final short Value_User_Explicitly_Confirm_Tranaction_Content = 2;
}
