/*
 * Runs AdIdProvider.fetchInfo on the shared thread-pool executor once start is called, keeping any
 * exception in error. On the main thread onPostExecute then either hands that exception to the
 * callback or loads a GET_ADVERTISING_ID JavaScript callback into MainActivity's static WebView.
 */
package nts.app.core.adid;

import android.content.Context;
import android.os.AsyncTask;

import adid.AdIdProvider;
import app.util.log.Logger;
import kr.go.galredor.android.MainActivity;

/**
 * Fetches the advertising id off the main thread; the id goes to the page as the
 * GET_ADVERTISING_ID answer, a failure to the callback.
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    public final Context context;

    public final AdvertisingIdCallback callback;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
     * after doInBackground returns, so the value is set by then.
     */
    public Exception error;

    public AdvertisingIdTask(Context context, AdvertisingIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return AdIdProvider.fetchInfo(context).id;
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String id) {
        if (error != null) {
            callback.onError(error);
            return;
        }
        Logger.log("GET_ADVERTISING_ID result : " + id);
        // The cast requires the context given to the constructor to be a MainActivity.
        MainActivity.webView.loadUrl(((MainActivity) context).buildJsCallback("GET_ADVERTISING_ID", "0", "success", id));
    }
}
