/*
 * Holds transaction content for display, as either text or a PNG image, and moves it to and from
 * JSON through the shared GJson instance. Both setTextContent and setImageContent store the
 * payload Base64URL-encoded in the single content field, and the matching getters decode it back,
 * so content holds the encoded form.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

public class Transaction implements UAFObject {

	public static final String image = "image/png";
	public static final String text = "text/plain";

	private String contentType;
	private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	private String content;

	@Override
	public void fromJSON(String json) {
		// Parses into a temporary instance and copies its three fields, so this object takes the
		// parsed values, including nulls for keys absent from the JSON.
		Transaction other = GJson.gson.fromJson(json, Transaction.class);
		contentType = other.getContentType();
		content = other.getContent();
		tcDisplayPNGCharacteristics = other.getTcDisplayPNGCharacteristics();
	}

	public String getContent() {
		return content;
	}

	/**
	 * Hashes the stored Base64URL text itself, as bytes in the platform default charset, not the
	 * decoded payload. On AuthException the trace is printed and null is returned.
	 */
	public byte[] getContentHash() {
		byte[] hash = null;
		try {
			hash = CryptoHelper.hashWithSHA256(this.content.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return hash;
	}
	public String getContentType() {
		return contentType;
	}

	/**
	 * Decodes content first and hashes the raw payload bytes. It returns null if hashing throws
	 * AuthException.
	 */
	public byte[] getDecodedContentHash() {
		byte[] hash = null;
		try {
			hash = CryptoHelper.hashWithSHA256(Base64URLHelper.decode(this.content));
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return hash;
	}

	public byte[] getImageContent() {
		return Base64URLHelper.decode(content);
	}

	public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public String getTextContent() {
		byte[] temp = Base64URLHelper.decode(content);
		return new String(temp);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setImageContent(byte imageData[]) {
		content = Base64URLHelper.encodeToString(imageData);
	}

	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setTextContent(String textContent) {
		content = Base64URLHelper.encodeToString(textContent.getBytes());
	}

	@Override
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	@Override
	public void validate() {
	}


}
