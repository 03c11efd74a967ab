/*
 * Switches the screen to the tab with currentTabIndex 1. It shows the business-registration-number
 * layout and hides the resident-registration-number layout. It also resets both secure-input
 * fields, clears the inputs, and swaps the two buttons' backgrounds, text colours and
 * accessibility descriptions.
 */
package kr.go.galredor.xsign;

import android.graphics.Color;
import android.view.View;

import kr.go.galredor.android.R;

public class ShowGpkiTabListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public ShowGpkiTabListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the chosen button's description carries the "selected" suffix, so screen readers
        // announce the active tab.
        activity.ssnButton.setContentDescription("주민등록번호");
        activity.businessLicenseButton.setContentDescription("사업자등록번호 선택됨");
        activity.currentTabIndex = 1;
        // Both secure-input references are nulled before clearInputFields, so the new tab starts
        // without them.
        activity.secureInputLogin = null;
        activity.secureInputCert = null;
        activity.ssnLayout.setVisibility(View.GONE);
        activity.businessLicenseLayout.setVisibility(View.VISIBLE);
        activity.clearInputFields();
        activity.businessLicenseButton.setBackgroundResource(R.drawable.round_selected);
        activity.businessLicenseButton.setTextColor(Color.parseColor("#0d4dae"));
        activity.ssnButton.setBackgroundResource(R.drawable.round_left_unselected);
        activity.ssnButton.setTextColor(Color.parseColor("#5d7cc0"));
    }
}
