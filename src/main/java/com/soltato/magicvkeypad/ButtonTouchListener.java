/*
 * Does key entry from raw touch events instead of clicks, using a numeric-mode flag on the
 * controller that spans one gesture. DOWN clears the flag, a MOVE that leaves the key sets it, and
 * UP then skips entry when it is set. An UP below the length limit runs the same steps as
 * ButtonClickListener: append the key's encrypted value, extend the random mask, count, store and
 * report. An UP at the limit reports OverClick and consumes the event.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonTouchListener implements View.OnTouchListener {
    private MagicVKeypadController owner;

    public ButtonTouchListener(MagicVKeypadController controller) {
        owner = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The flag is cleared at the start of each gesture, so a drag-off in an earlier
                // gesture cannot block this one.
                MagicVKeypadController.setNumericMode(owner, false);

                // Returns true when a limit is set and reached, which consumes the
                // press. Otherwise false lets the button show its pressed state.
                if (MagicVKeypadController.getMaxLength(owner) != -1
                        && MagicVKeypadController.getKeyCount(owner) >= MagicVKeypadController.getMaxLength(owner)) {
                    return true;
                }

                return false;
            case MotionEvent.ACTION_MOVE:
                // Android clears the pressed state once the finger moves outside the view's
                // bounds, so this marks the gesture as dragged off the key.
                if (!v.isPressed()) {
                    MagicVKeypadController.setNumericMode(owner, true);

                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (MagicVKeypadController.getMaxLength(owner) == -1
                        || MagicVKeypadController.getKeyCount(owner) < MagicVKeypadController.getMaxLength(owner)) {
                    int button_pos = -1;
                    // Unlike the click listener, this loop stops at the first matching button.
                    // button_pos stays -1 if the view is not a key.
                    for (int i = 0; i < MagicVKeypadController.getKeyButtons(owner).length; i++) {
                        if (v.getId() == MagicVKeypadController.getKeyButtons(owner)[i]
                                .getId()) {
                            button_pos = i;
                            break;
                        }
                    }

                    if (button_pos != -1)
                        MagicVKeypadController.getKeyButtons(owner)[button_pos].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

                    // The hover event above is still sent for a dragged-off release; only the
                    // entry is skipped. Returning false leaves the event to the view's own
                    // handling.
                    if (MagicVKeypadController.isNumericMode(owner))
                        return false;

                    MagicVKeypadController.getUiHandler(owner).removeMessages(0);

                    MagicVKeypadController.setE2EEncData(
                            owner,
                            MagicVKeypadController.getCryptor(owner).appendListByte(
                                    button_pos,
                                    MagicVKeypadController.getHelper(owner).getDisplayValues(),
                                    MagicVKeypadController.getE2EEncData(owner)
                            )
                    );

                    MagicVKeypadController.setMaskValue(owner,
                            MagicVKeypadController.getMaskValue(owner)
                                    + String.valueOf((int) (Math.random() * 10)));

                    MagicVKeypadController.setKeyCount(owner, MagicVKeypadController.getKeyCount(owner) + 1);
                    MagicVKeypadController.storeResult(owner, MagicVKeypadController.getE2EEncData(owner), MagicVKeypadController.getMaskValue(owner));
                    MagicVKeypadController.getResult(owner).setFieldName(MagicVKeypadController.getInitialData(owner));
                    MagicVKeypadController.getResult(owner).setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
                    MagicVKeypadController.getClickListener(owner).onMagicVKeypadClick(MagicVKeypadController.getResult(owner));
                } else if (MagicVKeypadController.getMaxLength(owner) == -1
                        || MagicVKeypadController.getKeyCount(owner) >= MagicVKeypadController.getMaxLength(owner)) {
                    // This branch is reached whenever the first test fails, as that means a limit
                    // is set and already met. encryptInto gets a copy of the result's bytes, and
                    // its output goes straight to clearBytes.
                    KeypadManager.clearBytes(MagicVKeypadController.getCryptor(owner).encryptInto(MagicVKeypadController.getResult(owner).getEncryptData(), null));
                    MagicVKeypadController.getResult(owner).setButtonType(MagicVKeypadType.OverClick);
                    MagicVKeypadController.getClickListener(owner).onMagicVKeypadClick(MagicVKeypadController.getResult(owner));

                    // Consuming the UP keeps the view's own handling from running after an
                    // over-limit press.
                    return true;
                }
                break;
        }
        // A MOVE that stays on the key and an UP that entered a key both return false here, so the
        // view still handles them.
        return false;

    }
}
