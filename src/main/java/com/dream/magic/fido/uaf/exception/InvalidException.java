package com.dream.magic.fido.uaf.exception;

/**
 * UAF 메시지 검증(validate) 실패. code 는 UAFException 의 음수 코드이다.
 */
public class InvalidException extends UAFException {

    public InvalidException(int code, String name) {
        super(code, name);
    }
}
