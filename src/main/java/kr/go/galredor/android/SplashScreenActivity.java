/*
 * Runs a queue of intro steps one at a time. Each StreamSource is wrapped in a CreateStream with
 * this activity as its observer, and each completion or error starts the next step until the empty
 * queue starts MainActivity. The values a step emits steer the run: a finish-dialog failure stops
 * the queue and closes the app, and an agreed consent can put one more step at the front. Every
 * callback is moved onto the UI thread, so the queue is only changed there.
 */
package kr.go.galredor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pririra.launcher.LauncherLinker;
import com.quarira.transkey.Global;
import com.quarira.transkey.cmvp.CMVP_Wrapper;

import java.util.ArrayList;
import java.util.List;

import app.setup.PririraAgreeTask;
import app.setup.PririraContextHolder;
import app.setup.SecurityContextHolder;
import app.setup.SecurityInitTask;
import app.setup.SecurityScanTask;
import b.a.a.ActivityHelper;
import kr.go.galredor.model.RxResultData;
import observable.CreateStream;
import reactive.StreamSource;
import status.StatusFlag;

/**
 * The launcher: runs the intro steps one after another (crypto module, rooting check, vaccine,
 * background scan, waiting room, visible-ARS consent), then starts MainActivity, which loads a
 * pending app link or push page itself. A step that fails with the finish code ends the app with
 * its message; any other failure lets the intro go on.
 */
public class SplashScreenActivity extends Activity implements CreateStream.Observer {

    /**
     * Pending steps in order; next() takes from the front, and onNext may insert at the front.
     */
    public final List<StreamSource> steps = new ArrayList<StreamSource>();

    public PririraContextHolder pririraHolder;

    /**
     * Set once a finish-dialog failure arrives, so the completion that follows does not start
     * another step.
     */
    public boolean finishing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityContextHolder holder = new SecurityContextHolder(this);
        pririraHolder = new PririraContextHolder(this);
        pririraHolder.launcherLinker = new LauncherLinker(getApplicationContext());
        // The init step is queued only when useModule is 1 and the wrapper is not yet initialized;
        // otherwise the queue begins with the scans.
        if (Global.useModule == 1 && !CMVP_Wrapper.getInstance().isInitialized()) {
            steps.add(new SecurityInitTask(holder, 1));
        }
        steps.add(new SecurityScanTask(holder, 2));
        steps.add(new SecurityScanTask(holder, 0));
        steps.add(new SecurityScanTask(holder, 1));
        steps.add(new SecurityInitTask(holder, 0));
        steps.add(new PririraAgreeTask(pririraHolder, 0));
        next();
    }

    public void next() {
        if (steps.isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // The step leaves the queue before it is subscribed, so each step runs once; its
        // completion calls next() again.
        new CreateStream(steps.remove(0)).subscribe(this);
    }

    @Override
    public void onNext(final Object value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the finish-dialog code stops the intro. SUCCESS and FAIL_WITH_CONTINUE
                // results fall through unused, and the step's completion carries on.
                if (value instanceof RxResultData && ((RxResultData) value).resultCode
                        == RxResultData.RESULT_CODE.FAIL_WITH_FINISH_DIALOG) {
                    finishing = true;
                    exitWith(((RxResultData) value).message);
                } else if (value instanceof Boolean) {
                    // a FALSE flag: the visible-ARS consent was asked; given, the overlay permission comes next
                    boolean asked = Boolean.FALSE.equals(StatusFlag.value);
                    // The flag is read before it is set back to TRUE, so each FALSE setting counts
                    // for one answer only.
                    StatusFlag.update(Boolean.TRUE);
                    if (asked && (Boolean) value) {
                        // Inserted at index 0 so that the overlay step runs next, ahead of every
                        // remaining step.
                        steps.add(0, new PririraAgreeTask(pririraHolder, 1));
                    }
                }
            }
        });
    }

    @Override
    public void onComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a finish-dialog failure the queue stops here, and the dialog's button
                // closes the app.
                if (!finishing) {
                    next();
                }
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        ActivityHelper.log("intro step failed : " + error);
        // A failing step is logged and treated as completed, so the intro goes on.
        onComplete();
    }

    public void exitWith(String message) {
        if (message == null) {
            // With no message there is no dialog: this activity and those below it with the same
            // affinity finish at once.
            finishAffinity();
            return;
        }
        // Not cancelable, so the button is the only way out, and it ends the app the same way.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                }).show();
    }
}
