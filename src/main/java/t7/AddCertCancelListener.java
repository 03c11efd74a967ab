package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Leaves the certificate register screen for the list (screen mode 0), clearing what was typed.
 */
public class AddCertCancelListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public AddCertCancelListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.screenMode = 0;
        activity.certAddLayout.setVisibility(View.INVISIBLE);
        activity.certLayout.setVisibility(View.VISIBLE);
        activity.manageLayout.setVisibility(View.INVISIBLE);
        activity.clearInputFields();
    }
}
