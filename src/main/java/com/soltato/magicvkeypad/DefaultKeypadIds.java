package com.soltato.magicvkeypad;

import android.content.Context;

/**
 * The resource names of the default half-mode number pad's function keys and backgrounds. Each
 * action has its portrait, landscape and right-hand landscape key.
 */
final class DefaultKeypadIds {
    /** delete one entry */
    public String deleteKey = "key_delete", clearKey = "key_row_delete", cancelKey = "right_key_row_delete";
    /** cancel (code 11) */
    public String okKey = "num_key_cancel", enterKey = "num_rowkey_cancel", doneKey = "right_num_rowkey_cancel";
    /** confirm (code 10) */
    public String shiftKey = "num_key_ok", shiftKeyAlt = "num_rowkey_ok", shiftKeyAlt2 = "right_num_rowkey_ok";
    /** reshuffle */
    public String switchKey = "key_replace", switchKeyAlt = "key_row_replace", switchKeyAlt2 = "right_key_row_replace";
    /** clear all */
    public String refreshKey = "num_insert_box_delete", refreshKeyAlt = "row_insert_box_delete", refreshKeyAlt2 = "right_row_insert_box_delete";
    public String imageNumber = "ds_btn_no_replace";
    public String pressedBackground = "num01_ovr", touchedBackground = "num01_ovr", normalBackground = "num01_nor";
    public String upperBarId = "num_Keyboard_row", lowerBarId = "num_Keyboard_row_right";

    private Context context;

    DefaultKeypadIds(Context context) {
        this.context = context;
    }

    /** The view id of the named view, 0 if the layout has none. */
    public int getRowOrder(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The drawable id of the named image. */
    public int createButtons(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
