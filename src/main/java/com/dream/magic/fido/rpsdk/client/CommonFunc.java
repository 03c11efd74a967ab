/*
 * Static helpers that connect the RP SDK to the AuthWrapper local-authentication library. Most
 * methods build a new AuthWrapper with a null callback and pass one setting to it. toAuthType
 * converts the SDK's local type numbers into the wrapper's verification type before
 * setAuthOptions2 and getLocalAuthState use them. changeAuth and resetAuth instead pick the
 * verification type from a LOCAL_AUTH_TYPE and reject the fingerprint type. They report outcomes
 * through the caller's FIDOCallbackResult as a FidoResult whose description RpStringResolver loads
 * by key. Deregistration uses getUserIdFromToken to read the user id out of the JWT token the SDK
 * returns.
 */
package com.dream.magic.fido.rpsdk.client;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.FidoLibrary;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.lib_authwrapper.AuthWrapper;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.dream.magic.lib_fingerauth.util.CommonUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

// 공통 기능
public class CommonFunc
{
    private static boolean enabled;

    /***************************************
        *
        * UserID 얻기
        *
        */
    public static String getUserIdFromToken(Token[] tokens){
        if(tokens == null)
           return null;

        String jwt = null;
        // Only the first JWT-typed token is used; any later ones are ignored.
        for(int i=0; i<tokens.length; i++){
            if(tokens[i].getType().equalsIgnoreCase("JWT")){
                jwt = tokens[i].getValue();
                break;
            }
        }

        if(jwt == null)
           return null;
        // The body is the text between the first and the last dot: for "h.p.s", index1 is 1,
        // index2 is 3 and sJwtBody is "p"; with more than two dots the middle segments stay
        // joined.
        int index1 = jwt.indexOf(".");
        int index2 = jwt.lastIndexOf(".");

        String sJwtBody = jwt.substring(index1 + 1, index2);
        // The Base64URL-decoded bytes become a String in the platform default charset before JSON
        // parsing.
        String sJwtBodyJson = new String(Base64URLHelper.decode(sJwtBody));

        String username = null;
        try {
            JSONObject jsonObj = new JSONObject(sJwtBodyJson);

            // A missing "id" key or malformed JSON throws JSONException, which is swallowed, so
            // the method returns null.
            username = jsonObj.getString("id");
        } catch (JSONException e) {}

        return  username;
    }
    
    /***************************************
     * 
     *   로컬 passcode ui type 설정
     *   
     */
    public static void setPasscodeUIType2(Context context, int value) {

    	// The wrapper is created with no callback, only so that the value can be passed on; the
    	// same context goes to both the constructor and the setter.
    	AuthWrapper authWrapper = new AuthWrapper(context, null); 
    	authWrapper.setPasscodeUIType(context, value);

    }

    /***************************************
     * 
     *      AuthWrapper에 옵션 전달.
     *      Hashtable로 설정값 전달
     */
    public static void setAuthOptions2(Context context, int local_type, Hashtable<String, Object> sets) {
    	// 전달받은 local auth type을 이 모듈에서 사용하는 값으로 변환함
    	int type = toAuthType(local_type);    	
    	
    	// type is -1 when local_type is not one of the four codes toAuthType knows, and that -1 is
    	// passed to setAuthOptions as it is.
    	AuthWrapper authWrapper = new AuthWrapper(context, null);
       	authWrapper.setAuthOptions(type, sets); 
    }

    /***************************************
     * 
     * 인증 UI 커스텀 설정
     * 
     */
    public static void setAuthUICustom(Hashtable<String, Object> sets) {
 
    	// This is a static call on AuthWrapper, so it needs no context and no wrapper instance.
    	AuthWrapper.setAuthUICustom(sets);
    }
    
    
    /***************************************
     * 
     * API 23(안드로이드 6.0) 이상 여부 반환. 인자는 사용하지 않음
     * 
     */
    public static boolean isMarshmallowOrNewer(int reason) {
       
         return CommonUtil.getAPIVersion() >= 23;
    }

