/*
 * Drives the lock countdown of the verify screen. Each message reschedules itself one second
 * later. While lockflag is set, it compares the seconds elapsed since locktime with a lock time
 * that doubles for each failure past DSPattern.mUserRetryCount. When that time is up, it clears
 * the flag, unlocks PatternView and blanks the message. Otherwise it shows the remaining seconds,
 * or, once maxLockCount locks are reached, reports codes 03 and 07 and finishes the screen.
 */
package com.soltato.pattern;

import android.os.Handler;
import android.os.Message;

import com.soltato.patternview.PatternView;

final class VerifyLockCountdownHandler extends Handler {
    private DSVerifyPattern pattern;
    public VerifyLockCountdownHandler(DSVerifyPattern pattern) {
        super();
        this.pattern = pattern;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The next tick is queued first. The unlock, limit and not-locked branches call
        // removeMessages(0) on the lock handler to stop the loop.
        sendEmptyMessageDelayed(0, 1000);  // 핸들러 1회 동작 후 재 전송

        if (DSVerifyPattern.getPreferences(pattern).getBoolean("lockflag", false)) {
            int userRetryCount = DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0);
            // For example, with mLockTime 30 and a limit of 5, a retry count of 6 gives 30 × 2^1 =
            // 60 seconds.
            int lockTime = DSPattern.mLockTime * (int) Math.pow((double) 2, (userRetryCount - DSPattern.mUserRetryCount));
            if (pattern.getElapsedSecond(DSVerifyPattern.getPreferences(pattern).getLong("locktime", 0)) >= lockTime) {
                DSVerifyPattern.getEditor(pattern).putBoolean("lockflag", false);
                DSVerifyPattern.getEditor(pattern).commit();

                // 패턴 잠금 해제
                PatternView.isLockPattern = false;

                DSVerifyPattern.getLockHandler(pattern).removeMessages(0);
                DSVerifyPattern.getMessageView(pattern).setText(" ");
            } else {
                int mMaxLockCount = DSVerifyPattern.getPreferences(pattern).getInt("maxLockCount", 0);
                // count − limit + 1 is the number of the current lock. A maxLockCount of 0 or less
                // never ends the screen this way.
                if(mMaxLockCount > 0 && mMaxLockCount <= (userRetryCount - DSPattern.mUserRetryCount + 1)) {
                    DSPattern.dsCallback.patternResult("03", "07", DSVerifyPattern.getPreferences(pattern).getInt("retrycount",0));
                    DSVerifyPattern.setResultReported(pattern, true);
                    // Pending lock-handler messages are removed before finishing, so the queued
                    // tick is not left on the lock handler.
                    DSVerifyPattern.getLockHandler(pattern).removeMessages(0);
                    pattern.finish();
                } else {
                    int resId = PatternGrid.getStringId(DSVerifyPattern.getContext(pattern), "pt_m_lock");
                    // The remaining seconds are the lock time minus the elapsed seconds; a
                    // 60-second lock with 20 seconds elapsed shows 40.
                    DSVerifyPattern.getMessageView(pattern).setText(String.format(DSVerifyPattern.getContext(pattern).getResources().getString(resId), lockTime - pattern.getElapsedSecond(DSVerifyPattern.getPreferences(pattern).getLong("locktime", 0))));
                    PatternView.isLockPattern = true;
                    DSVerifyPattern.getMessageView(pattern).invalidate();
                }
            }
        } else {
            DSVerifyPattern.getLockHandler(pattern).removeMessages(0);
        }
    }
}
