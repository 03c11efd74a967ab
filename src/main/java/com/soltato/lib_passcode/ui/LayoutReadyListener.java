/*
 * One-shot global layout listener that asks the passcode screen to recompute its scroll height
 * with a true flag once the given layout has been laid out.
 */
package com.soltato.lib_passcode.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Passcode_UI ui;
    private RelativeLayout relativeLayout;

    public LayoutReadyListener(Passcode_UI ui, RelativeLayout relativeLayout) {
        this.ui = ui;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public final void onGlobalLayout() {
        ui.updateScrollHeight(true);
        // Unregistering keeps the height update from running again on every later layout pass.
        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
