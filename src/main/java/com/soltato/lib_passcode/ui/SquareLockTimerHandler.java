/*
 * Per-second lock countdown for the square-box passcode screen, reading the same preference keys
 * and Passcode_Auth limits as the other passcode screen. While the lock is running, it closes the
 * keypad when resetUnusedCount returns 0, shows the remaining seconds, and reports MAX_COUNT_OVER
 * and finishes once the lock count limit is reached. After expiry, it restores the hint text,
 * clears and commits the lock flag, and updates the hint. Unlike LockTimerHandler, it does not
 * change the confirm button or cursors.
 */
package com.soltato.lib_passcode.ui;

import android.os.Handler;
import android.os.Message;

import com.soltato.lib_passcode.Passcode_Auth;

final class SquareLockTimerHandler extends Handler {

    private Passcode_UI_Square ui;

    public SquareLockTimerHandler(Passcode_UI_Square ui) {
        this.ui = ui;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Queued first so ticks continue while locked. The expiry and not-locked branches stop
        // them by removing what=0 messages from Passcode_UI_Square.getHandler(ui).
        sendEmptyMessageDelayed(0, 1000);

        if (Passcode_UI_Square.getPrefs(ui).getBoolean("passlockflag", false)) {

            // resetUnusedCount(ui) must be 0 and the keypad must exist and be open before it is
            // closed; no scroll height update follows here.
            if (Passcode_UI_Square.resetUnusedCount(ui) == 0 && null != Passcode_UI_Square.getKeypad(ui) && Passcode_UI_Square.getKeypad(ui).isKeyboardOpen()) {
                Passcode_UI_Square.getKeypad(ui).closeKeypad();
            }

            // 잠금 시간 계산
            int addValue = Passcode_UI_Square.getPrefs(ui).getInt("passretrycount", 0);
            int passRetry = Passcode_Auth.mRetryCount;
            // The duration is mPassLockTime doubled once per retry beyond mRetryCount; for
            // example, 30 seconds with 6 retries against a limit of 5 gives 60. Below the limit,
            // the int cast makes it 0.
            int mulply = Passcode_Auth.mPassLockTime * (int) Math.pow(2, (addValue - passRetry));

            if (ui.getElapsedSecond(Passcode_UI_Square.getPrefs(ui).getLong("passlocktime", 0)) < mulply) {
                // 최대 잠금 횟수 초과 확인
                int max_lock_value = Passcode_UI_Square.getPrefs(ui).getInt("maxLockCount", 0);
                if (max_lock_value > 0) {
                    // addValue - passRetry + 1 is the current lock number; once it reaches a
                    // positive maxLockCount, failure is reported and the screen closes.
                    if (max_lock_value <= addValue - passRetry + 1) {
                        Passcode_Auth.passBack.onResultVerifyPassCode(false, "MAX_COUNT_OVER");
                        Passcode_UI_Square.callFinishActivity(ui);
                        return;
                    }
                }

                // 남은 잠금 시간 출력
                Passcode_UI_Square.getExplainText(ui).setText(String.format(ui.getResources().getString(PasscodeValidator.getStringResId(Passcode_UI_Square.getInputContext(ui), "pc_m_lock"), (mulply - ui.getElapsedSecond(Passcode_UI_Square.getPrefs(ui).getLong("passlocktime", 0))))));
                // The label now shows pc_m_lock formatted with duration minus elapsed seconds,
                // recomputed on each tick.
                Passcode_UI_Square.getExplainText(ui).invalidate();
            } else {

                // 사용자에게 노출할 텍스트 설정
                Passcode_UI_Square.getExplainText(ui).setText(Passcode_UI_Square.getHintText(ui));
                Passcode_UI_Square.getExplainText(ui).invalidate();

                // 잠금 관련 데이터 업데이트
                Passcode_UI_Square.getEditor(ui).putBoolean("passlockflag", false);
                // Committing the cleared flag sends later ticks to the branch that cancels
                // ticking.
                Passcode_UI_Square.getEditor(ui).commit();

                // Refreshes the hint through the screen after the lock has been lifted.
                Passcode_UI_Square.callUpdateHint(ui);
                Passcode_UI_Square.getHandler(ui).removeMessages(0);
            }

        } else {
            // 이용자 잠금 시간이 아닌 경우 예외처리
            Passcode_UI_Square.getHandler(ui).removeMessages(0);
        }

    }
}