    /***************************************
    	 *
    	 *  LocalType을 AuthWrapper의 인증 type으로 변경
    	 *
    	 */
    private static int toAuthType(int local_type){
        // -1 is the result for any local_type outside 3111 to 3114; for example, 3112 gives 103
        // and 3114 gives 102.
        int type = -1;
        switch (local_type) {
            case 3111 :
                type = 101;
                break;
            case 3112 :
                type = 103;
                break;
            case 3113 :
                type = 104;
                break;
            case 3114 :
                type = 102;
                break;
        }

        return type;

    }

    /***************************************
    *
    *   로컬 인증 상태 반환
    *
    */
    public static int getLocalAuthState(Context context, int  local_type ){
        // The type comes from toAuthType, so an unknown local_type sets verification type -1 on
        // the wrapper.
        int type = toAuthType(local_type);

    	AuthWrapper authWrapper = null;
        int result = 0;
        try {
    		if(AuthWrapper.key_fingerprint == null){
    			
    		}
            authWrapper = new AuthWrapper(context, null);
            authWrapper.setUserVerificationType(type);
            // States 201, 202 and 203 become LOCAL_VERIFY_REGISTED (3006), LOCAL_VERIFY_NOT_REGIST
            // (3007) and LOCAL_VERIFY_UNABLE_DEVICE (3005). Any other state is returned unchanged,
            // so callers can receive raw wrapper codes.
            int state = authWrapper.checkAuthState();
            if (state == 201) {
                result = FidoResult.LOCAL_VERIFY_REGISTED;
            } else if (state == 202) {
                result = FidoResult.LOCAL_VERIFY_NOT_REGIST;
            } else if (state == 203) {
                result = FidoResult.LOCAL_VERIFY_UNABLE_DEVICE;
            } else {
                result = state;
            }
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException while building or configuring the wrapper is reported as
            // 3005, the same as a device that cannot use local authentication.
            result = FidoResult.LOCAL_VERIFY_UNABLE_DEVICE;
        }
        
        return result;
    }

    /***************************************
     * 
     * 로컬 인증 변경
     * 
     */
    public static void changeAuth(final Context context, LOCAL_AUTH_TYPE local_type, final FIDOCallbackResult callbackResult, final int requestCode, int overMaxCountType){
    	AuthWrapper authWrapper = null;
    	
    	try {
    		if(AuthWrapper.key_fingerprint == null){
    			
    		}
            int authType;
            // Only the pattern type (104) and the PACODE type (103) go on. Fingerprint and every
            // other type end here with ERROR_INVALID_PARAMETER under the caller's requestCode,
            // before any wrapper is created.
            if (local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType() ) {
                String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
                callbackResult.onFIDOResult(requestCode, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER,description));
                return;
            } else if (local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType()) {
                authType = 104;
            } else if (local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType()) {
                authType = 103;
            } else {
                String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
                callbackResult.onFIDOResult(requestCode, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER, description));
                return;
            }

