package app.quavefen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.crypto.BigIntPair;
import app.timing.CryptoHelper2;

/**
 * 네트워크 상태를 분석하는 클래스
 */
public final class NetworkState {
    /**
     * wifi 상태
     */
    public boolean wifiConnected;

    /**
     * wifi 상세정보
     */
    public NetworkInfo wifiInfo;

    /**
     * mobile 정보(3g/4g)
     */
    public boolean mobileConnected;

    /**
     * mobile 상세 정보
     */
    public NetworkInfo mobileInfo;

    /**
     * wifi 가 활성화 되어있는지 여부
     */
    public boolean wifiEnabled;

    /**
     * mobile 이 활성화 되어있는지 여부
     */
    public boolean mobileEnabled;

    /**
     * wifi 상태 제어 객체
     */
    public WifiManager wifiManager;

    public ConnectivityManager connectivityManager;

    /**
     * {@link NetworkState} 기본 생성자
     * @param context 컨텍스트
     */
    public NetworkState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(BigIntPair.decodeString(""));
        wifiManager = (WifiManager) context.getSystemService(CryptoHelper2.decodeXorString(""));
        connectivityManager = (ConnectivityManager) context.getSystemService(BigIntPair.decodeString(""));
    }

    /** The name most callers use for decode. */
    public static String xorDecode(String encoded) {
        return decode(encoded);
    }

    /**
     * 인코딩된 문자열 복원 (끝에서부터 두 키로 번갈아 XOR)
     * @param encoded 인코딩된 문자열
     * @return 복원된 문자열
     */
    public static String decode(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (text.charAt(i) ^ 0x5c);
            int next = i - 1;
            if (next < 0) {
                break;
            }
            chars[next] = (char) (text.charAt(next) ^ 0x64);
            i = next - 1;
        }
        return new String(chars);
    }

    /**
     * 인터넷 연결 상태 확인
     * @return wifi 또는 mobile 이 연결되어 있으면 true
     */
    public boolean refreshConnectivity() {
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 기기에 해당 네트워크가 없으면 getNetworkInfo 는 null 을 반환한다
        if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) return true;
        if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) return false;
        else return false;
    }

}
