/*
 * Installs the local authenticators that the policy table allows, then hands the incoming request
 * message to a RequestDispatcher posted on the main looper. The rest of the class serves that
 * dispatch: it opens the verification or certificate-selection screens, shows user-name and
 * transaction-confirmation dialogs, and builds status-0 or status-1 JSON responses. It returns
 * those responses through the callback registered with setASMProcessorCallback. Screen results
 * come back through ResultActivity to finishCallback, and dispatchUvResult turns them into
 * messages on the `handler` field. Callers must therefore register the result callback and assign
 * `handler` before results arrive.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.ResultActivity;
import com.dream.magic.fido.authenticator.common.asm.authinfo.AuthenticatorInstaller;
import com.dream.magic.fido.authenticator.common.asm.authinfo.AuthenticatorInstaller2;
import com.dream.magic.fido.authenticator.common.asm.authinfo.DreamFingerAuthInfo;
import com.dream.magic.fido.authenticator.common.asm.authinfo.PatternAuthInstaller;
import com.dream.magic.fido.authenticator.common.asm.command.ASMRequest;
import com.dream.magic.fido.authenticator.common.asm.command.ASMResponse;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.command.UserNameKeyHandle;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.finger.local.UserLocalVerificationActivity;
import com.dream.magic.fido.authenticator.finger.local.UserLocal_Normal_Activity;
import com.dream.magic.fido.authenticator.localActivity.SelectCertActivity;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.lib_authwrapper.ShowAuthViewCallback;
import com.soltato.etc.TimeUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class ASMProcessor {
    /**
     * The callback receives the id stored by setASMProcessorCallback, the result code, and an
     * Intent that carries the response JSON under the "message" extra.
     */
    public interface ASMProcessorResultCallback {
        void onASMProcessorResult(int aCallbackId, int aResultCode, Intent aData);
    }

    /**
     * startAuthActivity stores the command TLV bytes under this key, inside the Bundle it attaches
     * as "reqBundle".
     */
    public static final String BUN_CMD_TLV = "cmdTLV";

    public static final int ACCESS_REJECTION_STATE = 0xa3;
    public static final int ACCESS_ACCEPTED_STATE = 0xa4;
    /**
     * This field is static, so all instances share it, and both response builders set it back to
     * the accepted value before replying.
     */
    public static int ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;

    // Log tag
    final static private String logTag = ASMProcessor.class.getSimpleName();

    private Context context = null;

    // 內部回传结果
    private ASMProcessorResultCallback resultCallback = null;
    private int callbackId = 0;
    /**
     * The constructor sets this to the instance itself, and the static getSelf accessor hands it
     * out.
     */
    private ASMProcessor self = null;

    // SQLite
    public ASMDBHelper asmDbHelper;
    public AuthDBHelper authDbHelper;

    // 显示模块
    private static ShowAuthViewCallback authViewCallback;

    /**
     * This table is static and shared, and startASMProcessor reads it. When it is null, every
     * known authenticator is installed; otherwise only the first enabled key in the order 2, 4,
     * 128, 8 is installed.
     */
    public static Hashtable<Integer, Boolean> mAuthPolicy;

    public ASMProcessor(Context aContext) {
        this.context = aContext;
        this.self = this;
    }

    /**
     * setASMProcessorCallback must run first, because resultCallback starts out null. The stored
     * callbackId travels with every result.
     */
    public void sendResultCallback(int arg0, Intent arg1){
		resultCallback.onASMProcessorResult(callbackId, arg0, arg1);
   }

    // ASMResultCallback
    public void setASMProcessorCallback(int aCallbackId, ASMProcessorResultCallback aResultCallback) {
        callbackId = aCallbackId;
        resultCallback = aResultCallback;
    }

    /**
     * Opens both database helpers before the install checks, since each check queries authDbHelper
     * for an authenticator that is already registered.
     */
    public void startASMProcessor(Intent aIntent) {

        // SQLite Open
        asmDbHelper = ASMDBHelper.getInstance(context);
        authDbHelper = AuthDBHelper.getInstance(context);

        // 安装身份验证器
        if (mAuthPolicy != null) {
            TimeUtil.timeStart("Install Authenticator");

            // The keys are tried in an else-if chain, so at most one authenticator is installed
            // under a policy. Each key that is reached must be present, because a missing entry
            // unboxes null. Example: with {2:false, 4:true, 128:true}, only the passcode installer
            // runs.
            if (mAuthPolicy.get(2)) {
                FidoLog.debug(logTag, "Install FingerPrint : 정책에 의한 인증장치 설치");
                // An installer runs only when the lookup by this AAID finds nothing, so calling
                // this again does not register a second copy.
                if (authDbHelper.getAuthenticator("0020#A101".getBytes()) == null)
                    DreamFingerAuthInfo.installAuthenticator(context);
            } else if (mAuthPolicy.get(4)) {
                FidoLog.debug(logTag, "Install Passcode : 정책에 의한 인증장치 설치");
                if (authDbHelper.getAuthenticator("0020#A201".getBytes()) == null)
                    AuthenticatorInstaller.register(context);
            } else if (mAuthPolicy.get(128)) {
                FidoLog.debug(logTag, "Install Pattern : 정책에 의한 인증장치 설치");
                if (authDbHelper.getAuthenticator("0020#A701".getBytes()) == null)
                    PatternAuthInstaller.install(context);
            } else if (mAuthPolicy.get(8)) {
                FidoLog.debug(logTag, "Install Voice : 정책에 의한 인증장치 설치");
                if (authDbHelper.getAuthenticator("0020#A301".getBytes()) == null)
                    AuthenticatorInstaller2.install(context);
            }
        } else {
            // With no policy, each of the four authenticators is checked on its own and installed
            // if it is absent.
            FidoLog.debug(logTag, "Install Local Verify : 기본 정책");
            TimeUtil.timeStart("Install Authenticator");

            if (authDbHelper.getAuthenticator("0020#A101".getBytes()) == null)
                DreamFingerAuthInfo.installAuthenticator(context);
            if (authDbHelper.getAuthenticator("0020#A201".getBytes()) == null)
                AuthenticatorInstaller.register(context);
            if (authDbHelper.getAuthenticator("0020#A701".getBytes()) == null)
                PatternAuthInstaller.install(context);
            if (authDbHelper.getAuthenticator("0020#A301".getBytes()) == null)
                AuthenticatorInstaller2.install(context);
        }

        TimeUtil.timeEnd("Install Authenticator");

        // Both extras may be absent, in which case null is passed on. RequestDispatcher runs later
        // on the main thread, after this method has returned.
        String msg = aIntent.getStringExtra("message");
        FidoLog.debug(logTag, "ASM GetRegistrations 요청 메시지 00 : " + aIntent.getStringExtra("message"));

        String ReqKMsg = aIntent.getStringExtra(KFIDOType.ReqKMessage);

        // 메인 스레드에서 요청 처리
        new Handler(Looper.getMainLooper()).post(new RequestDispatcher(this, msg, ReqKMsg));
    }

    /**
     * Returns null when the JSON cannot be parsed or parses to null; otherwise it returns the
     * request type that the request carries.
     */
    private static String parseRequestType(String aMessage) {
        String type = null;
        ASMRequest request;
        try {
            request = ASMRequest.fromJSON(aMessage);
        } catch (Exception e) {
            e.printStackTrace();
            return type;
        }
        if (request == null) {
            return type;
        }
        type = request.getRequestType();
        return type;
    }

    /**
     * Replies with status code 1 and RESULT_OK, so the failure is reported inside the JSON message
     * and not through the result code.
     */
    public static void returnErrorResponse(ASMProcessor activity) {
        ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;

        ASMResponse aSMResponse = new ASMResponse();
        aSMResponse.setStatusCode((short) 1);
        String message = aSMResponse.toJSON();
        Intent intent = new Intent();
        intent.putExtra("message", message);
        activity.sendResultCallback(Activity.RESULT_OK, intent);
    }

    /**
     * Same reply path as returnErrorResponse, but with status code 0.
     */
    public void returnNormalResponse() {
        ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;
        ASMResponse aSMResponse = new ASMResponse();
        aSMResponse.setStatusCode((short) 0);
        String message = aSMResponse.toJSON();
        Intent intent = new Intent();
        intent.putExtra("message", message);
        sendResultCallback(Activity.RESULT_OK, intent);
    }

    /**
     * Stored statically and read by every later startAuthActivity call, on any instance.
     */
    public static void setShowAuthViewCallback(ShowAuthViewCallback aCallback) {
        authViewCallback = aCallback;
    }

    // val: KFIDO 인증 화면 사용 여부
    public final void startAuthActivity(int aOPType, byte[] aCmdTlv, boolean val) {
        Intent intent = null;
        Bundle bundle = null;

        // The finish callback is registered under aOPType before the screen starts, so that the
        // screen's result can reach dispatchUvResult.
        ShowAuthViewCallback callback = authViewCallback;

        if (val) {
            UserLocalVerificationActivity.setShowAuthViewCallback(callback);
            ResultActivity.setFinishCallback(aOPType,  finishCallback);
            intent = new Intent(context, UserLocalVerificationActivity.class);
        } else {
            UserLocal_Normal_Activity.setShowAuthViewCallback(callback);
            ResultActivity.setFinishCallback(aOPType,  finishCallback);
            intent = new Intent(context, UserLocal_Normal_Activity.class);
        }

        bundle = new Bundle();
        bundle.putByteArray(BUN_CMD_TLV, aCmdTlv);
        intent.putExtra("opType", aOPType);
        intent.putExtra("reqBundle", bundle);

        // The verification screen also receives the same flag that picked its class, through the
        // "kFidoType" extra.
        if(val){
            intent.putExtra("kFidoType", true);
        } else {
            intent.putExtra("kFidoType", false);
        }

        // The alias is sent only after setFingerAlias has given it a non-null value; otherwise the
        // extra is left out.
        if(fingerAlias != null) {
            intent.putExtra("fingerAlias", fingerAlias);
        }

        // context must be an Activity, because the cast below turns off the transition animation.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    private int selectedIndex;
    private ImageView pngImageView;
    /**
     * The processor argument is ignored; only the message is parsed.
     */
    public static String getRequestType(ASMProcessor activity, String message) {
        return ASMProcessor.parseRequestType(message);
    }

    public static int getSelectedIndex(ASMProcessor processor) {
        return processor.selectedIndex;
    }

    public static int setSelectedIndex(ASMProcessor processor, int index) {
        processor.selectedIndex = index;
        return index;
    }

    public static ASMProcessor getSelf(ASMProcessor processor) {
        return processor.self;
    }

    public static Context getContext(ASMProcessor processor) {
        return processor.context;
    }

    public static String getLogTag(){
        return logTag;
    }

    private String fingerAlias = null;

    public final void setFingerAlias(String fingerAlias) {
        this.fingerAlias = fingerAlias;
    }

    public final void showUserNameDialog(UserNameKeyHandle[] userNameKeyHandleArr) {
        String[] items = new String[userNameKeyHandleArr.length];
        for (int a = 0; a < userNameKeyHandleArr.length; a++) {
            items[a] = new String(userNameKeyHandleArr[a].getUserName());
        }
        // Reset to match the initially checked item 0, so pressing "Yes" without touching the list
        // selects the first user name.
        selectedIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select User Name");
        builder.setCancelable(false);
        // ProcessorSelectionListener gets this instance, which presumably lets it update
        // selectedIndex through setSelectedIndex.
        builder.setSingleChoiceItems(items, 0, new ProcessorSelectionListener(this));
        builder.setPositiveButton("Yes", new UserConfirmClickListener(this));
        builder.setNegativeButton("No", new UserCancelClickListener(this));
        AlertDialog dg = builder.create();
        dg.show();
    }

    /**
     * arg must hold encoded image bytes. The dialog cannot be cancelled, so only confirm or cancel
     * closes it.
     */
    public final void showDisplayImageDialog(byte[] arg) {
        AlertDialog.Builder builder = createAlertDialogBuilder();
        builder.setTitle(AuthenticatorHelper.getStringRes(context, "transaction_signature_text"));
        View layout = LayoutInflater.from(context).inflate(
                AuthenticatorHelper.getLayoutRes(context, "auth_dialog_asm_display_tc"), null);
        pngImageView = (ImageView) layout.findViewById(AuthenticatorHelper.getIdRes(context, "pngView"));
        pngImageView.setImageDrawable(toBitmapDrawable(context.getResources(), arg));
        builder.setView(layout);
        builder.setPositiveButton("확인", new ConfirmClickListener2(this));
        builder.setNegativeButton("취소", new CancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        applyDividerColor(dialog);
    }

    /**
     * Registers finishCallback under op type 2, then opens SelectCertActivity with the certificate
     * list under "SingCertList".
     */
    public final void startCertSelection(ArrayList<String> arr, int arg) {
        Intent intent = new Intent(context, SelectCertActivity.class);
        intent.putExtra("SingCertList", arr);
        ResultActivity.setFinishCallback(2, finishCallback);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static BitmapDrawable toBitmapDrawable(Resources res,
                                                  byte[] bitmapdata) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution. If BitmapFactory cannot decode the bytes,
        // it returns null, and the drawable then wraps no bitmap.
        options.inSampleSize = 1;
        Bitmap image = BitmapFactory.decodeByteArray(bitmapdata, 0,
                bitmapdata.length, options);
        BitmapDrawable dr = new BitmapDrawable(res, image);

        return dr;
    }

    /**
     * Shows the transaction text as a plain message. "확인" goes to ConfirmClickListener and "취소"
     * goes to RejectClickListener.
     */
    public final void showSignatureDialog(String value) {
        AlertDialog.Builder builder = createAlertDialogBuilder();
        builder.setTitle(AuthenticatorHelper.getStringRes(context, "transaction_signature_text"));
        builder.setMessage(value);
        builder.setPositiveButton("확인", new ConfirmClickListener(this));
        builder.setNegativeButton("취소", new RejectClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        applyDividerColor(dialog);
    }

    private AlertDialog.Builder createAlertDialogBuilder() {
        // A positive id is treated as a found style. Without one, the dialog uses the context's
        // own theme. Either way the builder is non-cancelable.
        final int styleId = AuthenticatorHelper.getStyleRes(context, "Transaction_AlertDialog");
        AlertDialog.Builder builder;
        // 스타일 리소스가 있으면 적용
        builder = styleId > 0 ?
                new AlertDialog.Builder(new ContextThemeWrapper(context, styleId)) :
                new AlertDialog.Builder(context);
        builder.setCancelable(false);
        return builder;
    }

    private void applyDividerColor(AlertDialog dialog) {
        // The fido_-prefixed color wins. A zero id means it was not found, and the code falls back
        // to the unprefixed name.
        int dividerColorResId = AuthenticatorHelper.getColorRes(context, "fido_color_alertDialog_divider");
        // fido_ 리소스가 없으면 기본 리소스 사용
        if(dividerColorResId == 0){
            dividerColorResId = AuthenticatorHelper.getColorRes(context, "color_alertDialog_divider");
        }
        if (dividerColorResId > 0) {
            // Looks up the platform's "titleDivider" view by name. When the dialog has no such
            // view, the color is left unchanged.
            int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View divider = dialog.findViewById(dividerId);
            if(divider != null){
                divider.setBackgroundColor(context.getResources().getColor(dividerColorResId));
            }
        }
    }

    /**
     * Created with this instance and handed to ResultActivity by startAuthActivity and
     * startCertSelection.
     */
    private ResultActivity.ResultCallback finishCallback = new ActivityResultForwarder(this);

    /**
     * Routes result 0 to RegisterHandler and 1 to AuthenticationHandler, both with what=4, and
     * routes 2 to GetInfoHandler with what=7. Other codes are dropped. `handler` must already hold
     * the matching subclass, or the cast throws ClassCastException.
     */
    public final void dispatchUvResult(int arg0, Intent aData) {
        // The "bundle_uvresult" bundle becomes the message data; it is null if the Intent lacks
        // it.
        Bundle bun = aData.getBundleExtra("bundle_uvresult");
        Message msg;
        switch (arg0) {

            case 0:// 등록성공
                RegisterHandler reghandler = (RegisterHandler) handler;
                msg = reghandler.obtainMessage();
                msg.what = 4;
                msg.setData(bun);
                reghandler.sendMessage(msg);

                break;

            case 1: // 인증 성공

                AuthenticationHandler athhandler = (AuthenticationHandler) handler;
                msg = athhandler.obtainMessage();
                msg.what = 4;
                msg.setData(bun);
                athhandler.sendMessage(msg);

                break;

            case 2:// 정보요청 성공


                GetInfoHandler getinfohandler = (GetInfoHandler) handler;
                msg = getinfohandler.obtainMessage();
                msg.what = 7;
                msg.setData(bun);
                getinfohandler.sendMessage(msg);

                break;
            default:
                break;
        }
    }

	/**
	 * Assigned from outside this class and read only by dispatchUvResult.
	 */
	public Handler handler;
}