            // The wrapper reports the change flow through onResultVerify. Each failure message is
            // matched case-insensitively and mapped to a FidoResult code. An unmatched message is
            // passed on as ERROR_UNKNOWN (9999) with the raw message as its description.
            // onResultRegister does nothing.
            Auth_callback auth_callback = new Auth_callback() {
                public void onResultRegister(boolean bSuccess, String message) {
                }

                public void onResultVerify(boolean bSuccess, String message) {

                    // Success reports code 0 with isSuccess true; every other branch reports false
                    // under the same requestCode.
                    if (bSuccess) {
                        String description = RpStringResolver.loadString(context, "SUCCESS");
                        FidoResult result = new FidoResult(0, description);
                        callbackResult.onFIDOResult(requestCode, true, result);
                    } else if (!bSuccess && message.equalsIgnoreCase("AuthResult_UserCancel")) {
                        String description = RpStringResolver.loadString(context, "USER_CANCEL");
                        FidoResult result = new FidoResult(FidoResult.RESULT_USER_CANCEL, description);
                        callbackResult.onFIDOResult(requestCode, false, result);
                    } else if (!bSuccess && message.equalsIgnoreCase("AuthResult_Locking_Wait")) {//현재 잠김
                        String description = RpStringResolver.loadString(context, "LOCAL_FAIL_VERIFY_Locking");
                        FidoResult result = new FidoResult(FidoResult.LOCAL_FAIL_VERIFY_Locking, description);
                        callbackResult.onFIDOResult(requestCode, false, result);
                    } else if (!bSuccess && message.equalsIgnoreCase("AuthResult_RegiFail")) {//등록 실패
                        String description = RpStringResolver.loadString(context, "LOCAL_FAIL_VERIFY");
                        FidoResult result = new FidoResult(FidoResult.LOCAL_FAIL_VERIFY, description);
                        callbackResult.onFIDOResult(requestCode, false, result);
                    } else if (!bSuccess && message.equalsIgnoreCase("AuthResult_MaxLockCountOver")) {//최대 잠김 회수 초과
                        String description = RpStringResolver.loadString(context, "ERROR_MAX_LOCK_COUNT_OVER");
                        FidoResult result = new FidoResult(FidoResult.ERROR_MAX_LOCK_COUNT_OVER, description);
                        callbackResult.onFIDOResult(requestCode, false, result);
                        return;
                    } else if (!bSuccess && message.equalsIgnoreCase("AuthResult_IngnoreMaxLockCountSet")) {//잠김 회수 초과-> 사용안함 선택
                        String description = RpStringResolver.loadString(context, "IGNORE_LOCK_OPTION_SET");
                        FidoResult result = new FidoResult(FidoResult.IGNORE_LOCK_OPTION_SET, description);
                        callbackResult.onFIDOResult(requestCode, false, result);
                        return;
                    } else {//그 외의 에러
                        FidoResult result = new FidoResult(FidoResult.ERROR_UNKNOWN, message);
                        DebugLog.debug("", "9999(ERROR_UKNOWN) onResultVerify : " + message);
                        callbackResult.onFIDOResult(requestCode, false, result);
                    }

                }
            };

