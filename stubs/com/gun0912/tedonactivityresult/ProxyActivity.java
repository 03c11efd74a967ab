package com.gun0912.tedonactivityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Deque;

import proxyresult.ResultRequest;

/**
 * Stand-in for TedOnActivityResult's proxy screen (not served): starts the request on top of the
 * deque for a result, hands the result to its callback and closes.
 */
public class ProxyActivity extends Activity {

    public static Deque<ResultRequest> C;

    public ResultRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = C == null ? null : C.poll();
        if (request == null) {
            finish();
            return;
        }
        startActivityForResult(request.intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        request.callback.onResult(resultCode, data);
    }
}
