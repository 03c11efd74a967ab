/*
 * Shows and hides a single progress dialog by posting messages to a Handler, which creates or
 * dismisses the dialog on its own thread. show lazily creates the shared instance, stores the
 * latest Context and posts a show message. dismiss2 posts a dismiss message and does nothing
 * before the first show. The state flag keeps repeated show messages from producing more than one
 * dialog.
 */
package com.dream.magic.fido.rpsdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public final class ProgressDialogManager {

    private ProgressDialog progressDialog = null;
    private Context context = null;
    private static ProgressDialogManager instance;

    private final int showMessage = 0;
    private final int dismissMessage = 1;

    // 상태 변수
    // 0 : 다이얼로그 표시 중
    // 1 : 다이얼로그 없음
    private int state = 1;

    /**
     * 주의 : 다이얼로그는 메인 스레드에서 생성/삭제해야 함
     */
    private Handler handler = new Handler() {
        @Override
        public final void dispatchMessage(Message message) {

            try {
                switch (message.what) {
                    case showMessage:
                        // A second show while a dialog is up is ignored, so two show calls still
                        // leave one dialog.
                        if (state == 1) {
                            state = 0;

                            if (context.getResources().getConfiguration().locale.getLanguage().equals("")) {
                                progressDialog = ProgressDialog.show(context, "", "잠시만 기다려 주세요.");
                            } else {
                                progressDialog = ProgressDialog.show(context, "", "Please Wait...");
                            }
                        }
                        break;
                    case dismissMessage:
                        if (progressDialog != null) {
                            state = 1;

                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    public static void show(Context context, boolean isShow) {
        try {
            if (isShow) {
                if (instance == null) {
                    // The Handler field is built here, so it binds to the Looper of the thread
                    // making the first show call, normally the main thread.
                    instance = new ProgressDialogManager();
                }
                // context is read only when the message is handled, so a later show call before
                // then replaces the Context the dialog is built with.
                instance.context = context;
                instance.handler.sendEmptyMessage(instance.showMessage);
            }
        } catch (Exception e) {
        }
    }

    public static void dismiss2() {
        try {
            if (instance != null) instance.handler.sendEmptyMessage(instance.dismissMessage);
        } catch (Exception e) {
        }
    }
}
