package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * One key of a keypad view: its code, its slot index and the rectangle that takes its touches.
 */
public class KeypadButton extends ImageView {
    public int keyCode;
    public int index;
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    public int row;
    public int column;
    public String label;

    public KeypadButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
    }

    public void setPosition(int keyCode, int left, int top, int width, int height, int row, int column, String label) {
        this.keyCode = keyCode;
        this.hitLeft = left;
        this.hitTop = top;
        this.hitRight = left + width;
        this.hitBottom = top + height;
        this.row = row;
        this.column = column;
        this.label = label;
    }
}
