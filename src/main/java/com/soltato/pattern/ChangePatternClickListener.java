/*
 * Forwards clicks on the change-pattern screen's buttons to DSChangePattern.handleButtonClick.
 */
package com.soltato.pattern;

import android.view.View;

final class ChangePatternClickListener implements View.OnClickListener {
    private DSChangePattern pattern;

    public ChangePatternClickListener(DSChangePattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View v) {
        // The second button may be null, so it is null-checked before its id is compared. Clicks
        // from any other view fall through and do nothing.
        if (v.getId() == DSChangePattern.getFirstButton(pattern).getId() || (DSChangePattern.getSecondButton(pattern)!=null && v.getId() == DSChangePattern.getSecondButton(pattern).getId())) {

            DSChangePattern.handleButtonClick(pattern);
        }
    }
}
