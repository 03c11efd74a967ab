package com.dream.magic.fido.authenticator.local.kfido;

/**
 * 인증서 화면에 보일 발급기관 이름과 정책 이름. 모르는 값은 그대로 돌려준다.
 */
public class CertNameUtils {

	private static final String[][] ISSUERS = {
			{"yessign", "금융결제원"}, {"SignKorea", "코스콤"}, {"CrossCert", "한국전자인증"},
			{"KICA", "한국정보인증"}, {"TradeSign", "한국무역정보통신"}, {"NCASign", "한국정보사회진흥원"}};

	public static String toIssuerName(String cn) {
		for (String[] issuer : ISSUERS) {
			if (issuer[0].equalsIgnoreCase(cn)) {
				return issuer[1];
			}
		}
		return cn;
	}

	public static String toPolicyName(String oid) {
		return oid;
	}
}
