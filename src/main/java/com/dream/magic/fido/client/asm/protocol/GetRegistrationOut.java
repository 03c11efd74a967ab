/*
 * Holds the app registrations listed for a GetRegistrations request, each an AppRegistration, and
 * converts them to and from JSON.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GetRegistrationOut {
	private AppRegistration[] appRegs = null;
	
	public GetRegistrationOut(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		GetRegistrationOut objGetRegistrationOut = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		// Becomes null when the JSON has no appRegs key, because the parsed copy keeps its null
		// initializer.
		appRegs = objGetRegistrationOut.getAppRegs();
	}

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}

	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
