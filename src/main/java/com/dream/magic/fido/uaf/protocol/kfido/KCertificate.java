/*
 * Describes how certificates are handed over, either as a storage path or as encoded certificate
 * and private key strings, and converts that description to and from JSON. fromJSON, toJSON and
 * toJSONPrettyFormat each run validCheckData. So only a description consistent with its delivery
 * type is parsed or serialized.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class KCertificate {
	public final static short DELIVERY_TYPE_PATH = 1;
	public final static short DELIVERY_TYPE_BINARY = 2;
	
	/**
	 * Starts at 0, which matches neither constant, so a new instance fails validation until this
	 * is set to 1 or 2.
	 */
	private short deliveryType;
	private String certPath;

	private String signCert;
	private String signPri;

	private String kmCert;
	private String kmPri;
	
	public KCertificate() {
		// Empty defaults let the length checks run on fields that were never set. Gson builds
		// through this constructor, so keys missing from the JSON also stay empty.
		certPath = "";
		signCert = "";
		signPri = "";
		kmCert = "";
		kmPri = "";
	}
	
	public static KCertificate fromJSON(String jsonStr) throws Exception {
		Gson gson = SharedHelpers.newGson();

		KCertificate result;
		try {
			result = gson.fromJson(jsonStr, KCertificate.class);
		} catch (JsonSyntaxException e) {
			// A syntax error surfaces as a plain Exception, and the Gson cause is not chained.
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		result.validCheckData();
		
		return result;
	}

	public String getCertPath() {
		return certPath;
	}
	
	public short getDeliveryType() {
		return deliveryType;
	}
	
	public String getKmCert() {
		return kmCert;
	}

	public String getKmPri() {
		return kmPri;
	}

	public String getSignCert() {
		return signCert;
	}

	public String getSignPri() {
		return signPri;
	}

	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}

	public void setDeliveryType(short deliveryType) {
		this.deliveryType = deliveryType;
	}
	
	public void setKmCert(String kmCert) {
		this.kmCert = kmCert;
	}

	public void setKmPri(String kmPri) {
		this.kmPri = kmPri;
	}

	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	public void setSignPri(String signPri) {
		this.signPri = signPri;
	}

	public String toJSON() throws Exception {

		// Check Data Structure
		validCheckData();

		// Gson 객체 생성
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();

		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() throws Exception {

		// Check Data Structure
		validCheckData();

		// Gson 객체 생성
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("KCertificate [deliveryType=").append(deliveryType)
				.append(", certPath=").append(certPath)
				.append(", signCert=").append(signCert)
				.append("signPri=").append(signPri)
				.append(", kmCert=").append(kmCert)
				.append("kmPri=");
		return SharedHelpers.appendAll(builder, kmPri, "]");
	}
	
	/**
	 * JSON 클래스 객체의 전달 데이터 값을 검사한다.
	 * @throws Exception
	 */
	public void validCheckData() throws Exception {
		
		// Path delivery needs only certPath. Binary delivery needs the signing pair and takes the
		// second pair all-or-nothing; for example, kmCert set with an empty kmPri throws.
		if (deliveryType == DELIVERY_TYPE_PATH) {

			if (certPath.length() <= 0) {
				throw new Exception("인증서 전달형태가 1이면 인증서가 저장된 경로가는(certPath) 설정되어야 함");
			}

		} else if (deliveryType == DELIVERY_TYPE_BINARY) {

			if (signCert.length() <= 0 || signPri.length() <= 0) {
				throw new Exception(
						"인증서 전달형태가 2면 서명용 인증서(signCert)/개인키(signPri)는 반드시 포함되어야 함");
			}

			if ((kmCert.length() > 0 && kmPri.length() <= 0) || (kmCert.length() <= 0 && kmPri.length() > 0)) {
				throw new Exception("암호화용 인증서와 개인키는 모두 포함되거나 포함되지 않아야 함");
			}
		} else {
			
			throw new Exception("인증서 전달형태는 1 또는 2의 가져야 함");
			
		}
		
	}
	
}
