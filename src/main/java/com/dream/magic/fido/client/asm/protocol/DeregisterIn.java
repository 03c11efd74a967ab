/*
 * Names the application and the single key to deregister, converted to and from JSON; fromJSON
 * overwrites both fields from the parsed copy and toJSON uses a default Gson.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DeregisterIn {
	private String appID;
	/**
	 * One key per request, unlike the key ID arrays in AuthenticateIn and AppRegistration.
	 */
	private String keyID;
	
	public DeregisterIn(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		DeregisterIn objDeregisterIn = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		this.appID = objDeregisterIn.getAppID();
		this.keyID = objDeregisterIn.getKeyID();
	}

	public String getAppID() {
		return appID;
	}

	public String getKeyID() {
		return keyID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
