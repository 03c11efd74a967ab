/*
 * Copies the manage screen's name, OU and DN texts into the register screen's fields, sets
 * screenMode to 3, and shows only certAddLayout of the three layouts.
 */
package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Opens the register screen (screen mode 3) for the certificate shown on the manage screen.
 */
public class MoveCertRegisterListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public MoveCertRegisterListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Copied before the switch, so the register screen already shows the chosen certificate
        // when it appears.
        activity.addCertNameText.setText(activity.manageCertNameText.getText());
        activity.addCertOuText.setText(activity.manageCertOuText.getText());
        activity.addCertDnText.setText(activity.manageCertDnText.getText());
        activity.screenMode = 3;
        activity.certLayout.setVisibility(View.INVISIBLE);
        activity.manageLayout.setVisibility(View.INVISIBLE);
        activity.certAddLayout.setVisibility(View.VISIBLE);
    }
}
