/*
 * Stream source for three security steps, chosen by taskType. Type 0 copies the site ID and
 * license key from the app's manifest metadata into VaccineConfig and then loads the native
 * libraries. Type 1 launches BackgroundScanActivity through ProxyActivity with a fixed set of
 * options and leaves the result to an EmitterResultCallback. Any other type runs a rooting check
 * and maps its status code to a result. Types 0 and 2 emit one RxResultData and complete, and any
 * throwable, checked or not, is rethrown unwrapped.
 */
package app.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.gun0912.tedonactivityresult.ProxyActivity;

import java.util.ArrayDeque;
import java.util.Objects;

import kr.go.galredor.android.R;
import kr.go.galredor.model.RxResultData;
import logging.AppLogger;
import app.alvorix.NativeLibraryLoader;
import observable.CreateStream;
import proxyresult.ResultRequest;
import reactive.Emitter;
import reactive.StreamSource;
import results.EmitterResultCallback;
import app.util.CommonUtil2;
import vaccine.VaccineConfig;

public final class SecurityScanTask implements StreamSource {

    public final int taskType;

    public final SecurityContextHolder holder;

    public SecurityScanTask(SecurityContextHolder securityContextHolder, int i) {
        this.taskType = i;
        this.holder = securityContextHolder;
    }

    @Override
    public final void produce(Emitter emitter) {
        String string;
        try {
            switch (this.taskType) {
                case 0:
                    SecurityContextHolder securityContextHolder = this.holder;
                    Objects.requireNonNull(securityContextHolder);
                    AppLogger.log("InitVaccine");
                    AppLogger.log("Observe On : " + Thread.currentThread().getName());
                    // getApplicationInfo can throw the checked NameNotFoundException, and the
                    // enclosing catch passes it on through rethrowUnchecked.
                    Bundle bundle = securityContextHolder.contextRef.get().getPackageManager().getApplicationInfo(securityContextHolder.contextRef.get().getPackageName(), 128).metaData;
                    VaccineConfig.siteId = bundle.getString("mv_site_id");
                    VaccineConfig.licenseKey = bundle.getString("mv_license_key");
                    // Marked configured only after both values are stored, and a key absent from
                    // the metadata is stored as null.
                    VaccineConfig.configured = true;
                    // Native loading runs only after the config fields have been written.
                    NativeLibraryLoader.ensureInitialized(securityContextHolder.contextRef.get());
                    AppLogger.log("InitVaccine-Completed");
                    CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
                    streamEmitter.emitNext(new RxResultData(true));
                    streamEmitter.emitComplete();
                    return;
                case 1:
                    SecurityContextHolder securityContextHolder2 = this.holder;
                    Objects.requireNonNull(securityContextHolder2);
                    AppLogger.log("RunVaccine");
                    AppLogger.log("Observe On : " + Thread.currentThread().getName());
                    Context context = securityContextHolder2.contextRef.get();
                    // The extras are fixed here, so changing which scans or notices
                    // BackgroundScanActivity uses means editing this list.
                    Intent intent = new Intent(context, BackgroundScanActivity.class);
                    intent.putExtra("useBlackAppCheck", true);
                    intent.putExtra("scan_rooting", true);
                    intent.putExtra("scan_package", true);
                    intent.putExtra("useDualEngine", false);
                    intent.putExtra("backgroundScan", true);
                    intent.putExtra("rootingexitapp", true);
                    intent.putExtra("bg_rooting", true);
                    intent.putExtra("show_update", false);
                    intent.putExtra("show_license", false);
                    intent.putExtra("show_notify", true);
                    intent.putExtra("show_toast", true);
                    intent.putExtra("show_warning", true);
                    intent.putExtra("show_scan_ui", false);
                    intent.putExtra("show_about", true);
                    intent.putExtra("notifyAutoClear", true);
                    intent.putExtra("notifyClearable", true);
                    Context context2 = securityContextHolder2.contextRef.get();
                    EmitterResultCallback resultCallback = new EmitterResultCallback(emitter, 9);
                    // The same lazy creation of the shared static request deque as in the overlay
                    // settings flow.
                    if (ProxyActivity.C == null) {
                        ProxyActivity.C = new ArrayDeque<>();
                    }
                    // Queued before the launch so the request is in place when ProxyActivity
                    // starts, and the method returns without emitting.
                    ProxyActivity.C.push(new ResultRequest(intent, resultCallback));
                    context2.startActivity(new Intent(context2, ProxyActivity.class).addFlags(65536));
                    return;
                default:
                    SecurityContextHolder securityContextHolder3 = this.holder;
                    Objects.requireNonNull(securityContextHolder3);
                    AppLogger.log("RootingCheck");
                    AppLogger.log("Observe On : " + Thread.currentThread().getName());
                    // A two-element array is handed to runCheck, but its contents are not read
                    // afterwards.
                    String[] strArr = new String[2];
                    String runCheck = CommonUtil2.runCheck(securityContextHolder3.contextRef.get(), true, strArr);
                    // "0" is the only passing status, and every other status ends with
                    // FAIL_WITH_FINISH_DIALOG.
                    if (runCheck.equals("0")) {
                        AppLogger.log("RootingCheck-Success");
                        CreateStream.StreamEmitter streamEmitter2 = (CreateStream.StreamEmitter) emitter;
                        streamEmitter2.emitNext(new RxResultData(true));
                        streamEmitter2.emitComplete();
                        return;
                    }
                    AppLogger.log("RootingCheck-Fail");
                    RxResultData.RESULT_CODE result_code = RxResultData.RESULT_CODE.FAIL_WITH_FINISH_DIALOG;
                    if (runCheck.equals("0")) {
                        string = null;
                    } else {
                        // Status codes map to message resources: "1" gets the rooting-exit text,
                        // "2" and "3" share one message, and "4" and "6" each have their own. Any
                        // other code, for example "5", falls through to the common rooting text.
                        if (runCheck.equals("1")) {
                            string = securityContextHolder3.contextRef.get().getString(R.string.mv_msg_rootingexitapp);
                        } else if (runCheck.equals("2") || runCheck.equals("3")) {
                            string = securityContextHolder3.contextRef.get().getString(R.string.mv_msg_rootprocess);
                        } else if (runCheck.equals("4")) {
                            string = securityContextHolder3.contextRef.get().getString(R.string.ROOTING_CHECK_CASE4_TXT);
                        } else if (runCheck.equals("6")) {
                            string = securityContextHolder3.contextRef.get().getString(R.string.ROOTING_CHECK_CASE6_TXT);
                        } else {
                            string = securityContextHolder3.contextRef.get().getString(R.string.COMMON_ROOTING_CHECK_TXT);
                        }
                    }
                    // The failure goes out as data on the normal path rather than as a stream
                    // error, and the stream completes.
                    CreateStream.StreamEmitter streamEmitter3 = (CreateStream.StreamEmitter) emitter;
                    streamEmitter3.emitNext(new RxResultData(false, result_code, string));
                    streamEmitter3.emitComplete();
                    return;
            }
        } catch (Throwable th) {
            // Lets checked exceptions leave produce even though produce declares no throws clause.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and the original throwable
        // propagates. The RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
