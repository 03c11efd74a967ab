/*
 * Describes one authenticator as reported by the ASM: its index, supported ASM versions, AAID,
 * protection and verification properties, transaction-confirmation display settings and display
 * text. The fields are boxed wrappers, so Gson leaves unset ones out of toJSON output, while most
 * getters and setters take or return primitives and convert at each call. fromJSON fills only the
 * members present in the input and leaves the rest null.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.uaf.protocol.Version;

import androidx.activity.SharedHelpers;

import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class AuthenticatorInfo {
		/**
		 * Every numeric and boolean field here starts as null; a primitive-returning getter on an
		 * unset field throws NullPointerException while unboxing.
		 */
		private Short authenticatorIndex;
		private Version[] asmVersions;
		/**
		 * Gson uses the field name, so the JSON key is isUserEnrolled while the accessors are
		 * isUserEnrolled and setUserEnrolled.
		 */
		private Boolean isUserEnrolled;
		private Boolean hasSettings;
		private String aaid;
		private String assertionScheme;
		private Short authenticationAlgorithm;
		private Short[] attestationTypes;
		private Integer userVerification;
		private Short keyProtection;
		private Short matcherProtection;
		private Integer attachmentHint;
		private Boolean isSecondFactorOnly;
		private Boolean isRoamingAuthenticator;
		private String[] supportedExtensionIDs;
		private Short tcDisplay;
		private String tcDisplayContentType;
		private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
		private String title;
		private String description;
		private String icon;

		/**
		 * JSON 문자열로 매핑된 AuthenticatorInfo 객체를 생성한다.
		 * 
		 * @param strJSON 매핑될 JSON 문자열
		 * @return AuthenticatorInfo 객체
		 * @throws Exception JSON 문자열에 오류가 있을 때
		 */
		public static AuthenticatorInfo fromJSON(String strJSON) throws Exception {
			// Null input gives null; a JSON object with only some members leaves the others null,
			// which then matters for the unboxing getters below.
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AuthenticatorInfo.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
		}

		/**
		 * The accessors spell AAID in capitals, but the field and its JSON key are aaid.
		 */
		public String getAAID() {
			return aaid;
		}

		public Version[] getAsmVersions() {
			return asmVersions;
		}

		public String getAssertionScheme() {
			return assertionScheme;
		}

		/**
		 * Unboxes the Integer; e.g. after fromJSON on {"aaid":"0020#A101"} this throws
		 * NullPointerException because attachmentHint is still null.
		 */
		public int getAttachmentHint() {
			return attachmentHint;
		}

		public Short[] getAttestationTypes() {
			return attestationTypes;
		}

		public short getAuthenticationAlgorithm() {
			return authenticationAlgorithm;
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

		public String[] getSupportedExtensionIDs() {
			return supportedExtensionIDs;
		}

		public short getTcDisplay() {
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

		/**
		 * Unboxes userVerification the same way, so it throws while the field is unset instead of
		 * returning 0.
		 */
		public int getUserVerification() {
			return userVerification;
		}

		/**
		 * Unboxes the Boolean, so an unset value throws rather than returning false; the same
		 * holds for the three boolean getters below.
		 */
		public boolean isHasSettings() {
			return hasSettings;
		}

		public boolean isRoamingAuthenticator() {
			return isRoamingAuthenticator;
		}

		public boolean isSecondFactorOnly() {
			return isSecondFactorOnly;
		}

		public boolean isUserEnrolled() {
			return isUserEnrolled;
		}

		public void setAAID(String aaid) {
			this.aaid = aaid;
		}

		/**
		 * The setter is spelled setASMVersions, but it fills the asmVersions field, whose name is
		 * also the JSON key.
		 */
		public void setASMVersions(Version[] asmVersions) {
			this.asmVersions = asmVersions;
		}

		public void setAssertionScheme(String assertionScheme) {
			this.assertionScheme = assertionScheme;
		}

		public void setAttachmentHint(int attachmentHint) {
			this.attachmentHint = attachmentHint;
		}

		public void setAttestationTypes(Short[] attestationTypes) {
			this.attestationTypes = attestationTypes;
		}

		public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
			this.authenticationAlgorithm = authenticationAlgorithm;
		}

		/**
		 * The short argument is boxed into the Short field, so once this is called the index is
		 * always present in toJSON output, even when it is 0.
		 */
		public void setAuthenticatorIndex(short authenticatorIndex) {
			this.authenticatorIndex = authenticatorIndex;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Boolean setters box their argument, so a field set to false is still written to JSON,
		 * unlike one never set.
		 */
		public void setHasSettings(boolean hasSettings) {
			this.hasSettings = hasSettings;
		}
		
		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setKeyProtection(short keyProtection) {
			this.keyProtection = keyProtection;
		}

		public void setMatcherProtection(short matcherProtection) {
			this.matcherProtection = matcherProtection;
		}

		public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
			this.isRoamingAuthenticator = isRoamingAuthenticator;
		}

		public void setSecondFactorOnly(boolean isSecondFactorOnly) {
			this.isSecondFactorOnly = isSecondFactorOnly;
		}

		public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
			this.supportedExtensionIDs = supportedExtensionIDs;
		}

		public void setTcDisplay(short tcDisplay) {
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

		public void setUserEnrolled(boolean isUserEnrolled) {
			this.isUserEnrolled = isUserEnrolled;
		}

		public void setUserVerification(int userVerification) {
			this.userVerification = userVerification;
		}

		public String toJSON() {
			Gson gson = new GsonBuilder().create();
			// Null fields are skipped and the rest are written in declaration order; e.g. with
			// only authenticatorIndex 0 and aaid "0020#A101" set this yields
			// {"authenticatorIndex":0,"aaid":"0020#A101"}.
			return gson.toJson(this);
		}
		
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			// Uses the fields directly, so unset wrappers print as null here instead of throwing
			// as the getters do; Arrays.toString shows array contents.
			return "AuthenticatorInfo [authenticatorIndex=" + authenticatorIndex + ", asmVersions=" + Arrays.toString(asmVersions) + ", isUserEnrolled=" + isUserEnrolled + ", hasSettings=" + hasSettings + ", aaid=" + aaid + ", assertionScheme="
					+ assertionScheme + ", authenticationAlgorithm=" + authenticationAlgorithm + ", attestationTypes=" + Arrays.toString(attestationTypes) + ", userVerification=" + userVerification + ", keyProtection=" + keyProtection + ", matcherProtection=" + matcherProtection
					+ ", attachmentHint=" + attachmentHint + ", isSecondFactorOnly=" + isSecondFactorOnly + ", isRoamingAuthenticator=" + isRoamingAuthenticator + ", supportedExtensionIDs=" + Arrays.toString(supportedExtensionIDs) + ", tcDisplay=" + tcDisplay
					+ ", tcDisplayContentType=" + tcDisplayContentType + ", tcDisplayPNGCharacteristics=" + Arrays.toString(tcDisplayPNGCharacteristics) + ", title=" + title + ", description=" + description + ", icon=" + icon + "]";
		}
		
}
