package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.util.RandomSource;

/**
 * Helpers shared by the keypads.
 */
public interface ITranskeyCommon {
    /** The image name of a typed key: the keypad's prefix (TransKeyDialog.keyMapGroups) and the key's index. */
    static String getKeyImageName(int keypadType, int keyCode) {
        String[] groups = TransKeyDialog.keyMapGroups;
        String prefix;
        switch (keypadType) {
            case 4: prefix = groups[2]; break;
            case 5: case 7: prefix = groups[0]; break;
            case 6: case 8: prefix = groups[1]; break;
            default: prefix = groups[3]; break;
        }
        return prefix + keyCode;
    }

    /** A fresh random value (32 hex digits) that goes with a result when secureKeyMode is 1. */
    static String getCommonData(Context context) {
        byte[] data = new byte[16];
        RandomSource.getInstance().nextBytes(data);
        return TransKeyCipher.asHexString(data);
    }
}
