/*
 * Holds one authenticator's metadata as a Gson bean that is read from and written to JSON through
 * the shared GJson.gson instance. fromJSON parses into a temporary object and copies every field
 * into this one, so an existing instance is refilled in place. toJSON serializes the current
 * fields. Getters and setters pass values and arrays through by reference.
 */
package com.dream.magic.fido.uaf.application;

import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dream.magic.fido.uaf.protocol.Version;

public class Authenticator {
	private String title;
	
	private String aaid;
	
	private String description;
	
	private Version[] supportedUAFVersions;
	
	private String assertionScheme;
	
	/**
	 * Numeric properties use wrapper types, so a property absent from the JSON stays null rather
	 * than 0. Because Gson omits nulls by default, toJSON leaves that property out again.
	 */
	private Short authenticationAlgorithm;
	
	private Short[] attestationTypes;
	
	private Integer userVerification;
	
	private Short keyProtection;
	
	private Short matcherProtection;
	
	private Integer attachmentHint;
	
	private Boolean isSecondFactorOnly;
	
	private Short tcDisplay;
	
	private String tcDisplayContentType;
	
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	
	private String icon;
	
	private String[] supportedExtensionIDs;
	
	/**
	 * Parsing with getClass() builds an object of this instance's runtime class. All 17 fields are
	 * overwritten, so a property missing from jsonString clears a value set earlier. jsonString
	 * must be non-empty, because Gson returns null for null or empty input and the first copy line
	 * would then throw NullPointerException. Malformed JSON raises Gson's JsonSyntaxException
	 * unchanged.
	 */
	public void fromJSON(String jsonString) {
		Authenticator authenticator = GJson.gson.fromJson(jsonString, getClass());
		
		this.title = authenticator.getTitle();
		this.aaid = authenticator.getAaid();
		this.description = authenticator.getDescription();
		this.supportedUAFVersions = authenticator.getSupportedUAFVersions();
		this.assertionScheme = authenticator.getAssertionScheme();
		this.authenticationAlgorithm = authenticator.getAuthenticationAlgorithm();
		this.attestationTypes = authenticator.getAttestationTypes();
		this.userVerification = authenticator.getUserVerification();
		this.keyProtection = authenticator.getKeyProtection();
		this.matcherProtection = authenticator.getMatcherProtection();
		this.attachmentHint = authenticator.getAttachmentHint();
		this.isSecondFactorOnly = authenticator.getIsSecondFactorOnly();
		this.tcDisplay = authenticator.getTcDisplay();
		this.tcDisplayContentType = authenticator.getTcDisplayContentType();
		this.tcDisplayPNGCharacteristics = authenticator.getTcDisplayPNGCharacteristics();
		this.icon = authenticator.getIcon();
		this.supportedExtensionIDs = authenticator.getSupportedExtensionIDs();
	}
	
	public String getAaid() {
		return aaid;
	}
	
	public String getAssertionScheme() {
		return assertionScheme;
	}
	
	public Integer getAttachmentHint() {
		return attachmentHint;
	}
	
	/**
	 * The stored array itself is returned, not a copy, so changes made by the caller show up in
	 * this object and in toJSON.
	 */
	public Short[] getAttestationTypes() {
		return attestationTypes;
	}
	
	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public Boolean getIsSecondFactorOnly() {
		return isSecondFactorOnly;
	}
	
	public Short getKeyProtection() {
		return keyProtection;
	}
	
	public Short getMatcherProtection() {
		return matcherProtection;
	}
	
	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}
	
	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}
	
	public Short getTcDisplay() {
		return tcDisplay;
	}
	
	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}
	
	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Integer getUserVerification() {
		return userVerification;
	}
	
	public void setAaid(String aaid) {
		this.aaid = aaid;
	}
	
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	
	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}
	
	/**
	 * Keeps the caller's array without copying it.
	 */
	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}
	
	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}
	
	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}
	
	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}
	
	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}
	
	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}
	
	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}
	
	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}
	
	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}
	
	/**
	 * GJson.gson skips final and transient fields, and none here are either, so every non-null
	 * property is written.
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
