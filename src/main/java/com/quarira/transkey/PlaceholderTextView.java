package com.quarira.transkey;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A placeholder of a character already in the input when the field is rebuilt. It swallows shift+back.
 */
class PlaceholderTextView extends TextView {
    PlaceholderTextView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isShiftPressed())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
