/*
 * Output of an authenticate operation, an assertion string and the scheme naming its format,
 * converted to and from JSON; parsing uses SharedHelpers.newGson() and writing uses a default
 * Gson, which leaves out null fields.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateOut {
	private String assertionScheme;
	private String assertion;
	
	public AuthenticateOut(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		AuthenticateOut objAuthenticateOut = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		// Both fields are replaced, and become null when their keys are missing.
		this.assertionScheme = objAuthenticateOut.getAssertionScheme();
		this.assertion = objAuthenticateOut.getAssertion();
	}

	public String getAssertion() {
		return assertion;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}
	
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
