package proxyresult;

import android.content.Intent;

/**
 * An activity to start for a result, and who gets that result (see ProxyActivity).
 */
public class ResultRequest {

    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    public final Intent intent;

    public final Callback callback;

    public ResultRequest(Intent intent, Callback callback) {
        this.intent = intent;
        this.callback = callback;
    }
}
