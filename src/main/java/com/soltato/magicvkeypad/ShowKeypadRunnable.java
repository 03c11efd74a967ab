/*
 * Shows the virtual keypad and lays it out for the current orientation and device class. It first
 * resets the keys to lowercase and makes the root, bottom bar and keypad layout visible, then
 * sizes the bottom bar and overlay. In landscape the bottom bar takes half the stored display
 * height; in portrait it wraps its content on every show after the first. On the first show it
 * registers PostLayoutListener to build the overlay and popup button after layout, and clearing
 * the init flag at the end makes later shows skip that step.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

final class ShowKeypadRunnable implements Runnable {
  /**
   * Read by OnLayoutOnceListener and PostLayoutListener through their owner reference.
   */
  public final VirtualKeypadController keypad;

  public ShowKeypadRunnable(VirtualKeypadController paramVirtualKeypadController) {
    this.keypad = paramVirtualKeypadController;
  }

  public final void run() {
    VirtualKeypadController.getKeyRenderer(this.keypad).showLowerKeypad(VirtualKeypadController.getLetterButtons(this.keypad), VirtualKeypadController.getDigitButtons(this.keypad));

    // The bottom bar's current params object is kept in the controller, edited in place below and
    // then reapplied with setLayoutParams.
    VirtualKeypadController.setBottomParams(this.keypad, (RelativeLayout.LayoutParams)VirtualKeypadController.getBottomBar(this.keypad).getLayoutParams());
    VirtualKeypadController.postVisibility(this.keypad, false);

    // When the bottom part is off, the keypad layout is INVISIBLE rather than GONE, so it still
    // takes its space in layout.
    if (VirtualKeypadController.isShowBottom(this.keypad)) {
      VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.VISIBLE);
    } else {
      VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.INVISIBLE);
    }

    VirtualKeypadController.getRootLayout(keypad).setVisibility(View.VISIBLE);
    VirtualKeypadController.getBottomBar(keypad).setVisibility(View.VISIBLE);
    VirtualKeypadController.getRootLayout(keypad).invalidate();

    // Orientation 2 is landscape.
    if (VirtualKeypadController.getContext(keypad).getResources().getConfiguration().orientation == 2) {
      if (VirtualKeypadController.getOrientationChecker(keypad).isTablet()) {
        DisplayMetrics localDisplayMetrics = VirtualKeypadController.getContext(this.keypad).getResources().getDisplayMetrics();

        // The display height is refreshed from the current metrics because the bottom bar height
        // below is derived from it.
        if (localDisplayMetrics.heightPixels != VirtualKeypadController.getDisplayHeight(this.keypad)) {
          VirtualKeypadController.setDisplayHeight(this.keypad, localDisplayMetrics.heightPixels);
        }

        // In this branch the decor view's width is stored as the screen height, and the keypad
        // height rules below use that value.
        VirtualKeypadController.setScreenHeight(this.keypad, ((Activity) VirtualKeypadController.getContext(this.keypad)).getWindow().getDecorView().getWidth());

        if ((VirtualKeypadController.getOverlayLayout(this.keypad) != null) && (!VirtualKeypadController.getInitFlag(this.keypad))) {
          VirtualKeypadController.getOverlayLayout(this.keypad).setVisibility(View.INVISIBLE);
        }

        if (!VirtualKeypadController.getOrientationChecker(this.keypad).isTablet()) {
          if (VirtualKeypadController.getScreenHeight(this.keypad) <= 2048)
            VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 12);
          else
            VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 15);
        } else {
          // Above 2048 px the keypad is a twentieth of the stored height, otherwise a fifteenth,
          // e.g. 2560 gives 128 and 1600 gives 106.
          if (VirtualKeypadController.getScreenHeight(this.keypad) > 2048) {
            VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 20);
          } else {
            VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 15);
          }

        }

        // MATCH_PARENT width with the computed height, as in LayoutSizeRunnable.
        VirtualKeypadController.setKeypadParams(this.keypad, new RelativeLayout.LayoutParams(-1, VirtualKeypadController.getBottomBarHeight(this.keypad)));
        VirtualKeypadController.getKeypadLayout(this.keypad).setLayoutParams(VirtualKeypadController.getKeypadParams(this.keypad));

        if (VirtualKeypadController.isShowBottom(this.keypad)) {
          VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.VISIBLE);
        } else {
          VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.INVISIBLE);
        }

        // Integer half of the display height, e.g. 1600 gives 800. It is set on the params here
        // and applied by the shared setLayoutParams after this branch.
        VirtualKeypadController.getBottomParams(this.keypad).height = (VirtualKeypadController.getDisplayHeight(this.keypad) / 2);
      } else {
        // Phones in landscape skip the height ratios and only give the bottom bar half the display
        // height.
        VirtualKeypadController.getBottomParams(this.keypad).height = (VirtualKeypadController.getDisplayHeight(this.keypad) / 2);

        if (!VirtualKeypadController.isShowBottom(this.keypad)) {
          VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.INVISIBLE);
        } else {
          VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.VISIBLE);
        }

        // After the first show the overlay is hidden but keeps its space. On the first show it is
        // left as it is, and createOverlay runs later from PostLayoutListener.
        if (!VirtualKeypadController.getInitFlag(this.keypad)) {
          VirtualKeypadController.getOverlayLayout(this.keypad).setVisibility(View.INVISIBLE);
        }
      }

      // Applies the height chosen in either landscape branch.
      VirtualKeypadController.getBottomBar(this.keypad).setLayoutParams(VirtualKeypadController.getBottomParams(this.keypad));
    } else if (!VirtualKeypadController.getInitFlag(keypad)) {
      VirtualKeypadController.getBottomParams(this.keypad).height = -2;
      VirtualKeypadController.getBottomBar(this.keypad).setLayoutParams(VirtualKeypadController.getBottomParams(keypad));

      if (VirtualKeypadController.getOrientationChecker(keypad).isTablet()) {
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)VirtualKeypadController.getOverlayLayout(this.keypad).getLayoutParams();

        // the height is not known yet, so it is measured after the next layout pass
        if (VirtualKeypadController.getOrientationHeight(keypad) == 0) {
          VirtualKeypadController.getBottomBar(this.keypad).getViewTreeObserver().addOnGlobalLayoutListener(new OnLayoutOnceListener(this));
        } else {
          // A known height is applied to the overlay directly.
          localLayoutParams.height = VirtualKeypadController.getOrientationHeight(keypad);
          VirtualKeypadController.getOverlayLayout(keypad).setLayoutParams(localLayoutParams);
        }
      }

      if (VirtualKeypadController.isShowBottom(this.keypad)) {
        VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.VISIBLE);
      } else {
        VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.INVISIBLE);
      }

      // On this path the overlay is always INVISIBLE, tablet or not.
      VirtualKeypadController.getOverlayLayout(this.keypad).setVisibility(View.INVISIBLE);
    }

    // First show only: the overlay and popup button are created after the bar's next layout pass.
    if (VirtualKeypadController.getInitFlag(keypad)) {
      VirtualKeypadController.getBottomBar(this.keypad).getViewTreeObserver().addOnGlobalLayoutListener(new PostLayoutListener(this));
    }

    // Cleared after the check above, so every later run takes the later-show paths; the enabled,
    // caps and shuffle flags are switched on and the back button deselected on each show.
    VirtualKeypadController.setInitFlag(keypad, false);
    VirtualKeypadController.setEnabled(keypad, true);
    VirtualKeypadController.setCapsEnabled(keypad, true);
    VirtualKeypadController.setShuffled(keypad, true);
    VirtualKeypadController.getBackButton(keypad).setSelected(false);
    // A layout listener is added on the decor view on every show.
    VirtualKeypadController.addLayoutListener(keypad, ((Activity) VirtualKeypadController.getContext(keypad)).getWindow().getDecorView());
  }
}
