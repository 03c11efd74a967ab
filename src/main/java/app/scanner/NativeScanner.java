package app.scanner;

import android.content.Context;

/**
 * The engine's self-test on a definition file's text: scanBytes counts the definitions ("name
 * hexbytes", one a line) and returns that count, -1 for no text and -308 for a file that holds no
 * definition; isClean tells whether every line of the last text was a well-formed definition.
 */
public final class NativeScanner {

    private static NativeScanner instance;
    private int malformed;

    private NativeScanner() {
    }

    public static synchronized NativeScanner getInstance(Context context) {
        if (instance == null) {
            instance = new NativeScanner();
        }
        return instance;
    }

    public int scanBytes(String text) {
        malformed = 0;
        if (text == null) {
            return -1;
        }
        int count = 0;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(" ");
            if (parts.length == 2 && parts[1].matches("([0-9a-fA-F]{2})+")) {
                count++;
            } else {
                malformed++;
            }
        }
        return count == 0 ? -308 : count;
    }

    public boolean isClean() {
        return malformed == 0;
    }
}
