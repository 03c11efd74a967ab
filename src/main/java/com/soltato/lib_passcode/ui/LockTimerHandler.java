/*
 * Drives the once-per-second countdown while the passcode lock is active. Each tick re-queues
 * itself and then reads the lock flag, retry count and lock start time from the screen's
 * preferences. While the lock is running, it closes the keypad when needed, shows the remaining
 * seconds, and ends the screen with MAX_COUNT_OVER once the lock count limit is reached. After the
 * lock expires, it clears the flag, restores the button and label, reopens the keypad on the first
 * field and cancels pending ticks.
 */
package com.soltato.lib_passcode.ui;

import android.os.Handler;
import android.os.Message;

import com.soltato.lib_passcode.Passcode_Auth;

final class LockTimerHandler extends Handler {

    private Passcode_UI ui;

    public LockTimerHandler(Passcode_UI ui) {
        this.ui = ui;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The next tick is queued before any check, so ticking continues for as long as the lock
        // holds, and also after the early return below.
        sendEmptyMessageDelayed(0, 1000);

        if (ui.getPrefs().getBoolean("passlockflag", false)) {

            // The keypad is only closed when zeroValue() is 0 and the keypad exists and is open,
            // and the scroll height is then recomputed with false.
            if (ui.zeroValue() == 0
                    && null != ui.getKeypad()
                    && ui.getKeypad().isKeyboardOpen()
            ) {
                ui.getKeypad().closeKeypad();
                ui.updateScrollHeight(false);
            }

            // 배경 이미지 출력처리
            ui.getConfirmButton().setBackgroundResource(PasscodeValidator.getDrawableResId(ui, "btn_confirm"));

            // 잠금 시간 계산
            int addValue = ui.getPrefs().getInt("passretrycount", 0);
            int passRetry = Passcode_Auth.mRetryCount;
            // Lock duration doubles with each retry past the limit; for example, with
            // mPassLockTime 30 and mRetryCount 5, a stored count of 5 gives 30 seconds and 7 gives
            // 120. A count below the limit gives a fraction that the int cast turns into 0, so the
            // lock counts as expired.
            int mulply = Passcode_Auth.mPassLockTime * (int) Math.pow(2, (addValue - passRetry));

            // Still locked while the seconds elapsed since passlocktime are fewer than the
            // computed duration.
            if (ui.getElapsedSecond(ui.getPrefs().getLong("passlocktime", 0)) < mulply) {
                // 최대 잠금 횟수 초과 확인
                int max_lock_value = ui.getPrefs().getInt("maxLockCount", 0);
                if (max_lock_value > 0) {
                    // The current lock number is addValue - passRetry + 1; with maxLockCount 3, a
                    // stored count of 7 and mRetryCount 5, this gives 3 <= 3, so the screen
                    // reports failure and closes.
                    if (max_lock_value <= addValue - passRetry + 1) {
                        Passcode_Auth.passBack.onResultVerifyPassCode(false, "MAX_COUNT_OVER");
                        ui.finishFromUi();
                        return;
                    }
                }

                // 남은 잠금 시간 출력
                ui.hideAllCursors();
                // Shows the remaining seconds, computed as duration minus elapsed, through the
                // pc_m_lock format string after all cursors are hidden.
                ui.getExplainText().setText(String.format(ui.getResources().getString(PasscodeValidator.getStringResId(ui.getContext(), "pc_m_lock"), (mulply - ui.getElapsedSecond(ui.getPrefs().getLong("passlocktime", 0))))));
                ui.getExplainText().invalidate();

            } else {
                // 잠금 상태 OFF 설정
                ui.getConfirmButton().setBackgroundResource(PasscodeValidator.getDrawableResId(ui, "btn_confirm_selector"));

                // 사용자에게 노출할 텍스트 설정
                ui.getExplainText().setText(ui.getFieldLabel());
                ui.getExplainText().invalidate();

                // 잠금 관련 데이터 업데이트
                ui.getPrefsEditor().putBoolean("passlockflag", false);
                // Persisting the cleared flag makes any later tick take the not-locked branch.
                ui.getPrefsEditor().commit();

                // 둘 중 첫번째 칸으로 커서 위치
                if (ui.zeroValue() == 0) {
                    // 103: 이전 비밀번호 입력 칸이 있는 유형
                    if (ui.getPassType() == 103) {
                        ui.showKeypadFor("PrePWKey");
                    } else {
                        ui.showKeypadFor("FirstKey");
                    }
                }

                // Clears pending what=0 messages on ui.getHandler(). This cancels the tick queued
                // above only when that handler is this one.
                ui.getHandler().removeMessages(0);

            }

        } else {
            // 이용자 잠금 시간이 아닌 경우 예외처리
            ui.getConfirmButton().setBackgroundResource(PasscodeValidator.getDrawableResId(ui, "btn_confirm_selector"));
            // Here the lock flag was already off, so the button is restored and pending what=0
            // messages on ui.getHandler() are cleared.
            ui.getHandler().removeMessages(0);
        }

    }
}
