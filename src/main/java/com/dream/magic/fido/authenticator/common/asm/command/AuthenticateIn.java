/*
 * Input arguments of an ASM Authenticate request: the app ID, the key IDs to try, the final
 * challenge and optional transaction content. It travels as the args field of AuthenticateRequest
 * and is parsed or written as JSON with Gson.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import com.dream.magic.fido.uaf.protocol.Transaction;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class AuthenticateIn {
		private String appID;
		private String[] keyIDs;
		private String finalChallenge;
		/**
		 * Held as an array, but toJSON writes it under the singular key transaction because Gson
		 * uses the field name as the key.
		 */
		private Transaction[] transaction;
		
		
		/**
		 * Returns null for null input, and members missing from the JSON leave their fields null,
		 * so keyIDs and transaction need a null check before use.
		 */
		public static AuthenticateIn fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AuthenticateIn.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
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
			Gson gson = new GsonBuilder().create();
			return gson.toJson(this);
		}
		
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			return "AuthenticateIn [appID=" + appID + ", keyIDs=" + Arrays.toString(keyIDs) + ", finalChallenge=" + finalChallenge
					+ ", transaction=" + Arrays.toString(transaction) + "]";
		}
		
}
