package com.dream.magic.fido.uaf.util;

/**
 * 실행 중인 FIDO 처리를 강제로 취소했는지 표시
 */
public class ForcedFlag {

    private static boolean cancel = false;

    public static void endFrocedCancel() {
        cancel = false;
    }

    public static boolean getStateCancel() {
        return cancel;
    }
}
