package com.dream.magic.fido.authenticator.common.asm.command;

/**
 * GetInfo 응답 데이터. JSON 키는 "Authenticators" 이다.
 */
public class GetInfoOut {
		private AuthenticatorInfo[] Authenticators;

		public AuthenticatorInfo[] getAuthenticators() {
			return Authenticators;
		}

		public void setAuthenticators(AuthenticatorInfo[] authenticators) {
			Authenticators = authenticators;
		}
}
