package com.dream.magic.fido.rpsdk.callback;

import com.dream.magic.fido.rpsdk.client.FidoResult;

/**
 * RP SDK 처리 결과 콜백. requestCode 는 처리 구분(177 등록, 178 인증 ...), success 는 성공 여부이다.
 */
public interface FIDOCallbackResult {
	void onFIDOResult(int requestCode, boolean success, FidoResult result);
}
