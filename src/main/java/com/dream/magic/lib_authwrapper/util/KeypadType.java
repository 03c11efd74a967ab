package com.dream.magic.lib_authwrapper.util;

/**
 * 키패드 클릭 구분을 위한 상수값 모음 <br/>
 */
public class KeypadType {

    public static final int Req_Normal = 110;
    public static final int Req_Ok = 105;
    public static final int Req_Cancel = 100;

}
