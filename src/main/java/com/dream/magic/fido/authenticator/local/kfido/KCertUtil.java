package com.dream.magic.fido.authenticator.local.kfido;

/**
 * K-FIDO 인증서 비밀키를 다루는 AuthCore 호출의 인증서 인자 형식
 */
public class KCertUtil {
}