            // Here the wrapper gets auth_callback, because the outcome of reqAuthChangeValue comes
            // back through it rather than as a return value.
            authWrapper = new AuthWrapper(context, auth_callback);
            // overMaxCountType is passed to setFullScreenType before the state check and the
            // change request.
            authWrapper.setFullScreenType(overMaxCountType);
            authWrapper.setUserVerificationType(authType);
            int state = authWrapper.checkAuthState();
            // Both 201 and 202 start the change request. State 203, and any other state, fails at
            // once without calling reqAuthChangeValue.
            if (state == 201 || state == 202) {
                authWrapper.reqAuthChangeValue();
            } else if (state == 203) {
                String description = RpStringResolver.loadString(context, "UNABLE_DEVICE");
                // These immediate failures use REQUEST_LOCAL_CHANGE_VALUE as the request code, not
                // the requestCode argument used by the type checks and the verify callback.
                callbackResult.onFIDOResult(FIDORequestCode.REQUEST_LOCAL_CHANGE_VALUE, false, new FidoResult(FidoResult.LOCAL_VERIFY_UNABLE_DEVICE, description));
            } else {
                String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
                callbackResult.onFIDOResult(FIDORequestCode.REQUEST_LOCAL_CHANGE_VALUE, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER, description));
            }
        } catch (ClassNotFoundException e) {
            String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
            // A ClassNotFoundException during setup is reported as ERROR_INVALID_PARAMETER, also
            // under REQUEST_LOCAL_CHANGE_VALUE.
            callbackResult.onFIDOResult(FIDORequestCode.REQUEST_LOCAL_CHANGE_VALUE, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER, description));
        }
    }

    /***************************************
     *
     *   저장된 인증값을 초기화
     *
     */
    public static void resetAuth(Context context, LOCAL_AUTH_TYPE local_type, FIDOCallbackResult callbackResult, int requestCode) {
    	AuthWrapper authWrapper = null;
    	
        try {
            // The wrapper is built before the type check. Fingerprint returns early, PACODE sets
            // 103 and pattern sets 104, while any other type leaves the verification type unset
            // here and still reaches resetAuth.
            authWrapper = new AuthWrapper(context, null);

            if (local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType()) {
                String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
                callbackResult.onFIDOResult(requestCode, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER, description));
                return;
            } else if (local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType() ) {
            	authWrapper.setUserVerificationType(103);            	            
            }else if(local_type.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType() ) {
            	authWrapper.setUserVerificationType(104);
            }

        }catch (ClassNotFoundException e){
            e.printStackTrace();
            // When setup fails, the error is reported under the caller's requestCode and the
            // return skips the reset.
            String description = RpStringResolver.loadString(context, "INVALID_PARAMETER");
            callbackResult.onFIDOResult(requestCode, false, new FidoResult(FidoResult.ERROR_INVALID_PARAMETER, description));
            return;
        }
        
        // Success is reported as soon as resetAuth returns; no result from it is checked.
        authWrapper.resetAuth();

        String description = RpStringResolver.loadString(context, "SUCCESS");
        callbackResult.onFIDOResult(requestCode, true, new FidoResult(FidoResult.RESULT_SUCCESS, description));
    }




    /***************************************
     *
     * 저장된 인증값을 초기화시 취소버튼 이벤트 callback받을지 여부 설정
     *
     */

    public static void setAuthenticatorResetCallbackEnable(Context context, boolean value){

    	// Like the passcode setters below, this method passes one value through a new wrapper that
    	// has no callback.
    	AuthWrapper authWrapper = new AuthWrapper(context, null); 
    	authWrapper.setAuthenticatorResetEnable(value);    	
    }

   /***************************************
   *
   * 패스코드 입력화면에서 접근성 스피커 기능 허용여부설정
   *
   */

   public static void setKeypadAccessibilityOnSpeakerEnable(Context context, boolean value){
	   AuthWrapper authWrapper = new AuthWrapper(context, null); 
	   authWrapper.setKeypadAccessibilityOnSpeakerEnable(value);    	   
   }
   
   /***************************************
   *
   * 패스코드 생성화면에서 사용하지 못하는 패스코드
   *
   */

  public static void setPasscodeIgnoreList(Context context, Hashtable<String, String> ignorePatternList){
	  AuthWrapper authWrapper = new AuthWrapper(context, null); 
	  // The Hashtable is passed as it is; this method neither copies nor checks its entries.
	  authWrapper.setPasscodeIgnoreList(ignorePatternList);  	  
  }

   
  /***************************************
   *
   * 패스코드 max 길이만큼 입력을 완료하였을경우 바로 입력값을 검사할지 여부 설정
   *
   */  
  public static void setPasscodeMaxInputAutoVerifyEnable(Context context, boolean value){
	  AuthWrapper authWrapper = new AuthWrapper(context, null); 
	  authWrapper.setPasscodeAutoVerifyEnable(value);
	  
  }
  
  /***************************************
   *
   * 패스코드 정규표현식 정책 설정
   *
   */      
  public static void setPasscodePolicy(Context context, String value){
	  AuthWrapper authWrapper = new AuthWrapper(context, null); 
	  // The regular-expression string is passed unchanged and is not compiled or validated here.
	  authWrapper.setPasscodeRegularExpression(value);
	  
  }

  
  /***************************************
   *
   * 패스코드 정규표현식 리스트 설정
   *
   */        
  public static void setPasscodeRegularExpressionList(Context context, Hashtable<String, String> regularList){
	  AuthWrapper authWrapper = new AuthWrapper(context, null); 
	  // The Hashtable is passed directly to setPasscodeRegularExpressionList without checks.
	  authWrapper.setPasscodeRegularExpressionList(regularList);
  }

  
  /***************************************
   *
   * 패스코드 초기화 콜백 받기 여부
   *
   */      
  public static void setPasscodeResetCallbackEnable(Context context, boolean enable){
	  AuthWrapper authWrapper = new AuthWrapper(context, null); 
	  // The enable flag goes to the wrapper's setPasscoeResetEnable method.
	  authWrapper.setPasscoeResetEnable(enable);
	  
  }

 
  /***************************************
	*
	* SIGN에 들어가는 type 설정
	*
	*/      
	public static void setSignType(Context context, SIGN_TYPE signType){
		// Only the int from signType.getSignType() reaches the FidoLibrary singleton; context is
		// not used.
		FidoLibrary.getInstance().setSignType(signType.getSignType());
	}

}
