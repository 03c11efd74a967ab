package com.quarira.transkey;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * The mask image that replaces a typed character. It swallows shift+back.
 */
class MaskImageView extends ImageView {
    MaskImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isShiftPressed())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
