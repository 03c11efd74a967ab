package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Leaves the certificate manage screen for the list (screen mode 0).
 */
public class ManageCancelListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public ManageCancelListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.screenMode = 0;
        activity.certLayout.setVisibility(View.VISIBLE);
        activity.manageLayout.setVisibility(View.INVISIBLE);
    }
}
