/*
 * Stream source whose taskType picks one of two steps in the overlay consent flow. Type 0 either
 * shows a consent dialog whose buttons drive the emitter, or initialises the Pririra SDK and emits
 * true then completes. Any other type opens the system overlay-permission settings screen through
 * ProxyActivity and leaves the outcome to a callback. The preference isRequestOverlay, which
 * defaults to true, decides whether the dialog appears.
 */
package app.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.pririra.launcher.PririraConstants;
import com.gun0912.tedonactivityresult.ProxyActivity;

import java.util.ArrayDeque;
import java.util.Objects;

import callbacks.ContextEmitterCallback;
import dialogs.NegativeClickListener;
import dialogs.PositiveClickListener;
import logging.AppLogger;
import observable.CreateStream;
import proxyresult.ResultRequest;
import reactive.Emitter;
import reactive.StreamSource;
import status.StatusFlag;

public final class PririraAgreeTask implements StreamSource {

    public final int taskType;

    public final PririraContextHolder holder;

    public PririraAgreeTask(PririraContextHolder pririraContextHolder, int i) {
        this.taskType = i;
        this.holder = pririraContextHolder;
    }

    @Override
    public final void produce(Emitter emitter) {
        switch (this.taskType) {
            case 0:
                PririraContextHolder pririraContextHolder = this.holder;
                // Fails at once with a NullPointerException if no holder was given.
                Objects.requireNonNull(pririraContextHolder);
                AppLogger.log("requestPririraAgree");
                AppLogger.log("Observe On : " + Thread.currentThread().getName());
                if (Build.VERSION.SDK_INT >= 23) {
                    // A missing key reads as true, so the dialog shows until something else stores
                    // false; this method never writes the key.
                    boolean z = AppLogger.getAppContext().getSharedPreferences("INTRO_PERMISSIONS", 0).getBoolean("isRequestOverlay", true);
                    if (z) {
                        AppLogger.log("requestPririraAgree-ScreenOverlay가 허용요청 팝업 표시");
                        // StatusFlag is set to false before the dialog appears.
                        StatusFlag.update(Boolean.FALSE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(pririraContextHolder.contextRef.get());
                        builder.setTitle("알림");
                        builder.setMessage("'보이는 ARS' 서비스 제공을 위하여 고객님의 정보 제공 동의가 필요합니다.\n\n○ 제공되는 정보 : 휴대전화번호, 앱푸시ID\n○ 제공받는자 : (주)콜게이트\n○ 제공기간 : 동의 철회시 또는  앱 삭제시까지\n\n※ 통화 중 보이는 ARS 서비스 이용을 위해 전화번호 및 '다른 앱 위에 표시되는 앱' 권한 허용이 꼭 필요합니다.\n○ 동의(설정하기) 선택 후 권한을 ON으로 설정하신 다음, 단말기의 이전버튼을 눌러주세요.");
                        // Back and outside touches cannot close the dialog, so it ends only
                        // through one of its two buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton("동의(설정하기)", new PositiveClickListener(emitter, 1));
                        builder.setNegativeButton("다시보지않기", new NegativeClickListener(emitter, 1));
                        builder.create().show();
                        // Returns without emitting, because the button listeners were built with
                        // the same emitter and finish the stream.
                        return;
                    } else if (Settings.canDrawOverlays(pririraContextHolder.contextRef.get())) {
                        pririraContextHolder.launcherLinker.initPririraSDK("YOUR_PRIRIRA_ID", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
                        Log.d("PERMISSIONS_PRIRIRA", "init_pririra_requestPririraAgree-isRequestScreenOverlay-candraw");
                    }
                } else {
                    // Below API level 23 the SDK is initialised without any overlay check.
                    pririraContextHolder.launcherLinker.initPririraSDK("YOUR_PRIRIRA_ID", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
                }
                // Reached whenever no dialog was shown, whether or not the SDK was initialised, so
                // these paths complete with true.
                CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
                streamEmitter.emitNext(Boolean.TRUE);
                streamEmitter.emitComplete();
                return;
            default:
                // For this type the stream is not completed here; that is left to the callback
                // queued below.
                PririraContextHolder pririraContextHolder2 = this.holder;
                Objects.requireNonNull(pririraContextHolder2);
                AppLogger.log("Init : rrequestScreenOverlay");
                // The package: URI points the settings screen at this app's own entry.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + pririraContextHolder2.contextRef.get().getPackageName()));
                Context context = pririraContextHolder2.contextRef.get();
                ContextEmitterCallback callback = new ContextEmitterCallback(pririraContextHolder2, emitter, 6);
                // The shared static request deque is created on first use by whichever flow gets
                // there first.
                if (ProxyActivity.C == null) {
                    ProxyActivity.C = new ArrayDeque<>();
                }
                // The request is queued before ProxyActivity is launched, so it is already in
                // place when that activity starts.
                ProxyActivity.C.push(new ResultRequest(intent, callback));
                context.startActivity(new Intent(context, ProxyActivity.class).addFlags(65536));
                return;
        }
    }
}
