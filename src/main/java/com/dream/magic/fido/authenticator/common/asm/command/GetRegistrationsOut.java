/*
 * Payload of a GetRegistrations response: a plain holder for the array of per-app registrations,
 * which can be null.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

/**
 * GetRegistrations 응답 데이터 (앱별 등록 정보)
 */
public class GetRegistrationsOut {
		private AppRegistration[] appRegs;

		public AppRegistration[] getAppRegs() {
			return appRegs;
		}

		public void setAppRegs(AppRegistration[] appRegs) {
			this.appRegs = appRegs;
		}
}
