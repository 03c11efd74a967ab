/*
 * Holds one registration record as a plain mutable object: each setter stores its argument
 * unchanged and each getter returns it, with no validation or copying. toString prints the AAID,
 * caller, persona, app, key handle, key ID and timestamp, but leaves out kmCert and signCert.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

public class ASMRegisterInfo {
	private String aaid;
	private String callerId;
	private String personaId;
	private String kmCert;
	private String appId;
	private String keyHandle;
	private String keyId;
	private String signCert;
	/**
	 * Stays 0 until setCurrentTimeStamp is called; nothing in this class reads the clock.
	 */
	private long currentTimeStamp;

	public String getAAID() {
		return aaid;
	}

	public String getAppId() {
		return appId;
	}

	public String getCallerId() {
		return callerId;
	}

	public long getCurrentTimeStamp() {
		return currentTimeStamp;
	}

	public String getKeyHandle() {
		return keyHandle;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getKmCert() {
		return kmCert;
	}

	public String getPersonaId() {
		return personaId;
	}

	public String getSignCert() {
		return signCert;
	}

	/**
	 * The parameter is named aAID and the accessors use AAID, while the field is aaid.
	 */
	public void setAAID(String aAID) {
		aaid = aAID;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public void setCurrentTimeStamp(long currentTimeStamp) {
		this.currentTimeStamp = currentTimeStamp;
	}

	public void setKeyHandle(String keyHandle) {
		this.keyHandle = keyHandle;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setKmCert(String kmCert) {
		this.kmCert = kmCert;
	}

	public void setPersonaId(String personaId) {
		this.personaId = personaId;
	}

	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	/**
	 * Null strings appear as the word null; the timestamp is printed as the raw long value.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("RegisterInfo").append(" [")
				.append("AAID=").append(aaid).append(", callerId=")
				.append(callerId).append(", personaId=").append(personaId)
				.append(", appId=")
				.append(appId).append(", keyHandle=").append(keyHandle)
				.append(", keyId=").append(keyId)
				.append(", currentTimeStamp=").append(currentTimeStamp).append("]").toString();
	}
}
