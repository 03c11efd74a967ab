package com.quarira.transkey;

/**
 * Key events of a keypad view.
 */
public interface IKeypadActionListener {
    void onKey(KeypadButton key);

    void onDrawPopup(KeypadButton key);
}
