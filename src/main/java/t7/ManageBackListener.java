/*
 * Returns from the manage screen to the list: it sets screenMode to 0, shows certLayout and hides
 * manageLayout, and leaves certAddLayout's visibility unchanged.
 */
package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Leaves the certificate manage screen for the list (screen mode 0).
 */
public class ManageBackListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public ManageBackListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.screenMode = 0;
        activity.certLayout.setVisibility(View.VISIBLE);
        activity.manageLayout.setVisibility(View.INVISIBLE);
    }
}
