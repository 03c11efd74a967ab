package com.dream.magic.lib_authwrapper.keypadwrapper;

/**
 * Tells the host screen which keypad button was pressed (KeypadType.Req_Ok, Req_Cancel or
 * Req_Normal).
 */
public interface VKeypadViewInterface {
    void onClickViewBtn(int keyCode);
}
