package com.pririra.launcher.jsg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import Analytics.Logger2;

import app.launcher.KeyDecoder;
import app.launcher.LogTagCipher;
import app.launcher.LogTextCipher;
import app.launcher.RemoteConfig;
import app.launcher.SessionHelper;
import app.launcher.StringUtils;
import app.launcher.WebViewHolder;

public class JSCallFun {

    /* ------------------------------------------------------------------------
       생성자 / 필드
       ------------------------------------------------------------------------ */

    private Context mContext;
    private Activity mActivity;

    public JSCallFun(Activity activity) {
        this.mActivity = activity;
    }

    public JSCallFun(Context context) {
        this.mContext = context;
    }

    /* ------------------------------------------------------------------------
       내부 유틸 (디코딩)
       ------------------------------------------------------------------------ */

    /**
     * 문자열 끝에서부터 두 글자씩 0x04, 0x2F 키로 XOR 하여 복원합니다.
     *
     * @param encodedValue 인코딩된 문자열
     */
    public static String decodeString(String encodedValue) {
        char[] buffer = new char[encodedValue.length()];

        for (int i = encodedValue.length() - 1; i >= 0; ) {
            buffer[i] = (char) (encodedValue.charAt(i) ^ 0x04);
            i--;

            if (i < 0)
                break;

            buffer[i] = (char) (encodedValue.charAt(i) ^ 0x2F);
            i--;
        }
        return new String(buffer);
    }

    /* ------------------------------------------------------------------------
       NFC 관련 (JS)
       ------------------------------------------------------------------------ */

    @JavascriptInterface
    public void checkNFC(final String url) {
        WebViewHolder.checkNfc(url);
    }

    @JavascriptInterface
    public void startNFC(final boolean p2p, final boolean setting, String title, String message, String url) {
        SessionHelper.startNfcSession(p2p, setting, title, message, url);
    }

    @JavascriptInterface
    public void finishNFC(String title, String message) {
        WebViewHolder.finishNfc(title, message);
    }

    @JavascriptInterface
    public void cancelNFC(String message) {
        WebViewHolder.cancelNfc(message);
    }

    /* ------------------------------------------------------------------------
       레이아웃 / 뷰 제어
       ------------------------------------------------------------------------ */

    @JavascriptInterface
    public void adjustViewSize(String scale) {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("") + scale
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            RemoteConfig config = new RemoteConfig(null, true);
            config.setScale(scale);

            KeyDecoder keyDecoder = new KeyDecoder();
            keyDecoder.setConfig(config);

            Message msg = Message.obtain(handler, 1006, keyDecoder);
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void adjustView(int mode, int index, String alignCenter) {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("") +
                        mode +
                        LogTagCipher.decode("") +
                        index +
                        LogTextCipher.decode("") +
                        alignCenter +
                        LogTagCipher.decode("")
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            RemoteConfig config = new RemoteConfig(null, true);
            config.setIndex(mode);
            config.setScaleFromInt(index);
            boolean align = Boolean.parseBoolean(alignCenter);
            config.setEnabled(align);

            KeyDecoder keyDecoder = new KeyDecoder();
            keyDecoder.setConfig(config);

            Message msg = Message.obtain(handler, 1007, keyDecoder);
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void showView(String message) {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("")
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            RemoteConfig config = new RemoteConfig(null, true);
            config.setUrl(message);

            KeyDecoder keyDecoder = new KeyDecoder();
            keyDecoder.setConfig(config);

            Message msg = Message.obtain(handler, 4, keyDecoder);
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void hideView() {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("")
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            final Message msg = Message.obtain(handler, 5, null);
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void setCaptureOn() {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("")
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            final Message msg = Message.obtain(handler, 1004, null);
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void setCaptureOff() {
        Logger2.log(
                LogTagCipher.decode(""),
                LogTextCipher.decode("")
        );

        Handler handler = WebViewHolder.getHandler();
        if (handler != null) {
            final Message msg = Message.obtain(handler, 1005, null);
            handler.sendMessage(msg);
        }
    }

    /* ------------------------------------------------------------------------
       애플리케이션 / 브라우저
       ------------------------------------------------------------------------ */

    @JavascriptInterface
    public void executeApplication(String pkg, String act, String params, String finishOrNot) {
        if (StringUtils.isBlank(pkg)) {
            return;
        }

        boolean result = WebViewHolder.launchApplication(pkg, act, params);
        WebViewHolder.reportResult(Boolean.toString(result));

        boolean finish = false;

        if (!StringUtils.isBlank(finishOrNot)) {
            finish = Boolean.parseBoolean(finishOrNot);
        }

        if (finish && result) {
            WebViewHolder.disable();
        }
    }

    @JavascriptInterface
    public void executeBrowser(String targetUrl, String isActionView) {
        if (StringUtils.isBlank(targetUrl)) {
            return;
        }

        boolean actionViewFlag = Boolean.parseBoolean(isActionView);
        WebViewHolder.openBrowser(targetUrl, actionViewFlag);
    }

    @JavascriptInterface
    public void disableView() {
        WebViewHolder.disable();
    }

    /* ------------------------------------------------------------------------
       웹뷰 상태
       ------------------------------------------------------------------------ */

    @JavascriptInterface
    public boolean isSupportCropWebVoice() {
        return true;
    }

    @JavascriptInterface
    public void isSupportWVWebViewCheckStatus() {
        WebViewHolder.checkWebViewStatus();
    }

    @JavascriptInterface
    public void isVisibleWVWebView() {
        WebViewHolder.isVisibleWebView();
    }
}
