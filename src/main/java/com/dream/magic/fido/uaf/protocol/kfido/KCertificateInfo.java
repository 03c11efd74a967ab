/*
 * Holds descriptive attributes of a certificate (subject, issuer, validity bounds and policy) as
 * strings and converts them to and from JSON. fromJSON and both serializers run validCheckData
 * first. So a record missing any required attribute is neither returned nor written.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class KCertificateInfo {

	private String subjectDN;
	private String issuer;
	/**
	 * Validity bounds are kept as opaque strings; no date format is parsed or compared here.
	 */
	private String validityNotBefore;
	private String validityNotAfter;
	private String policy;
	private String policyID;

	/**
	 * Empty strings rather than null keep the length checks in validCheckData from failing on
	 * unset fields, including keys absent from parsed JSON.
	 */
	public KCertificateInfo() {
		subjectDN = "";
		issuer = "";
		validityNotBefore = "";
		validityNotAfter = "";
		policy = "";
		policyID = "";
	}

	public static KCertificateInfo fromJSON(String jsonStr) throws Exception {
		Gson gson = SharedHelpers.newGson();

		KCertificateInfo result;
		try {
			result = gson.fromJson(jsonStr, KCertificateInfo.class);
		} catch (JsonSyntaxException e) {
			// Malformed JSON becomes a plain Exception, and the Gson exception is not chained.
			throw new Exception("JSON 문자열에 오류가 있음");
		}
		
		result.validCheckData();
		
		return result;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getPolicy() {
		return policy;
	}

	public String getPolicyID() {
		return policyID;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public String getValidityNotAfter() {
		return validityNotAfter;
	}

	public String getValidityNotBefore() {
		return validityNotBefore;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public void setValidityNotAfter(String validityNotAfter) {
		this.validityNotAfter = validityNotAfter;
	}

	public void setValidityNotBefore(String validityNotBefore) {
		this.validityNotBefore = validityNotBefore;
	}

	public String toJSON() throws Exception {

		validCheckData();
		
		// Gson 객체 생성
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();

		// A fresh default Gson is built on each call; the pretty variant differs only in
		// indentation.
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() throws Exception {

		validCheckData();
				
		// Gson 객체 생성
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("KCertificateInfo [SubjectDN=").append(subjectDN)
				.append(", Issuer=").append(issuer)
				.append(", ValidityNotBefore=").append(validityNotBefore)
				.append("ValidityNotAfter=").append(validityNotAfter)
				.append(", Policy=").append(policy)
				.append("PolicyID=");
		return SharedHelpers.appendAll(builder, policyID, "]");
	}
	
	/**
	 * JSON 클래스 객체의 전달 데이터 값을 검사한다.
	 * @throws Exception
	 */
	public void validCheckData() throws Exception {
		
		// Five attributes must be non-empty, and policyID is the only optional one. For example,
		// an empty validityNotAfter throws while an empty policyID passes.
		if (subjectDN.length() == 0 || issuer.length() == 0
				|| validityNotBefore.length() == 0
				|| validityNotAfter.length() == 0 || policy.length() == 0) {
			throw new Exception("인증서의 필수요소값들은 설정 해주어야 함.");
		}
		
	}

}
