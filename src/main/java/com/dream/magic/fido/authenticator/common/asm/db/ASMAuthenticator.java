/*
 * Holds the description of one authenticator as a plain mutable record. Each setter stores its
 * argument without checks, conversion or copying. Each getter returns what the last matching
 * setter stored, or the Java default (null, zero or false) if that setter was never called.
 * Nothing is computed from the fields. Beyond storage, the only behaviour is toString, which
 * renders all twenty-one fields into one bracketed line for logging.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

public class ASMAuthenticator {
	/**
	 * Text fields are stored exactly as given, null included; this class never parses, splits or
	 * validates their contents.
	 */
	private String aaid;
	/**
	 * Index and code values are held as short, so a caller with a wider number must narrow it
	 * before calling the setter.
	 */
	private short authenticatorIndex;
	private String asmVersions;
	/**
	 * The four boolean flags default to false until set, so an object built without them reads as
	 * not enrolled, no settings, not second-factor-only and not roaming.
	 */
	private boolean userEnrolled;
	private boolean hasSettings;
	private String assertionscheme;
	private short authenticationAlg;
	private String attestationTypes;
	/**
	 * userVerification and attachmentHint are int while the other numeric fields are short, so
	 * these two keep a full 32-bit value.
	 */
	private int userVerification;
	private short keyProtection;
	private short matcherProtection;
	private int attachmentHint;
	private boolean secondFactorOnly;
	private boolean roamingAuthenticator;
	private String supportedExtensionIds;
	private short tcDisplay;
	private String tcContentType;
	private String tcPNGs;
	private String title;
	private String description;
	private String icon;
	
	/**
	 * Accessors for aaid and the tc fields use upper-case name parts (AAID, TC) that differ from
	 * the field spelling, so code that maps names to properties must use the accessor names.
	 */
	public String getAAID() {
		return aaid;
	}
	public String getAsmVersions() {
		return asmVersions;
	}
	public String getAssertionscheme() {
		return assertionscheme;
	}
	public int getAttachmentHint() {
		return attachmentHint;
	}
	public String getAttestationTypes() {
		return attestationTypes;
	}
	public short getAuthenticationAlg() {
		return authenticationAlg;
	}
	public short getAuthenticatorIndex() {
		return authenticatorIndex;
	}
	public String getDescription() {
		return description;
	}
	public String getIcon() {
		return icon;
	}
	public short getKeyProtection() {
		return keyProtection;
	}
	public short getMatcherProtection() {
		return matcherProtection;
	}	
	public String getSupportedExtensionIds() {
		return supportedExtensionIds;
	}
	public String getTCContentType() {
		return tcContentType;
	}
	public short getTCDisplay() {
		return tcDisplay;
	}
	public String getTCPNGs() {
		return tcPNGs;
	}
	public String getTitle() {
		return title;
	}
	public int getUserVerification() {
		return userVerification;
	}
	public boolean isHasSettings() {
		return hasSettings;
	}
	public boolean isRoamingAuthenticator() {
		return roamingAuthenticator;
	}
	public boolean isSecondFactorOnly() {
		return secondFactorOnly;
	}
	public boolean isUserEnrolled() {
		return userEnrolled;
	}
	public void setAAID(String aaid) {
		this.aaid = aaid;
	}
	public void setAsmVersions(String asmVersions) {
		this.asmVersions = asmVersions;
	}
	public void setAssertionscheme(String assertionScheme) {
		this.assertionscheme = assertionScheme;
	}
	public void setAttachmentHint(int attachmentHint) {
		this.attachmentHint = attachmentHint;
	}
	public void setAttestationTypes(String attestationTypes) {
		this.attestationTypes = attestationTypes;
	}
	public void setAuthenticationAlg(short authenticationAlg) {
		this.authenticationAlg = authenticationAlg;
	}
	public void setAuthenticatorIndex(short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * Any short is accepted, negative values included; no bits are checked or combined here.
	 */
	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}
	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}
	public void setRoamingAuthenticator(boolean roamingAuthenticator) {
		this.roamingAuthenticator = roamingAuthenticator;
	}
	public void setSecondFactorOnly(boolean secondFactorOnly) {
		this.secondFactorOnly = secondFactorOnly;
	}
	public void setSupportedExtensionIds(String supportedExtensionIds) {
		this.supportedExtensionIds = supportedExtensionIds;
	}
	public void setTCContentType(String tcContentType) {
		this.tcContentType = tcContentType;
	}
	public void setTCDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}
	public void setTCPNGs(String tcPNGs) {
		this.tcPNGs = tcPNGs;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUserEnrolled(boolean userEnrolled) {
		this.userEnrolled = userEnrolled;
	}
	/**
	 * No range is enforced, so any int is stored and later printed unchanged.
	 */
	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}
	
	/**
	 * Appends the fields in declaration order; a null string appears as the word null and numbers
	 * and flags in their decimal or true/false form. Some labels differ from the field names:
	 * attestationTypes is shown as authenticatorTypes, userEnrolled as isUserEnrolled,
	 * attachmentHint as attachmenthint and tcContentType as contentType. Keep this in mind when
	 * searching logs for a field.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.append("Authenticator").append(" [")
				.append("AAID=").append(aaid)
				.append(", authenticatorIndex=")
				.append(authenticatorIndex)
				.append(", asmVersions=")
				.append(asmVersions).append(", isUserEnrolled=")
				.append(userEnrolled)
				.append(", hasSettings=")
				.append(hasSettings)
				.append(", assertionscheme=")
				.append(assertionscheme)
				.append(", authenticationAlg=")
				.append(authenticationAlg)
				.append(", authenticatorTypes=")
				.append(attestationTypes)
				.append(", userVerification=")
				.append(userVerification)
				.append(", keyProtection=")
				.append(keyProtection)
				.append(", matcherProtection=")
				.append(matcherProtection)
				.append(", attachmenthint=")
				.append(attachmentHint)
				.append(", isSecondFactorOnly=")
				.append(secondFactorOnly)
				.append(", isRoamingAuthenticator=")
				.append(roamingAuthenticator)
				.append(", supportedExtensionIds=")
				.append(supportedExtensionIds)
				.append(", TCDisplay=")
				.append(tcDisplay)
				.append(", contentType=")
				.append(tcContentType)
				.append(", tcPNGs=")
				.append(tcPNGs)				
				.append(", title=")
				.append(title)
				.append(", description=")
				.append(description)
				.append(", icon=")
				.append(icon)
				.append("]").toString();
	}
}
