/*
 * Carries the discovery result as a Gson bean: a client vendor and version, supported versions and
 * the available authenticators. fromJSON parses into a temporary object and copies its four fields
 * in, so absent properties become null.
 */
package com.dream.magic.fido.uaf.application;

import com.dream.magic.fido.uaf.protocol.Version;

public class DiscoveryData {
	private Authenticator[] availableAuthenticators;
	
	private String clientVendor;
	
	private Version clientVersion;
	
	private Version[] supportedUAFVersions;
	
	public void fromJSON(String jsonString) {
		// Gson fills the nested Authenticator entries by reflection directly, not through
		// Authenticator.fromJSON. Null or empty input makes Gson return null, and the next line
		// then throws NullPointerException.
		DiscoveryData discoveryData = GJson.gson.fromJson(jsonString, getClass());
		
		this.supportedUAFVersions = discoveryData.getSupportedUAFVersions();
		this.clientVendor = discoveryData.getClientVendor();
		this.clientVersion = discoveryData.getClientVersion();
		this.availableAuthenticators = discoveryData.getAvailableAuthenticators();
	}
	
	public Authenticator[] getAvailableAuthenticators() {
		return availableAuthenticators;
	}
	
	public String getClientVendor() {
		return clientVendor;
	}
	
	public Version getClientVersion() {
		return clientVersion;
	}
	
	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}
	
	public void setAvailableAuthenticators(
            Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}
	
	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}
	
	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}
	
	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}
	
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
