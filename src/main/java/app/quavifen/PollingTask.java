/*
 * Polls a queue session while its state code stays in the waiting range, reporting each step
 * through session.error and recording progress in the context's ProgressMeter. run first cleans
 * the context and checks a code read from the session, then resets progress and the stop flag. It
 * then loops: record the state, sleep in half-second steps while watching userStopped, read the
 * next code, and optionally stop early on a low queue position. The exit paths clear
 * context.mThread.
 */
package app.quavifen;

/**
 * 폴링 작업 Runnable
 */
public class PollingTask implements Runnable {
    /**
     * context supplies progress, the stop flag, settings and the mThread slot. session
     * supplies queue state and receives every result.
     */
    public final QuaviFenContext context;
    public final QuaviFenContext session;

    public PollingTask(QuaviFenContext context, QuaviFenContext session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public void run() {
        // Creates the shared RuntimeConfig on the first run that finds none; later runs reuse it.
        if (RuntimeConfig.instance == null) {
            RuntimeConfig.instance = new RuntimeConfig();
        }

        try {
            context.sessionCleaner.clean();
        } catch (Exception ignored) {
        }

        // 14 is the code errorName calls Success; any other code aborts before the loop and
        // reports ErrorSystem with that code.
        int reconRc = QuaviFenContext.readCode(session, 5);
        if (reconRc != 14) {
            context.mThread = null;
            session.error(QuaviFenContext.ResultCode.ErrorSystem, reconRc);
            return;
        }

        // Resets counters and states so ProgressMeter measures only this run, and clears
        // userStopped so a stop from an earlier run does not end this one.
        context.progress.loopCount = 0;
        context.progress.errorCount = 0;
        context.progress.baseRatio = 0f;
        context.progress.startState.reset();
        context.progress.endState.reset();
        context.userStopped = false;

        long lastChkTime = System.currentTimeMillis() / 1000L;

        try {
            // 15 and 16 are the codes errorName calls Continue and ContinueDebug; any other state
            // ends the loop normally.
            while (session.queueState().code == 15 || session.queueState().code == 16) {
                ProgressMeter progress = context.progress;
                QueueState currentState = session.queueState();

                // startState is set only on the first pass and endState on every pass, so
                // progressPercent compares this run's first and latest states.
                if (progress.loopCount == 0) {
                    progress.startState = currentState.clone();
                }
                progress.endState = currentState.clone();
                progress.loopCount++;

                session.error(QuaviFenContext.ResultCode.Continue, session.queueState().code);

                QueueState state = session.queueState();
                int maxWait = context.settings.maxWait;
                // Uses the server's waitTime unless settings.maxWait is positive and smaller; e.g.
                // waitTime 40 with maxWait 30 gives 30, and maxWait 0 gives 40.
                if (maxWait <= 0 || state.waitTime <= maxWait) {
                    maxWait = state.waitTime;
                }
                if (maxWait < 1) {
                    maxWait = 1;
                }

                // Runs maxWait/2 + 1 sleeps of 500 ms: maxWait 30 gives 16 sleeps, about 8
                // seconds, and maxWait 1 gives one. A stop request is noticed within half a
                // second, and ContinueInterval fires after every second sleep (i = 1, 3, 5...),
                // about once per second.
                for (int i = 0; i * 2 <= maxWait; i++) {
                    Thread.sleep(500L);
                    if (context.userStopped) {
                        session.error(QuaviFenContext.ResultCode.UserStop, 11);
                        context.mThread = null;
                        return;
                    } else if ((i + 1) % 2 == 0) {
                        session.error(QuaviFenContext.ResultCode.ContinueInterval, session.queueState().code);
                    }
                }

                int contRc = QuaviFenContext.readCode(session, 2);
                if (contRc != 14) {
                    context.mThread = null;
                    session.error(QuaviFenContext.ResultCode.ErrorSystem, contRc);
                    return;
                }

                long currentChk = System.currentTimeMillis() / 1000L;
                // The check runs only when both settings are positive; times are whole epoch
                // seconds.
                if (context.settings.bypassThreshold > 0 && context.settings.bypassInterval > 0) {
                    if (currentChk - lastChkTime >= context.settings.bypassInterval) {
                        // With the default settings, every 5 seconds a position of 100 or less
                        // ends polling with ErrorBypass and code 45; lastChkTime advances only
                        // when the check ran and did not end the run.
                        if (session.queueState().position <= context.settings.bypassThreshold) {
                            context.mThread = null;
                            session.error(QuaviFenContext.ResultCode.ErrorBypass, 45);
                            return;
                        }
                        lastChkTime = currentChk;
                    }
                }
            }

            // Maps the final state code through toHttpCode, e.g. 14 becomes 200, then resolves it
            // with ResultCode.fromCode, and reports ErrorSystem as ErrorService instead.
            QuaviFenContext.ResultCode result = QuaviFenContext.ResultCode.fromCode(
                QuaviFenUtils.toHttpCode(session.queueState().code));
            session.error(
                result == QuaviFenContext.ResultCode.ErrorSystem 
                    ? QuaviFenContext.ResultCode.ErrorService 
                    : result, 
                session.queueState().code);
                
        } catch (Exception ex) {
            // Reached by an InterruptedException from sleep, by toHttpCode throwing on an unlisted
            // code, or by any other failure; 46 is the code errorName calls ErrorExecution.
            session.error(QuaviFenContext.ResultCode.ErrorSystem, 46);
        }

        // Early returns clear mThread themselves. This line covers the normal end and the
        // catch path.
        context.mThread = null;
    }
}
