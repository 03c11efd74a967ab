package com.dream.magic.fido.rpsdk.client;

/**
 * A result code and description handed to FIDOCallbackResult. A code of 0 (RESULT_SUCCESS) means
 * success.
 */
public class FidoResult {

    //fido 성공에 대한 resultcode
    public static final int RESULT_SUCCESS = 0; // fido 성공 
    public static final int RESULT_USER_CANCEL = 999; // 사용자 취소
    public static final int RESULT_USER_SELECT_REREG = 980; // 사용자는 재등록 버튼 클릭
    public static final int RESULT_AUTH_READY_SUCCESS = 10; // 인증 진행 가능

    //로컬 ui에 대한 resultcode
    public static final int LOCAL_VERIFY_UNABLE_DEVICE = 3005;//단말기에서 로컬 인증을 사용할 수 없음
    public static final int LOCAL_VERIFY_REGISTED = 3006;//단말기에 등록되어 있음
    public static final int LOCAL_VERIFY_NOT_REGIST = 3007;//단말기에서 등록되어 있지 않음
    
    public static final int ERROR_INVALID_PARAMETER	= 1001; //입력값 에러발생
    public static final int ERROR_SET_CHANNEL_BINDING	= 1002; //Channel Binding 세팅 오류
    public static final int ERROR_SET_KCERTIFICATE	= 1003; //SDK Client 라이브러리에 Certificate 설정 오류
    public static final int ERROR_INVALID_CERT_PATH	= 1004; //패스 구성 오류
    public static final int ERROR_JSON_PARSER	= 1005; //서버와 json parsing 오류
    public static final int ERROR_NOT_MATCH_FIDO_CLIENT	= 1006; //디바이스에 등록된 FIDO Client 버전 정보가 서버에서 요청한 버전 정보와 불일치
    public static final int ERROR_CANNOT_USE_FIDO	= 1007; //디바이스에 FIDO 등록이 되어 있지 않음
    public static final int ERROR_ALREADY_REGI_USER	= 1008; //이미 등록된 유저임
    public static final int ERROR_NOT_EXIST_USER_DATA	= 1009; //등록된 정보 없음
    public static final int ERROR_UNACCEPTED_PERMISSION	= 1010; //허용되지 않은 권한
    public static final int ERROR_INVALID_USERNAME	= 1011; //유효하지 않은 Username
    public static final int ERROR_AUTH_REQUEST_NOT_EXIST	= 1100; //authReq가 존재하지 않습니다.


    // 로컬 인증 상태
    public static final int LOCAL_FAIL_CHANGE = 3010;//단말기에서 로컬 변경 실패
    public static final int LOCAL_FAIL_RESET = 3011;// 단말기에 초기화 실패
    public static final int LOCAL_FAIL_VERIFY = 3012;//단말기에서 검증 실패
    /**
     * 3012 to 3015 are produced in changeAuth from the "AuthResult_*" messages of onResultVerify.
     */
    public static final int LOCAL_FAIL_VERIFY_Locking = 3013;//단말기에서 잠김
    public static final int ERROR_MAX_LOCK_COUNT_OVER = 3014;//단말기에서 잠김 회수 초과
    public static final int IGNORE_LOCK_OPTION_SET  = 3015;//잠김 회수 초과 -> 사용안함 체크
    public static final int ERROR_NOT_REGISTER_SIGNCERT	= 3001; //SignCert가 등록되어 있지 않음
    public static final int ERROR_NOT_SUPPORT_FUNCTION	= 3002; //NotSupported Exception
    
    

    public static final int BIO_STATE_CHANGED = 7014;//생체 상태 변경됨

    // Fido Authenticator 내부 에러 코드
    public static final int ERROR_NO_SUITABLE_AUTHENTICATOR	= 2002; // AAID에 맞는 Authenticator를 찾지 못함
    public static final int ERROR_UNTRUSTED_FACET_ID	= 2001; //신뢰되지 않은 Facet ID
    public static final int ERROR_UNSUPPORTED_VERSION	= 2003; //지원하지 않는 버전
    public static final int ERROR_REMOVE_KEYSTORE_IN_SW	= 2004; //SW Fido는 Keystore를 제거해야 함.
    

    // Other Exception
    public static final int ERROR_NETWORK_STATE	= 4001; //네트워크 비정상
    public static final int ERROR_FORBIDDEN_FIDO	= 9000; //FIDO Not Allowed

    //서버로부터 받은 HTTP 에러 code
    public static final int FIDOSERVER_BAD_REQUEST=1400; //요청 오류
    public static final int FIDOSERVER_Unauthorized=1401; //인증 안됨
    public static final int FIDOSERVER_Forbidden=1403; //금지됨
    public static final int FIDOSERVER_Internal_Server_Error=1500; //내부 서버 에러
    public static final int FIDOSERVER_Not_Found = 1404; //찾을 수 없음
    public static final int FIDOSERVER_Request_Timeout=1408; //요청 타임 아웃

    // FIDO 에러 Code    
    public static final int FIDOSERVER_ACCEPTED=1202; //수락된 요청
    public static final int FIDOSERVER_Unknown_AAID=1480; //알수없는 AAID
    public static final int FIDOSERVER_Unknown_KeyID=1481; //알수없는 key ID
    public static final int FIDOSERVER_Channel_Binding_Refused=1490; //Channel Binding 거부
    public static final int FIDOSERVER_Request_Invalid=1491; //요청유효하지 않음 (입력값 에러)
    public static final int FIDOSERVER_Unacceptable_Authenticator=1492; //허가되지 않은 Authenticator
    public static final int FIDOSERVER_Revoked_Authenticator=1493; //폐기된 Authenticator
    public static final int FIDOSERVER_Unacceptable_Key=1494; //사용불가능한 key
    public static final int FIDOSERVER_Unacceptable_Algorithm=1495; //허가되지 않은 알고리즘
    public static final int FIDOSERVER_Unacceptable_Attestation=1496; //허가되지 않은 attesation 타입
    public static final int FIDOSERVER_Unacceptable_Client_Capabilities=1497; //허가되지 않은 client 타입
    public static final int FIDOSERVER_Unacceptable_Content=1498; //허가되지 않은 content


    //지문 영구 잠김
    public static final int ERROR_FINGER_LOCKOUT_PERMANENT=5109;

    // 지문 내부 에러
    public static final int PW_NOT_MATCH_BIO_FINGER=5000; //유저가 등록한 지문이 아님
    public static final int PW_NOT_MATCH_CERT=5001;
    public static final int PW_NOT_MATCH_REG_BIO_FINGER=5002;

    public static final int ERROR_ATT_KEY	= 5003; //Attestation Key 생성 안됨

    // @ Unknown Error = 9999
    public static final int ERROR_UNKNOWN	= 9999; //정의되어 있지 않은 에러

    // 강제 취소
    public static final String FORCED_CANCEL = "실행 중인 프로세스 취소";

    public static final int RESULT_FORCED_CANCEL = 998; //강제 취소
    
    /**
     * The only constructor overwrites both defaults.
     */
    private int errorCode = 0;
    private String description = null;

    /**
     * Any int is accepted, and the description is stored as given. changeAuth passes the raw
     * AuthWrapper message as the description for ERROR_UNKNOWN.
     */
    public FidoResult(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    /***************************************
     * 
     * Fido의 Error Description 을 구해 오기
     * 
     */
    public String getDescription() {
        return description;
    }

    /***************************************
     * 
     * Fido의 Result Code 을 구해 오기
     * 
     */
    public int getErrorCode(){
    	return errorCode;
    }
}
