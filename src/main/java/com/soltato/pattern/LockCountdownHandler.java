/*
 * Drives the lock countdown of the change-pattern screen. Each message reschedules itself one
 * second later. While lockflag is set, it compares the seconds elapsed since locktime with a lock
 * time that doubles for each failure past DSPattern.mUserRetryCount. When that time is up, it
 * clears the flag and unlocks PatternView. Otherwise it shows the remaining seconds, or, once
 * maxLockCount locks are reached, reports codes 02 and 07 and finishes the screen.
 */
package com.soltato.pattern;

import android.os.Handler;
import android.os.Message;

import com.soltato.patternview.PatternView;

final class LockCountdownHandler extends Handler {
    private DSChangePattern pattern;
    public LockCountdownHandler(DSChangePattern pattern) {
        super();
        this.pattern = pattern;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The next tick is queued first. The unlock branch and the not-locked branch then call
        // removeMessages(0) on the screen's lock handler to stop the loop.
        sendEmptyMessageDelayed(0, 1000);  // 핸들러 1회 동작 후 재 전송
        if (DSChangePattern.getPreferences(pattern).getBoolean("lockflag", false)) {
            int userRetryCount = DSChangePattern.getPreferences(pattern).getInt("retrycount", 0);
            // For example, with mLockTime 30 and a limit of 5, a retry count of 5 gives 30 × 2^0 =
            // 30 seconds, and a count of 7 gives 30 × 2^2 = 120 seconds.
            int lockTime = DSPattern.mLockTime * (int) Math.pow((double) 2, (userRetryCount - DSPattern.mUserRetryCount));

            if (pattern.getElapsedSecond(DSChangePattern.getPreferences(pattern).getLong("locktime", 0)) >= lockTime) {
                DSChangePattern.getEditor(pattern).putBoolean("lockflag", false);
                DSChangePattern.getEditor(pattern).commit();

                // 패턴 잠금 해제
                PatternView.isLockPattern = false;
                DSChangePattern.getLockHandler(pattern).removeMessages(0);
                DSChangePattern.getMessageView(pattern).setText(" ");
            } else {
                // count − limit + 1 is the number of the current lock; a count of 6 with a limit
                // of 5 is the second lock. A maxLockCount of 0 or less disables this exit.
                int mMaxLockCount = DSChangePattern.getPreferences(pattern).getInt("maxLockCount", 0);
                if(mMaxLockCount > 0 && mMaxLockCount <= (userRetryCount - DSPattern.mUserRetryCount + 1)) {
                    DSPattern.dsCallback.patternResult("02", "07", DSChangePattern.getPreferences(pattern).getInt("retrycount",0));
                    DSChangePattern.setResultReported(pattern, true);
                    pattern.finish();
                } else {
                    int resId = PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_lock");
                    // The remaining seconds are the lock time minus the elapsed seconds; a
                    // 120-second lock with 45 seconds elapsed shows 75.
                    DSChangePattern.getMessageView(pattern).setText(String.format(DSChangePattern.getContext(pattern).getResources().getString(resId),
                            lockTime - pattern.getElapsedSecond(DSChangePattern.getPreferences(pattern).getLong("locktime", 0))));
                    // isLockPattern is a static flag on PatternView, and it is set again on every
                    // tick while the lock lasts.
                    PatternView.isLockPattern = true;
                    DSChangePattern.getMessageView(pattern).invalidate();
                }
            }
        } else {
            DSChangePattern.getLockHandler(pattern).removeMessages(0);
        }
    }
}
