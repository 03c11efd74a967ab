/*
 * Fetches the advertising ID on the AsyncTask thread pool and reports it as a result string built
 * by the activity. doInBackground keeps any exception in error instead of throwing it.
 * onPostExecute then runs on the main thread and picks the failure or success branch from that
 * field. Each branch posts a task to MainActivity.handler carrying a result from buildResult, and
 * nothing is reported when listener is null.
 */
package app.setup;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import adid.AdIdProvider;
import kr.go.galredor.android.AdIdFailureTask;
import kr.go.galredor.android.AdIdSuccessTask;
import kr.go.galredor.android.MainActivity;
import logging.AppLogger;
import playservices.PlayServicesMissingException;

public class AdIdTask extends AsyncTask<Void, Void, String> {

    public Context context = null;

    /**
     * Set only when the fetch throws, and read by onPostExecute to choose the failure branch.
     */
    public Exception error;

    public CertDeleteListener listener;

    @Override
    public String doInBackground(Void... voidArr) {
        // Stays null when any exception is caught, so a failed fetch returns null.
        String str = null;
        try {
            str = AdIdProvider.fetchInfo(this.context).id;
            AppLogger.log("adid : " + str);
        } catch (IllegalStateException e) {
            AppLogger.log("IllegalStateException" + e);
            this.error = e;
        } catch (IOException e2) {
            AppLogger.log("IOException" + e2);
            this.error = e2;
        } catch (PlayServicesMissingException e3) {
            AppLogger.log("GooglePlayServicesNotAvailableException" + e3);
            this.error = e3;
        } catch (Exception e4) {
            AppLogger.log("Exception" + e4);
            this.error = e4;
        }
        return str;
    }

    @Override
    public void onPostExecute(String str) {
        CertDeleteListener resultListener = this.listener;
        if (resultListener != null) {
            Exception exc = this.error;
            // The listener must be this callback type, because its enclosing activity is what
            // builds the result string.
            MainActivity.BridgeHandler.AdIdCallback callback = (MainActivity.BridgeHandler.AdIdCallback) resultListener;
            if (exc != null) {
                AppLogger.log("GET_ADVERTISING_ID result : " + exc.toString());
                // A failure result uses code "-1", the exception text as the message and an empty
                // value.
                String x = callback.this$1.this$0.buildResult("GET_ADVERTISING_ID", "-1", exc.toString(), "");
                MainActivity.handler.post(new AdIdFailureTask(callback, x));
            } else {
                // A success result uses code "0", the message "success" and the fetched ID as the
                // value.
                String x2 = callback.this$1.this$0.buildResult("GET_ADVERTISING_ID", "0", "success", str);
                MainActivity.handler.post(new AdIdSuccessTask(callback, x2));
                AppLogger.log("GET_ADVERTISING_ID result : " + str);
            }
        }
    }

    public AdIdTask(Context context, CertDeleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        // Uses the shared thread pool rather than the default serial executor, so the fetch does
        // not queue behind other AsyncTasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
