package com.dream.magic.fido.rpsdk.https;

import com.dream.magic.fido.rpsdk.client.FidoResult;

/**
 * 서버에 등록된 기기 수 확인(checkRegDevice) 결과 콜백
 */
public interface RegCheckCallback {
	void onResult(FidoResult result);
}
