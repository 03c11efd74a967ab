package com.dream.magic.lib_authwrapper;

/**
 * 인증 결과를 받기 위한 콜백 인터페이스
 * 
 *
 */
public interface Auth_callback {
  
/**
 * 인증등록 결과를 받기 위한 콜백 함수
 * @param result 인증등록 성공여부
 * @param msg 등록 메시지
 */
  void onResultRegister(boolean result, String msg);

  /**
   * 인증 결과를 받기 위한 콜백 함수
   * @param result 인증 성공여부
   * @param msg 인증 메시지
   */
  void onResultVerify(boolean result, String msg);
}
