package com.pririra.launcher.jsg;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.launcher.NfcAction;
import app.launcher.OverlayWindow;
import app.launcher.PayloadBuilder;

public class JSCallFun_NFC {

    private final Context mContext;

    public JSCallFun_NFC(Context context) {
        mContext = context;
    }

    public static String decodeString(String encoded) {
        char[] buffer = new char[encoded.length()];

        for (int i = encoded.length() - 1; i >= 0; ) {
            buffer[i] = (char) (encoded.charAt(i) ^ 0x27);
            i--;

            if (i < 0) break;

            buffer[i] = (char) (encoded.charAt(i) ^ 0x52);
            i--;
        }

        return new String(buffer);
    }

    @JavascriptInterface
    public void checkNFC(String message) {
        Intent intent = new Intent(PayloadBuilder.decodeString(""));
        intent.putExtra(OverlayWindow.xorDecode(""), NfcAction.CHECK.ordinal());
        intent.putExtra(PayloadBuilder.decodeString(""), message);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void requestNFCTag(String title, String desc) {
        Intent intent = new Intent(OverlayWindow.xorDecode(""));

        intent.putExtra(PayloadBuilder.decodeString(""), NfcAction.REQUEST_TAG.ordinal());
        intent.putExtra(OverlayWindow.xorDecode(""), title);
        intent.putExtra(PayloadBuilder.decodeString(""), desc);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void requestNFCSetting(String message) {
        Intent intent = new Intent(OverlayWindow.xorDecode(""));

        intent.putExtra(PayloadBuilder.decodeString(""), NfcAction.REQUEST_SETTING.ordinal());
        intent.putExtra(OverlayWindow.xorDecode(""), message);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void notifySuccess(String message) {
        Intent intent = new Intent(PayloadBuilder.decodeString(""));
        intent.putExtra(OverlayWindow.xorDecode(""), NfcAction.SUCCESS.ordinal());
        intent.putExtra(PayloadBuilder.decodeString(""), message);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void notifyFailure(String title, String message) {
        Intent intent = new Intent(OverlayWindow.xorDecode(""));

        intent.putExtra(PayloadBuilder.decodeString(""), NfcAction.FAILURE.ordinal());
        intent.putExtra(OverlayWindow.xorDecode(""), title);
        intent.putExtra(PayloadBuilder.decodeString(""), message);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void encrypt(String data, String publicKey) {
        Intent intent = new Intent(OverlayWindow.xorDecode(""));

        intent.putExtra(PayloadBuilder.decodeString(""), NfcAction.ENCRYPT.ordinal());
        intent.putExtra(OverlayWindow.xorDecode(""), data);
        intent.putExtra(PayloadBuilder.decodeString(""), publicKey);

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(mContext);
        localBroadcaster.sendBroadcast(intent);
    }
}
