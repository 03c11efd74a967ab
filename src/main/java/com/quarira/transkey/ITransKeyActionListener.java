package com.quarira.transkey;

import android.content.Intent;

/**
 * Receives the keypad's result: done with the mTK_* result extras, cancel with mTK_errorMessage when set.
 */
public interface ITransKeyActionListener {
    void done(Intent intent);

    void cancel(Intent intent);
}
