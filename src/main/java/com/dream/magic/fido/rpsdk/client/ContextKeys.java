/*
 * String names for entries in the context-key Hashtable, such as device OS, id and model,
 * certificate, auth code, user name, local type and transaction text. They are grouped here so
 * callers use the same spelling for each key.
 */
package com.dream.magic.fido.rpsdk.client;

public class ContextKeys {

	/**
	 *   contextkey에 들어가는 키값
	 */
	
	public static final String KEY_DEVICEOS        = "deviceOS";
	public static final String KEY_DEVICEID        = "deviceId";
	public static final String KEY_DEVICEMODEL      = "deviceModel";
	public static final String KEY_CERTIFICATE  = "certificate";
	
	
	public static final String KEY_AUTHCODE = "authcode";
	public static final String KEY_USERID = "userName";
	public static final String KEY_LOCALTYPE = "localType";  //로컬인증 type
	public static final String KEY_TRANSACTIONTEXT = "transactionText"; 
	
	public static final String KEY_DEREGALL = "deregall";
	public static final String KEY_AUTHCHECK = "authcheck";
	public static final String KEY_SESSIONCHECK = "sessioncheck";

	
}
