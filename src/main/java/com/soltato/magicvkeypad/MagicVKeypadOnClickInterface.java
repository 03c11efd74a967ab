package com.soltato.magicvkeypad;

/**
 * Receives each keypad event (the button type tells OK 10, cancel 11, over the limit 13 or an
 * input key) with the encrypted input so far.
 */
public interface MagicVKeypadOnClickInterface {
    void onMagicVKeypadClick(MagicVKeypadResult result);
}
