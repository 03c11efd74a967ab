/*
 * Input for an authenticate operation: the application ID, final challenge, the key IDs to use and
 * any transaction data, converted to and from JSON. fromJSON parses with SharedHelpers.newGson()
 * and copies each field over this object's values, and toJSON writes with a default Gson.
 */
package com.dream.magic.fido.client.asm.protocol;

import androidx.activity.SharedHelpers;

import com.dream.magic.fido.uaf.protocol.Transaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateIn {
	private String appID;
	private String finalChallenge;
	private String[] keyIDs;
	private Transaction[] transaction;
	
	public AuthenticateIn(){
		//Default Constructor
	}

	public void fromJSON(String strJSON) {

		AuthenticateIn objAuthenticateIn = SharedHelpers.newGson().fromJson(strJSON,this.getClass());
		
		this.appID = objAuthenticateIn.getAppID();
		// Every field is overwritten, so a key missing from the JSON clears a value set earlier
		// instead of keeping it.
		this.keyIDs = objAuthenticateIn.getKeyIDs();
		this.finalChallenge = objAuthenticateIn.getFinalChallenge();
		this.transaction = objAuthenticateIn.getTransaction();
	}

	public String getAppID() {
		return appID;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	public Transaction[] getTransaction() {
		return transaction;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

	public String toJSON() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		return gson.toJson(this);
	}
}
