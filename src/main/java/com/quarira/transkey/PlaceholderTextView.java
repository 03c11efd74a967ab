package com.quarira.transkey;

import android.content.Context;

/**
 * A placeholder of a character already in the input when the field is rebuilt. Like KeyTextView, it swallows shift+back.
 */
class PlaceholderTextView extends KeyTextView {
    PlaceholderTextView(TransKeyDialog dialog, Context context) {
        super(dialog, context);
    }
}
