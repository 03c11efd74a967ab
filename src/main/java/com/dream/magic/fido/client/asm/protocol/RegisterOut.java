/*
 * Output of a register operation, an assertion and its scheme, converted to and from JSON with the
 * same shape as AuthenticateOut; parsing uses SharedHelpers.newGson() and writing uses a default
 * Gson.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RegisterOut {
	private String assertionScheme;
	private String assertion;
	
	public RegisterOut(){
		//Default Constructor
	}
	
	public void fromJSON(String strJSON) {

		RegisterOut objRegisterOut = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		// Both fields are overwritten from the parsed copy, and become null where a key is
		// missing.
		this.assertionScheme = objRegisterOut.getAssertionScheme();
		this.assertion = objRegisterOut.getAssertion();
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
