package com.quarira.transkey;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * The image of a just-typed key in the input field. It swallows shift+back.
 */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isShiftPressed())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
