/*
 * Touch-driven key entry like ButtonTouchListener that also lights keys. On a DOWN below the
 * length limit, the pressed key and three keys returned by pickRandomKeys all get the num_ovr
 * background. A MOVE that leaves the key sets the controller's numeric-mode flag and calls
 * setDisplayList. An UP always calls setDisplayList, then skips entry if the flag is set;
 * otherwise it appends the key's encrypted value, extends the random mask, counts, stores and
 * reports. An UP at the limit reports OverClick and consumes the event.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class PressTouchListener implements View.OnTouchListener {
    private MagicVKeypadController owner;

    public PressTouchListener(MagicVKeypadController controller) {
        owner = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Starts as three zeros, so if v matches no key button the loop below sets the num_ovr
        // background on key 0 three times.
        int[] dummy = new int[3];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MagicVKeypadController.setNumericMode(owner, false);

                if (MagicVKeypadController.getMaxLength(owner) == -1
                        || MagicVKeypadController.getKeyCount(owner) < MagicVKeypadController.getMaxLength(owner)) {
                    for (int i = 0; i < MagicVKeypadController.getKeyButtons(owner).length; i++) {
                        if (v.getId() == MagicVKeypadController.getKeyButtons(owner)[i]
                                .getId()) {
                            MagicVKeypadController.getKeyButtons(owner)[i].setBackgroundResource(
                                    MagicVKeypadController.getResourceIds(owner).getDrawableId(
                                            MagicVKeypadController.getResourceIds(owner).num_ovr)
                            );
                            // Only the first three entries are read below, and each is used as an
                            // index into the key buttons.
                            dummy = MagicVKeypadController.pickRandomKeys(owner, i);
                            break;
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        MagicVKeypadController.getKeyButtons(owner)[dummy[i]]
                                .setBackgroundResource(MagicVKeypadController.getResourceIds(owner).getDrawableId(MagicVKeypadController.getResourceIds(owner).num_ovr));
                    }
                } else {
                    // At the limit the DOWN is consumed with nothing lit, so the view never shows
                    // the press. The UP then goes to the OverClick branch.
                    return true;
                }

                // Returning false lets the button handle the DOWN itself and show its pressed
                // state.
                break;
            case MotionEvent.ACTION_MOVE:
                // Android clears the pressed state once the finger leaves the view's bounds. So
                // this runs on every MOVE outside the key, calling setDisplayList each time.
                if (!v.isPressed()) {
                    MagicVKeypadController.setNumericMode(owner, true);

                    MagicVKeypadController.getHelper(owner).setDisplayList(
                            MagicVKeypadController.getKeyButtons(owner),
                            MagicVKeypadController.getKeyCodes(owner)
                    );
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (MagicVKeypadController.getMaxLength(owner) == -1
                        || MagicVKeypadController.getKeyCount(owner) < MagicVKeypadController
                        .getMaxLength(owner)) {
                    // The loop does not break, so the last matching key wins. With no match,
                    // button_pos stays -1 and is still passed to appendListByte.
                    int button_pos = -1;
                    for (int i = 0; i < MagicVKeypadController.getKeyButtons(owner).length; i++) {
                        if (v.getId() == MagicVKeypadController.getKeyButtons(owner)[i]
                                .getId()) {
                            button_pos = i;

                        }
                    }

                    if (button_pos != -1)
                        MagicVKeypadController.getKeyButtons(owner)[button_pos].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

                    // Runs before the numeric-mode check, so a release after dragging off the key
                    // also calls setDisplayList.
                    MagicVKeypadController.getHelper(owner).setDisplayList(
                            MagicVKeypadController.getKeyButtons(owner),
                            MagicVKeypadController.getKeyCodes(owner)
                    );

                    // A dragged-off release enters nothing; returning false leaves the UP to the
                    // view.
                    if (MagicVKeypadController.isNumericMode(owner))
                        return false;

                    // From here the steps match ButtonClickListener: drop queued message 0 from
                    // the UI handler, append the key's value, extend the mask, count, store and
                    // report.
                    MagicVKeypadController.getUiHandler(owner).removeMessages(0);

                    MagicVKeypadController.setE2EEncData(
                            owner,
                            MagicVKeypadController.getCryptor(owner).appendListByte(
                                    button_pos,
                                    MagicVKeypadController.getHelper(owner)
                                            .getDisplayValues(),
                                    MagicVKeypadController.getE2EEncData(owner)
                            )
                    );

                    // One random digit from 0 to 9 per press, so after four presses the mask is
                    // four random digits unrelated to the keys.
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
                    // This branch is reached whenever the first test fails, because a limit is
                    // then set and already met. The bytes encryptInto returns for a copy of the
                    // result's data go straight to clearBytes.
                    KeypadManager.clearBytes(MagicVKeypadController.getCryptor(owner).encryptInto(MagicVKeypadController.getResult(owner).getEncryptData(), null));
                    MagicVKeypadController.getResult(owner).setButtonType(MagicVKeypadType.OverClick);
                    MagicVKeypadController.getClickListener(owner).onMagicVKeypadClick(MagicVKeypadController.getResult(owner));

                    // Consuming the UP stops the view's own handling after an over-limit press.
                    return true;
                }

                break;
        }
        return false;
    }
}
