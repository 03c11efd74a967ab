/*
 * Dispatches clicks on the keypad's function keys by comparing the view id with ids that the
 * helper maps through getRowOrder. The delete, clear and cancel ids each remove the last entered
 * character. The ok, enter and done ids report button type 11, and the shift ids report type 10.
 * The switch ids reshuffle the keys when shuffling is on. The refresh ids make the keypad visible
 * and resend the current result. Before any of these, a non-empty pending text is copied into the
 * result's field name.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadClickListener2 implements android.view.View.OnClickListener
{

    public KeypadClickListener2(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void onClick(View view)
    {
        int i = view.getId();
        if(DefaultKeypad.getPendingText(keypad) != null && !DefaultKeypad.getPendingText(keypad).equalsIgnoreCase(""))
            DefaultKeypad.getResult(keypad).setFieldName(DefaultKeypad.getPendingText(keypad));
        if(i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).deleteKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).clearKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).cancelKey))
        {
            // With a count of 0, these keys do nothing.
            if(DefaultKeypad.getInputCount(keypad) > 0)
            {
                // decryptPrefix receives the digits and the current count, and the bytes it
                // returns become the new encrypted data before either text is shortened.
                byte abyte0_delete[] = DefaultKeypad.getCipher(keypad).decryptPrefix(DefaultKeypad.getDigits(keypad), DefaultKeypad.getInputCount(keypad));
                DefaultKeypad.setEncData(keypad, abyte0_delete);
                DefaultKeypad defaultkeypad1 = keypad;
                // The masked and plain strings each lose their last character, so a
                // three-character string becomes two characters.
                DefaultKeypad.setMaskedText(defaultkeypad1, DefaultKeypad.getMaskedText(defaultkeypad1).substring(0, DefaultKeypad.getMaskedText(keypad).length() - 1));
                DefaultKeypad defaultkeypad2 = keypad;
                DefaultKeypad.setPlainText(defaultkeypad2, DefaultKeypad.getPlainText(defaultkeypad2).substring(0, DefaultKeypad.getPlainText(keypad).length() - 1));
                DefaultKeypad.loadResult(keypad, DefaultKeypad.getDigits(keypad), DefaultKeypad.getPlainText(keypad));
                DefaultKeypad.getMaskView(keypad).setText(DefaultKeypad.getMaskedText(keypad));
                // Both views show the masked text.
                DefaultKeypad.getPlainView(keypad).setText(DefaultKeypad.getMaskedText(keypad));
                // The callback sees the shortened result before the count drops by one. A count
                // that then reaches 0 hides both indicators.
                DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
                DefaultKeypad defaultkeypad3 = keypad;
                DefaultKeypad.setInputCount(defaultkeypad3, DefaultKeypad.getInputCount(defaultkeypad3) - 1);
                if(DefaultKeypad.getInputCount(keypad) == 0)
                {
                    DefaultKeypad.getMaskIndicator(keypad).setVisibility(View.GONE);
                    DefaultKeypad.getPlainIndicator(keypad).setVisibility(View.GONE);
                }
            }
            return;
        }
        if(i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).okKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).enterKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).doneKey))
        {
            // abyte0 stays null when the result holds no encrypted data. Otherwise the bytes from
            // encryptInto are cleared straight away.
            byte abyte0[] = null;
            if(DefaultKeypad.getResult(keypad).getEncryptData() != null)
                abyte0 = DefaultKeypad.getCipher(keypad).encryptInto(DefaultKeypad.getResult(keypad).getEncryptData(), null);
            KeypadManager.clearBytes(abyte0);
            DefaultKeypad.getResult(keypad).setButtonType(11);
            DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
        } else
        if(i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).shiftKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).shiftKeyAlt) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).shiftKeyAlt2))
        {
            DefaultKeypad.getResult(keypad).setButtonType(DefaultKeypad.getModeCode(keypad));
            DefaultKeypad.getResult(keypad).setButtonType(10);
            DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
        } else
        if(i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).switchKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).switchKeyAlt) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).switchKeyAlt2))
        {
            // Without shuffling, the switch keys have no effect. With it, showKeypad lays out the
            // portrait and landscape keys again from fresh KeypadController.randomDigits(), and
            // the encrypted result data is then run through encryptInto and cleared.
            if(DefaultKeypad.isShuffleEnabled(keypad))
            {
                DefaultKeypad.getKeyGenerator(keypad).showKeypad(DefaultKeypad.getPortraitKeys(keypad), DefaultKeypad.getLandscapeKeys(keypad), DefaultKeypad.isShuffleEnabled(keypad), KeypadController.randomDigits());
                KeypadManager.clearBytes(DefaultKeypad.getCipher(keypad).encryptInto(DefaultKeypad.getResult(keypad).getEncryptData(), null));
            }
        } else
        if(i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).refreshKey) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).refreshKeyAlt) || i == DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).refreshKeyAlt2))
        {
            // The result is rebuilt and sent only after setKeypadVisible(true) has run.
            keypad.setKeypadVisible(true);
            DefaultKeypad.loadResult(keypad, DefaultKeypad.getDigits(keypad), DefaultKeypad.getPlainText(keypad));
            DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
        }
    }

    private DefaultKeypad keypad;
}
