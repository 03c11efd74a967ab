package com.quarira.transkey;

import android.content.Context;

/**
 * A typed key redrawn when the input field is rebuilt. Like KeyImageView, it swallows shift+back.
 */
class RestoredKeyImageView extends KeyImageView {
    RestoredKeyImageView(TransKeyDialog dialog, Context context) {
        super(dialog, context);
    }
}
