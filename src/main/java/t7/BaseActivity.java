package t7;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the certificate screens: the selected certificate's index (shared by the screen and its
 * listeners) and the screen's context.
 */
public class BaseActivity extends Activity {
    /** The certificate chosen in the list; -1 before a choice. */
    public static int selectedIndex = -1;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * The certificate store's log level (CertStore hands it to MagicXSign.Init): 300 logs errors and
     * throws them to the caller, as the screen's error handling expects.
     */
    public int getStoragePath() {
        return 300;
    }
}
