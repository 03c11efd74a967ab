/*
 * Pairs an application ID with the key IDs registered under it and converts the pair to and from
 * JSON via Gson; the no-argument constructor leaves both fields null.
 */
package com.dream.magic.fido.authenticator.common.asm.command;

import androidx.activity.SharedHelpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class AppRegistration {
		private String appID;
		private String[] keyIDs;
		
		public AppRegistration() {
		}
		
		public AppRegistration(String appID, String[] keyIDs) {
			// The array reference is stored as given, so later changes to the caller's array show
			// up in this object.
			this.appID = appID;
			this.keyIDs = keyIDs;
		}
		
		public static AppRegistration fromJSON(String strJSON) throws Exception {
			Gson gson = SharedHelpers.newGson();
			try {
				return gson.fromJson(strJSON, AppRegistration.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}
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
			Gson gson = new GsonBuilder().create();
			return gson.toJson(this);
		}
		
		public String toJSONPrettyFormat() {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(this);
		}

		@Override
		public String toString() {
			// Arrays.toString lists each key ID; a null array prints as null.
			return "AppRegistration [appID=" + appID + ", keyIDs=" + Arrays.toString(keyIDs) + "]";
		}
		
}
