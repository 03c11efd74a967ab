/*
 * Pairs an application ID with its key IDs and converts the pair to and from JSON, parsing with
 * SharedHelpers.newGson() and writing with a default Gson.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppRegistration {
	private String appID;
	private String[] keyIDs;
	
	public AppRegistration(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		AppRegistration objAppRegistration = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		this.appID = objAppRegistration.getAppID();
		this.keyIDs = objAppRegistration.getKeyIDs();
	}

	public String getAppID() {
		return appID;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public String toJSON() {
		// A default Gson leaves out null fields, so an unset keyIDs produces an object with only
		// the appID key.
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
