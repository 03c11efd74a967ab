package com.dream.magic.fido.client;

import android.content.Context;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;

/**
 * UAF 클라이언트가 쓰는 ASM 발견 상태 (연결은 ASMSessionRegistry 가 가진다)
 */
public class AsmManager {

	public static void discover(Context context, ASMProcessor.ASMProcessorResultCallback callback, int discoverKey) {
		ASMRequestCounter.sendDiscovery(context, callback, discoverKey);
	}

	/** 인증장치 목록을 받은 연결이 하나라도 있는지 */
	public static boolean hasDiscoveryData() {
		return ASMSessionRegistry.getAllAuthenticators().length > 0;
	}

	/** 보낸 GetInfo 요청의 응답을 모두 받았는지 */
	public static boolean isAsmReady() {
		return ASMSessionRegistry.availableASMCount > 0
				&& ASMSessionRegistry.currentAsmCount >= ASMSessionRegistry.availableASMCount;
	}

	public static void reset() {
		ASMSessionRegistry.clear();
		ASMRequestCounter.resetCounters();
		ASMResponseHandler.resetState();
	}
}
