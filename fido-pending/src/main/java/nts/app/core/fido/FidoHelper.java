package nts.app.core.fido;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.Deregistration;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.LOCAL_AUTH_TYPE;
import com.dream.magic.fido.rpsdk.client.MagicFIDOUtil;
import com.dream.magic.fido.rpsdk.client.Registration;
import com.dream.magic.fido.rpsdk.https.RegCheckCallback;
import com.dream.magic.fido.rpsdk.util.MAGIC_FIDO_TYPE;

import org.json.JSONObject;

import java.util.Hashtable;

import kr.go.galredor.android.MainActivity;
import kr.go.galredor.android.R;

/**
 * MainActivity 의 FIDO_* 동작을 RP SDK (Registration, Authentication, Deregistration, MagicFIDOUtil) 로
 * 처리하고, 결과 {action, errorCode, message, result[, token]} 를 MainActivity 의 핸들러로 보낸다.
 * 서버 주소는 설정 fido_server_url 이다.
 */
public class FidoHelper {

    public static final int MSG_REGIST = 1;
    private static final int MSG_AUTH = 2;
    private static final int MSG_DEREGIST = 3;
    private static final int MSG_DEVICE_COUNT = 6;
    /** MainActivity 가 QR 인증 결과(토큰)를 서버로 보내는 메시지 */
    private static final int MSG_AUTH_QR = 11;

    /** FIDO 서버 주소 (request, response, userDeviceCheck.jspx 가 그 아래에 있다) */
    public static String serverUrl = null;

    private final MainActivity activity;

    public FidoHelper(MainActivity activity) {
        this.activity = activity;
        if (serverUrl == null) {
            serverUrl = activity.getString(R.string.fido_server_url);
        }
    }

    public Handler getHandler() {
        return activity.getActivityHandler();
    }

    public boolean isFingerprintAvailable() {
        return new MagicFIDOUtil(activity).isAvailableFIDO(LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE);
    }

    public boolean isFaceAvailable() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    /** 이 기기에 등록된 키가 있는지 */
    public boolean isRegistered() {
        return ASMDBHelper.getInstance(activity).getKeyHandlesCount() > 0;
    }

    private void post(int what, JSONObject json, boolean success, FidoResult result, String token) {
        try {
            json.put("errorCode", result.getErrorCode());
            json.put("message", result.getDescription());
            json.put("result", success);
            if (token != null) {
                json.put("token", token);
            }
        } catch (Exception e) {
            return;
        }
        Message message = getHandler().obtainMessage(what, json);
        getHandler().sendMessage(message);
    }

    public void register(String userId, String authCode, final JSONObject json) {
        Hashtable<Object, Object> context = new Hashtable<Object, Object>();
        context.put("userName", userId);
        context.put("authCode", authCode);
        final Registration[] holder = new Registration[1];
        holder[0] = new Registration(activity, MAGIC_FIDO_TYPE.FIDO, new FIDOCallbackResult() {
            @Override
            public void onFIDOResult(int requestCode, boolean success, FidoResult result) {
                post(MSG_REGIST, json, success, result, holder[0].getToken());
            }
        }, serverUrl + "request", serverUrl + "response");
        holder[0].startRegistration(context);
    }

    private void authenticate(final JSONObject json, final int what) {
        Hashtable<Object, Object> context = new Hashtable<Object, Object>();
        context.put("authCode", json.optString("authCode"));
        final Authentication[] holder = new Authentication[1];
        holder[0] = new Authentication(activity, MAGIC_FIDO_TYPE.FIDO, new FIDOCallbackResult() {
            @Override
            public void onFIDOResult(int requestCode, boolean success, FidoResult result) {
                post(what, json, success, result, holder[0].getToken());
            }
        }, serverUrl + "request", serverUrl + "response");
        holder[0].startAuthentication(context);
    }

    public void authenticate(JSONObject json) {
        authenticate(json, MSG_AUTH);
    }

    public void authenticateQr(JSONObject json) {
        authenticate(json, MSG_AUTH_QR);
    }

    public void deregister(String userId, final JSONObject json) {
        Hashtable<Object, Object> context = new Hashtable<Object, Object>();
        context.put("userName", userId);
        new Deregistration(activity, MAGIC_FIDO_TYPE.FIDO, new FIDOCallbackResult() {
            @Override
            public void onFIDOResult(int requestCode, boolean success, FidoResult result) {
                post(MSG_DEREGIST, json, success, result, null);
            }
        }, serverUrl + "request").startDeregistration(context);
    }

    /** 서버에 등록된 이 사용자의 기기 수 (result 에 CNT) */
    public void getDeviceCount(String userId) {
        new MagicFIDOUtil(activity).getDeviceCountWithServerURL(serverUrl, activity.getPackageName(), userId, new RegCheckCallback() {
            @Override
            public void onResult(FidoResult result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "FIDO_GET_DEVICE_COUNT");
                    json.put("errorCode", result.getErrorCode());
                    json.put("message", "");
                    json.put("result", result.getDescription());
                } catch (Exception e) {
                    return;
                }
                getHandler().sendMessage(getHandler().obtainMessage(MSG_DEVICE_COUNT, json));
            }
        });
    }
}
