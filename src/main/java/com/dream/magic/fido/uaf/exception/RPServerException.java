package com.dream.magic.fido.uaf.exception;

import android.content.Context;

import com.dream.magic.fido.uaf.application.GJson;

/**
 * RP 서버가 상태 코드 1500 과 함께 description 으로 보내는 프로토콜 오류
 * ({"messageCode":n,"message":"..."}).
 */
public class RPServerException extends Exception {

    private int messageCode;
    private String message;

    public static RPServerException fromJSON(String json) throws Exception {
        RPServerException e = GJson.gson.fromJson(json, RPServerException.class);
        if (e == null) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
        return e;
    }

    public int getMessageCode() {
        return messageCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * 서버 메시지를 화면에 보일 문구로 바꾼다. 코드에 맞는 문구(RP_SERVER_코드)가 없으면 서버 메시지 그대로이다.
     */
    public String getConvertServerMessage(Context context) {
        int id = context.getResources().getIdentifier("string/RP_SERVER_" + messageCode, null, context.getPackageName());
        return id == 0 ? message : context.getString(id);
    }
}
