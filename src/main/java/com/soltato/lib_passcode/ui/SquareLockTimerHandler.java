package com.soltato.lib_passcode.ui;

import android.os.Handler;
import android.os.Message;

import com.soltato.lib_passcode.Passcode_Auth;

/**
 * Square-screen version of the lock countdown. It ticks every second, shows the remaining time,
 * and clears the lock flag on expiry.
 */
final class SquareLockTimerHandler extends Handler {

    private Passcode_UI_Square ui;

    public SquareLockTimerHandler(Passcode_UI_Square ui) {
        this.ui = ui;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Queued first so ticks continue while locked. The expiry and not-locked branches stop
        // them by removing what=0 messages from ui.getHandler().
        sendEmptyMessageDelayed(0, 1000);

        if (ui.getPrefs().getBoolean("passlockflag", false)) {

            if (ui.getZero() == 0 && null != ui.getKeypad() && ui.getKeypad().isKeyboardOpen()) {
                ui.getKeypad().closeKeypad();
            }

            // 잠금 시간 계산
            int addValue = ui.getPrefs().getInt("passretrycount", 0);
            int passRetry = Passcode_Auth.mRetryCount;
            // Doubling lock: lock time 30 and two retries over mRetryCount gives 120 seconds. A
            // negative exponent yields 0.
            int mulply = Passcode_Auth.mPassLockTime * (int) Math.pow(2, (addValue - passRetry));

            if (ui.getElapsedSecond(ui.getPrefs().getLong("passlocktime", 0)) < mulply) {
                // 최대 잠금 횟수 초과 확인
                int max_lock_value = ui.getPrefs().getInt("maxLockCount", 0);
                if (max_lock_value > 0) {
                    // A positive maxLockCount ends the screen with MAX_COUNT_OVER once the lock
                    // level reaches it.
                    if (max_lock_value <= addValue - passRetry + 1) {
                        Passcode_Auth.passBack.onResultVerifyPassCode(false, "MAX_COUNT_OVER");
                        ui.finishExternal();
                        return;
                    }
                }

                // 남은 잠금 시간 출력
                ui.getExplainText().setText(String.format(ui.getResources().getString(PasscodeValidator.getStringResId(ui.getInputContext(), "pc_m_lock"), (mulply - ui.getElapsedSecond(ui.getPrefs().getLong("passlocktime", 0))))));
                ui.getExplainText().invalidate();
            } else {

                // 사용자에게 노출할 텍스트 설정
                ui.getExplainText().setText(ui.getHintText());
                ui.getExplainText().invalidate();

                // 잠금 관련 데이터 업데이트
                ui.getEditor().putBoolean("passlockflag", false);
                // commit writes synchronously, so the cleared flag is stored before the hint is
                // refreshed.
                ui.getEditor().commit();

                ui.updateHintExternal();
                ui.getHandler().removeMessages(0);
            }

        } else {
            // 이용자 잠금 시간이 아닌 경우 예외처리
            ui.getHandler().removeMessages(0);
        }

    }
}
