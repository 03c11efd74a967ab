/*
 * Switches the screen to the tab with currentTabIndex 0. It mirrors ShowGpkiTabListener: it shows
 * the resident-registration-number layout, hides the business one, resets both secure-input
 * fields, clears the inputs and restyles both buttons.
 */
package kr.go.galredor.xsign;

import android.graphics.Color;
import android.view.View;

import kr.go.galredor.android.R;

public class ShowNpkiTabListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public ShowNpkiTabListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The "selected" suffix moves to the resident-number button, so screen readers announce
        // that tab as active.
        activity.ssnButton.setContentDescription("주민등록번호 선택됨");
        activity.businessLicenseButton.setContentDescription("사업자등록번호");
        activity.currentTabIndex = 0;
        activity.secureInputLogin = null;
        activity.secureInputCert = null;
        activity.ssnLayout.setVisibility(View.VISIBLE);
        activity.businessLicenseLayout.setVisibility(View.GONE);
        activity.clearInputFields();
        // The business button returns to the right-hand unselected background, while the resident
        // button takes the selected style.
        activity.businessLicenseButton.setBackgroundResource(R.drawable.round_right_unselected);
        activity.businessLicenseButton.setTextColor(Color.parseColor("#5d7cc0"));
        activity.ssnButton.setBackgroundResource(R.drawable.round_selected);
        activity.ssnButton.setTextColor(Color.parseColor("#0d4dae"));
    }
}
