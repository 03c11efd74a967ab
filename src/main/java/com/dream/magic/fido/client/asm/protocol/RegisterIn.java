/*
 * Input for a register operation: the application ID, username, final challenge and attestation
 * type, converted to and from JSON. fromJSON parses with SharedHelpers.newGson() and copies all
 * four fields, replacing earlier values even with null, and toJSON writes with a default Gson.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RegisterIn {
	private String appID;
	private String username;
	private String finalChallenge;
	/**
	 * Boxed Short, so an unset type stays null and toJSON leaves the attestationType key out
	 * instead of writing 0.
	 */
	private Short attestationType;
	
	public RegisterIn(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		RegisterIn objRegisterIn = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		this.appID = objRegisterIn.getAppID();
		this.username = objRegisterIn.getUsername();
		this.finalChallenge = objRegisterIn.getFinalChallenge();
		this.attestationType = objRegisterIn.getAttestationType();
	}

	public String getAppID() {
		return appID;
	}
	
	public Short getAttestationType() {
		return attestationType;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public String getUsername() {
		return username;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
