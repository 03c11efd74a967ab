/*
 * Stream source for two security start-up steps, chosen by taskType. Type 0 fills the QuaviFen
 * singletons, shows a single shared QuaviFenDialog for the current context and starts a polling
 * thread. Its results go through an EmitterCallback set as the context's listener and are not
 * emitted here. Any other type initialises the CMVP module at most once while it stays ready,
 * emits one RxResultData and completes. An initialisation failure is reported as
 * FAIL_WITH_CONTINUE, not as a stream error.
 */
package app.setup;

import android.app.Dialog;
import android.content.Context;

import com.quarira.transkey.Global;
import com.quarira.transkey.cmvp.CMVP_Wrapper;

import java.util.Objects;

import callbacks.EmitterCallback;
import kr.go.galredor.model.RxResultData;
import logging.AppLogger;
import app.quavifen.QuaviFenContext;
import app.quavifen.QuaviFenSettings;
import app.quavifen.PollingTask;
import observable.CreateStream;
import quavifen.ui.QuaviFenDialog;
import reactive.Emitter;
import reactive.StreamSource;

/**
 * taskType 0 starts the quavifen check and shows its dialog; any other value initialises the CMVP
 * module.
 */
public final class SecurityInitTask implements StreamSource {

    public final int taskType;

    public final SecurityContextHolder holder;

    public SecurityInitTask(SecurityContextHolder securityContextHolder, int i) {
        this.taskType = i;
        this.holder = securityContextHolder;
    }

    @Override
    public final void produce(Emitter emitter) {
        switch (this.taskType) {
            case 0:
                SecurityContextHolder securityContextHolder = this.holder;
                Objects.requireNonNull(securityContextHolder);
                AppLogger.log("CheckQuavifen");
                AppLogger.log("Observe On : " + Thread.currentThread().getName());
                // Written into the shared singleton on every run, replacing whatever values it
                // held before.
                QuaviFenSettings quaviFenSettings = QuaviFenSettings.getInstance();
                quaviFenSettings.protocol = "https";
                quaviFenSettings.host = "gateway.example";
                quaviFenSettings.port = 443;
                quaviFenSettings.bypassEnabled = false;
                quaviFenSettings.showDebug = false;
                quaviFenSettings.retryDelay = 2;
                quaviFenSettings.maxRetries = 3;
                quaviFenSettings.tsPath = "ts.wseq";
                quaviFenSettings.debug = true;
                Context context = securityContextHolder.contextRef.get();
                QuaviFenDialog current = QuaviFenDialog.instance;
                QuaviFenDialog c;
                // If the context has been collected there is no dialog, but the check below still
                // runs with a null dialog.
                if (context == null) {
                    c = null;
                } else {
                    // a dialog bound to another context is replaced
                    if (QuaviFenDialog.appContext != context) {
                        Dialog previous = QuaviFenDialog.instance;
                        if (previous != null) {
                            try {
                                previous.dismiss();
                            } catch (Exception e) {
                                // dismiss failures are ignored
                            }
                        }
                        QuaviFenDialog.instance = null;
                    }
                    // Created only when missing, so repeated runs with the same context reuse and
                    // reshow one dialog.
                    if (QuaviFenDialog.instance == null) {
                        QuaviFenDialog.instance = new QuaviFenDialog(context);
                        QuaviFenDialog.appContext = context;
                    }
                    c = QuaviFenDialog.instance;
                }
                if (c != null) {
                    c.show();
                }
                // This callback wraps the emitter, and it becomes the context's listener, which is
                // how results reach the stream.
                EmitterCallback callback = new EmitterCallback(emitter, 8);
                QuaviFenContext c2 = QuaviFenContext.getInstance();
                QuaviFenSettings contextSettings = c2.settings;
                contextSettings.serviceName = "service_4";
                contextSettings.actionName = "app_main";
                c2.dialog = c;
                c2.listener = callback;
                c2.setNftkInfo(null, true);
                c2.setNftkInfo(null, false);
                // start is called before the context's settings are examined below.
                c2.start(true, true);
                QuaviFenSettings settings = c2.settings;
                QuaviFenContext.ResultCode resultCode;
                int code;
                // Missing settings end the check at once with ErrorSystem, and bypassEnabled set
                // to true ends it with NotUsed.
                if (settings == null) {
                    resultCode = QuaviFenContext.ResultCode.ErrorSystem;
                    code = 39;
                } else {
                    if (!settings.bypassEnabled) {
                        (c2.mThread = new Thread(new PollingTask(c2, c2))).start();
                        return;
                    }
                    resultCode = QuaviFenContext.ResultCode.NotUsed;
                    code = 14;
                }
                // Both early exits report through error instead of the emitter.
                c2.error(resultCode, code);
                return;
            default:
                SecurityContextHolder securityContextHolder2 = this.holder;
                Objects.requireNonNull(securityContextHolder2);
                AppLogger.log("InitCMVP");
                AppLogger.log("InitCMVP-Observe On : " + Thread.currentThread().getName());
                // Skips initialisation and reports success when useModule is not 1 or the wrapper
                // is already initialised, so a module that is ready is not initialised again.
                if (Global.useModule != 1 || CMVP_Wrapper.getInstance().isInitialized()) {
                    CreateStream.StreamEmitter skipEmitter = (CreateStream.StreamEmitter) emitter;
                    skipEmitter.emitNext(new RxResultData(true));
                    skipEmitter.emitComplete();
                    return;
                }
                // A false result is not thrown. It becomes a failed RxResultData with
                // FAIL_WITH_CONTINUE and an empty message, and the stream still completes.
                if (CMVP_Wrapper.getInstance().initilze_Module(securityContextHolder2.contextRef.get())) {
                    AppLogger.log("InitCMVP-Success");
                    CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
                    streamEmitter.emitNext(new RxResultData(true));
                    streamEmitter.emitComplete();
                    return;
                }
                AppLogger.log("InitCMVP-Fail");
                CreateStream.StreamEmitter streamEmitter2 = (CreateStream.StreamEmitter) emitter;
                streamEmitter2.emitNext(new RxResultData(false, RxResultData.RESULT_CODE.FAIL_WITH_CONTINUE, ""));
                streamEmitter2.emitComplete();
                return;
        }
    }
}
