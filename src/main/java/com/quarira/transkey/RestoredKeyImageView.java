package com.quarira.transkey;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * A typed key redrawn when the input field is rebuilt. It swallows shift+back.
 */
class RestoredKeyImageView extends ImageView {
    RestoredKeyImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isShiftPressed())
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
