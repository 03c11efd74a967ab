/*
 * Shared constants for K-FIDO handling: four discovery type codes, default connect and read
 * timeouts, and key and type name strings.
 */
package com.dream.magic.fido.uaf.protocol.kfido;

public class KFIDOType {
	public static final int Dis_NormalType		= 0;  //일반적인 FIDO 타입
	public static final int Dis_MagicType		= 1;
	public static final int Dis_KFidoType		= 2;  //K-FIDO타입 
	public static final int Dis_KFIDOCertInfo	= 3;  //K-FIDO용 Cert정보를 요구하는 타입
	
	//기본 타임아웃 설정 값
	public static int mConnectTimeOut			= 30000;
	/**
	 * Both timeouts default to 30000. They are non-final statics, so any caller can change them
	 * for all users.
	 */
	public static int mReadTimeOut				= 30000;
	public static String ResMessage 			= "resMessage"; 
	public static String ResStatus 				= "status"; 
	public static final String MagicDiscoverKey 		= "MagicDiscoverKey"; 
	public static String ReqKMessage			= "reqKMessage";
	public static String Type_GetKContext		= "getKContext";
	public static String Type_ErrorKFIDOReg		= "errorKFIDOReg";
	
	
}
