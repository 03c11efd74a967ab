/*
 * Turns a UAF server status code into an English or Korean description. It finds the code's
 * position in one table and reads the text at the same position from a matching table. Codes not
 * in the table give null.
 */
package com.dream.magic.fido.uaf.application;

/**
 * UAF 서버 상태 코드의 설명 (영문/한글). 정의되지 않은 코드는 null.
 */
public class StatusCode {

    /**
     * The three arrays are parallel, so EN and KO must keep the same order and length as CODES.
     * Otherwise a lookup returns another code's text or runs past the array end.
     */
    private static final int[] CODES = {1200, 1202, 1400, 1401, 1403, 1404, 1408, 1480, 1481, 1490, 1491, 1492,
            1493, 1494, 1495, 1496, 1497, 1498, 1500};
    private static final String[] EN = {"OK", "Accepted", "Bad Request", "Unauthorized", "Forbidden", "Not Found",
            "Request Timeout", "Unknown AAID", "Unknown KeyID", "Channel Binding Refused", "Request Invalid",
            "Unacceptable Authenticator", "Revoked Authenticator", "Unacceptable Key", "Unacceptable Algorithm",
            "Unacceptable Attestation", "Unacceptable Client Capabilities", "Unacceptable Content",
            "Internal Server Error"};
    private static final String[] KO = {"성공", "요청이 접수됨", "잘못된 요청", "인증되지 않음", "허용되지 않음", "찾을 수 없음",
            "요청 시간 초과", "알 수 없는 AAID", "알 수 없는 KeyID", "채널 바인딩 거부", "유효하지 않은 요청",
            "허용되지 않는 인증장치", "폐기된 인증장치", "허용되지 않는 키", "허용되지 않는 알고리즘",
            "허용되지 않는 증명", "허용되지 않는 클라이언트", "허용되지 않는 내용", "서버 내부 오류"};

    /**
     * Linear search over the 19 codes. For example, 1404 returns 5, so getStatusMessage gives "Not
     * Found" and getStatusMessage_KO gives the entry at index 5 of KO.
     */
    private static int indexOf(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return i;
            }
        }
        return -1;
    }

    public static String getStatusMessage(int code) {
        int i = indexOf(code);
        return i < 0 ? null : EN[i];
    }

    public static String getStatusMessage_KO(int code) {
        int i = indexOf(code);
        return i < 0 ? null : KO[i];
    }
}
