/*
 * Sizes a DefaultKeypad's panel and rows from the screen and panel sizes the owner holds. It pins
 * the container to the parent bottom and picks the container height from the screen's width and
 * height. It then places the bottom row either across the bottom or on the right with the given
 * side height, padding the rows more on tablets. Last, it gives the middle and lower rows a
 * full-width layout at the base height. Every value is read through the owner's static accessors,
 * so those sizes and views must already be set when it runs.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class LayoutAdjustTask implements Runnable {

    private DefaultKeypad owner;

    /**
     * Height given to the bottom row only in the right-aligned cases; the other branches ignore
     * it.
     */
    private int sideHeight;

    public LayoutAdjustTask(DefaultKeypad defaultKeypad, int offset) {
        this.owner = defaultKeypad;
        this.sideHeight = offset;
    }

    @Override
    public final void run() {
        // The cast needs the container's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) DefaultKeypad.getContainer(this.owner).getLayoutParams();
        // 최하단 고정
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margin is one eighth of the screen width, for example 1080 px gives 135.
        DefaultKeypad.setMarginPx(this.owner, DefaultKeypad.getScreenWidth(this.owner) / 8);
        // Compares three quarters of the width with half the height. On a 1080 by 1920 screen, 810
        // is not above 960, so the height is 810. On a 1920 by 1080 screen, 1440 is above 540, so
        // the height is base plus (1920/5)<<1, which is base plus 768.
        if ((DefaultKeypad.getScreenWidth(this.owner) / 4) * 3 > DefaultKeypad.getScreenHeight(this.owner) / 2) {
            params.height = DefaultKeypad.getBaseHeight(this.owner) + ((DefaultKeypad.getScreenWidth(this.owner) / 5) << 1);
        } else {
            params.height = (DefaultKeypad.getScreenWidth(this.owner) / 4) * 3;
        }
        // A non-zero extra height replaces the computed height with base plus extra, unless the
        // owner is compact.
        if (!(DefaultKeypad.getExtraHeight(this.owner) == 0 || DefaultKeypad.isCompact(this.owner))) {
            params.height = DefaultKeypad.getBaseHeight(this.owner) + DefaultKeypad.getExtraHeight(this.owner);
        }
        // The container's params are applied before the same variable is reused for the bottom
        // row.
        DefaultKeypad.getContainer(this.owner).setLayoutParams(params);
        DefaultKeypad.getContainer(this.owner).invalidate();
        // From here on params belongs to the bottom row, whose parent must also be a
        // RelativeLayout for the cast.
        params = (RelativeLayout.LayoutParams) DefaultKeypad.getBottomRow(this.owner).getLayoutParams();
        if (DefaultKeypad.getDeviceChecker(this.owner).isTablet()) {
            // On tablets, the top and middle rows get the same horizontal padding on both sides.
            DefaultKeypad.getTopRow(this.owner).setPadding(DefaultKeypad.getHorizontalPadding(this.owner), 0, DefaultKeypad.getHorizontalPadding(this.owner), 0);
            DefaultKeypad.getMiddleRow(this.owner).setPadding(DefaultKeypad.getHorizontalPadding(this.owner), 0, DefaultKeypad.getHorizontalPadding(this.owner), 0);
            if (!DefaultKeypad.isRightAligned(this.owner)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                DefaultKeypad.getBottomRow(this.owner).setBackgroundColor(Color.parseColor("#cbd3da"));
                DefaultKeypad.getBottomRow(this.owner).setPadding(DefaultKeypad.getRightPadding(this.owner), 0, DefaultKeypad.getRightPadding(this.owner), 0);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Division binds tighter than the shift, so this is (panelWidth/5)<<2, four fifths
                // of the panel, with no side view, or (panelWidth/5)<<1, two fifths, with one. For
                // example, a 1000 px panel gives 800 or 400.
                params.width = DefaultKeypad.getSideView(this.owner) == null ? DefaultKeypad.getPanelWidth(this.owner) / 5 << 2 : DefaultKeypad.getPanelWidth(this.owner) / 5 << 1;
                params.height = this.sideHeight;
                DefaultKeypad.getBottomRow(this.owner).setPadding(0, DefaultKeypad.getVerticalPadding(this.owner), 0, DefaultKeypad.getVerticalPadding(this.owner));
                DefaultKeypad.getBottomRow(this.owner).setBackgroundColor(Color.parseColor("#cbd3da"));
            }
        } else {
            // On phones only the top row's padding is cleared; the middle row's padding is not
            // touched here.
            DefaultKeypad.getTopRow(this.owner).setPadding(0, 0, 0, 0);
            if (!DefaultKeypad.isRightAligned(this.owner)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The height is base plus half the panel width, for example base 150 and panel
                // 1000 give 650.
                params.height = DefaultKeypad.getBaseHeight(this.owner) + (DefaultKeypad.getPanelWidth(this.owner) / 2);
                DefaultKeypad.getBottomRow(this.owner).setPadding(0, 0, 0, 0);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.width = DefaultKeypad.getSideView(this.owner) == null ? DefaultKeypad.getPanelWidth(this.owner) / 5 << 2 : DefaultKeypad.getPanelWidth(this.owner) / 5 << 1;
                params.height = this.sideHeight;
                DefaultKeypad.getBottomRow(this.owner).setPadding(0, DefaultKeypad.getVerticalPadding(this.owner), 0, DefaultKeypad.getVerticalPadding(this.owner));
                DefaultKeypad.getBottomRow(this.owner).setBackgroundColor(Color.parseColor("#cbd3da"));
            }
        }
        DefaultKeypad.getBottomRow(this.owner).setLayoutParams(params);
        DefaultKeypad.getBottomRow(this.owner).invalidate();
        // -1 is MATCH_PARENT. One shared params object at the base height is stored on the owner
        // and given to both the middle and lower rows.
        DefaultKeypad.setRowLayoutParams(this.owner, new LinearLayout.LayoutParams(-1, DefaultKeypad.getBaseHeight(this.owner)));
        DefaultKeypad.getRowLayoutParams(this.owner).height = DefaultKeypad.getBaseHeight(this.owner);
        DefaultKeypad.getMiddleRow(this.owner).setLayoutParams(DefaultKeypad.getRowLayoutParams(this.owner));
        DefaultKeypad.getLowerRow(this.owner).setLayoutParams(DefaultKeypad.getRowLayoutParams(this.owner));
    }
}
