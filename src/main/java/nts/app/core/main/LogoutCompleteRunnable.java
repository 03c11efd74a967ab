package nts.app.core.main;

import kr.go.galredor.android.MainActivity;
import nts.app.core.util.AppUtil;

/**
 * After the servers confirm the logout, the web view goes back to the home page.
 */
public class LogoutCompleteRunnable implements Runnable {

    public final MainActivity.LogoutTask task;

    public LogoutCompleteRunnable(MainActivity.LogoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainActivity.webView.loadUrl(AppUtil.homeUrl + "jsonAction.do?actionId=UTBPPZAA01F001");
    }
}
