/*
 * Wraps the array of authenticator descriptions returned for a GetInfo request and converts it to
 * and from JSON.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GetInfoOut {
	/**
	 * Gson uses the field name as the JSON key, so this maps to "Authenticators" with a capital A,
	 * both when parsing and when writing.
	 */
	private AuthenticatorInfo[] Authenticators;
	
	public GetInfoOut(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		GetInfoOut objGetInfoOut = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		this.Authenticators = objGetInfoOut.getAuthenticators();
	}

	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}

	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		Authenticators = authenticators;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
