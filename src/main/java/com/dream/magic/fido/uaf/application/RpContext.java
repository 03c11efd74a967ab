/*
 * Holds a user id, company and service codes, auth type, version, registration data, device id and
 * transaction text as a Gson bean handled by GJson.gson. companyCode, serviceCode, authType and
 * version have setters but no getters, so they are read only through toJSON. The transaction text
 * is stored Base64URL-encoded by the setters and decoded to UTF-8 by getTransactionText.
 */
package com.dream.magic.fido.uaf.application;

import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class RpContext {
	private String userId;

	private String companyCode;
	private String serviceCode;
	private String authType;
	private String version;

	// registrationData
	private String registrationData;
	
	private String deviceId;

	private String transactionText;


	/**
	 * JSON(java.lang.String) 형식의 문자열에서 RpContext 객체를 생성한다.
	 * 
	 * @param jsonString 형식의 문자열
	 * @return RpContext 객체
	 * @throws Exception
	 */
	public static RpContext fromJSON(String jsonString)
			throws Exception {
		// Only JsonSyntaxException becomes a plain Exception, and its cause is dropped; empty
		// input yields null rather than an exception.
		try {
			return GJson.gson.fromJson(jsonString, RpContext.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getRegistrationData() {
		return registrationData;
	}


	public String getTransactionText() {
		if (this.transactionText == null) {
			return null;
		} else {

			byte[] bytes = Base64URLHelper.decode(this.transactionText);
			
			String transactionText = null;
			try {
				transactionText = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return transactionText;
		}
	}

	/**
	 * Returns the userId field. setUserName writes the same field, and the JSON key is userId.
	 */
	public String getUserName() {
		return userId;
	}


	/**
	 * 이 RpContext 객체의 프로퍼티가 모두 null 상태인지 확인한다.
	 * 
	 * @return <code>deviceId, userId, registrationData, transactionText</code> field가 모두 null 인 경우 true, 그렇지 않다면 false
	 */
	public boolean isEmpty() {
		// companyCode, serviceCode, authType and version are not checked, so an object with only
		// those set still counts as empty.
		return this.deviceId == null
				&& this.userId == null
				&& this.registrationData == null
				&& this.transactionText == null;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public void setRegistrationData(String registrationData) {
		this.registrationData = registrationData;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}


	public void setTransactionText(String transactionText) {
		// A null argument keeps any earlier text rather than clearing it.
		if (transactionText != null) {
			try {
				this.transactionText = Base64URLHelper.encodeToString(transactionText.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTransactionText(byte[] transactionText) {
		if (transactionText != null) {
			this.transactionText = Base64URLHelper.encodeToString(transactionText);
		}
	}

	public void setUserName(String userId) {
		this.userId = userId;
	}


	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 이 RpContext 객체를 JSON(java.lang.String) 형식의 문자열로 변환한다.
	 * 
	 * @return JSON 형식의 문자열
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
