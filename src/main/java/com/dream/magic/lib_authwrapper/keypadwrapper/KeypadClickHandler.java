/*
 * Receives each button press from the virtual keypad and hands it to the owning VKeypadWrapper.
 * Every press first stores the dummy and encrypted data on the wrapper, then notifies the
 * wrapper's view listener with a click kind. The listener can therefore read the fresh data
 * through the wrapper's getters while handling the notification.
 */
package com.dream.magic.lib_authwrapper.keypadwrapper;

import com.dream.magic.lib_authwrapper.util.KeypadType;
import com.soltato.magicvkeypad.MagicVKeypadOnClickInterface;
import com.soltato.magicvkeypad.MagicVKeypadResult;

/**
 * MVK Keypad 입력 결과를 콜백 받기 위한 Interface를 구현한 Class<br/>
 */
final class KeypadClickHandler implements MagicVKeypadOnClickInterface {

    /**
     * Set once by the constructor; the data setters and the listener lookup both go through it.
     */
    private VKeypadWrapper keypadWrapper = null;

    public KeypadClickHandler(VKeypadWrapper keypadWrapper) {
        this.keypadWrapper = keypadWrapper;
    }

    /**
     * <pre>
     * VMK 결과를 처리한다.
     *
     *     getButtonType
     *     * 1) 10 : 확인
     *     * 2) 11 : 취소
     *     * 3) 그 외 : 일반 입력
     * </pre>
     *
     * @param result
     */
    @Override
    public final void onMagicVKeypadClick(MagicVKeypadResult result) {
        // Button type 11 maps to Req_Cancel (100) and 10 to Req_Ok (105). Any other type, such as
        // a digit key, maps to Req_Normal (110).
        if (result.getButtonType() == 11) { // 취소
            VKeypadWrapper.setDummyData(keypadWrapper, result.getDummyData());
            VKeypadWrapper.setEncryptData(keypadWrapper, result.getEncryptData());
            VKeypadWrapper.getViewListener(keypadWrapper).onClickViewBtn(KeypadType.Req_Cancel);
        } else if (result.getButtonType() == 10) { // 확인
            VKeypadWrapper.setDummyData(keypadWrapper, result.getDummyData());
            VKeypadWrapper.setEncryptData(keypadWrapper, result.getEncryptData());
            VKeypadWrapper.getViewListener(keypadWrapper).onClickViewBtn(KeypadType.Req_Ok);
        } else {
            VKeypadWrapper.setDummyData(keypadWrapper, result.getDummyData());
            VKeypadWrapper.setEncryptData(keypadWrapper, result.getEncryptData());
            VKeypadWrapper.getViewListener(keypadWrapper).onClickViewBtn(KeypadType.Req_Normal);
        }


    }
}
