package com.quarira.transkey;

import android.content.Context;

/**
 * The mask image that replaces a typed character. Like KeyImageView, it swallows shift+back.
 */
class MaskImageView extends KeyImageView {
    MaskImageView(TransKeyDialog dialog, Context context) {
        super(dialog, context);
    }
}
