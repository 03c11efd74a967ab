/*
 * Integer codes passed as the first argument of onFIDOResult, so a caller can tell which operation
 * a result belongs to, such as deregistration or a local change request.
 */
package com.dream.magic.fido.rpsdk.client;

public class FIDORequestCode {

    public static final int REQUEST_CODE_GETINFO = 161;



    public static final int REQUEST_CODE_REGIST = 177;

    public static final int REQUEST_CODE_AUTH = 178;

    public static final int REQUEST_CODE_DEREG = 179;

    public static final int REQUEST_CODE_CHECK_USER_ID = 193;

    //로컬변경요청
    public static final int REQUEST_LOCAL_CHANGE_VALUE = 209;

    //로컬리셋요청
    public static final int REQUEST_LOCAL_RESET = 210;

}
