package callbacks;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.pririra.launcher.PririraConstants;

import app.setup.PririraContextHolder;
import observable.CreateStream;
import proxyresult.ResultRequest;
import reactive.Emitter;

/**
 * Back from the overlay-permission settings: with the permission the visible-ARS SDK starts and the
 * consent is not asked again; the step emits whether the permission was given.
 */
public class ContextEmitterCallback implements ResultRequest.Callback {

    public final PririraContextHolder holder;

    public final Emitter emitter;

    public final int id;

    public ContextEmitterCallback(PririraContextHolder holder, Emitter emitter, int id) {
        this.holder = holder;
        this.emitter = emitter;
        this.id = id;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        Context context = holder.contextRef.get();
        boolean allowed = context != null && Settings.canDrawOverlays(context);
        if (allowed) {
            context.getSharedPreferences("INTRO_PERMISSIONS", 0).edit().putBoolean("isRequestOverlay", false).commit();
            holder.launcherLinker.initPririraSDK("YOUR_PRIRIRA_ID", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
        }
        CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
        streamEmitter.emitNext(allowed);
        streamEmitter.emitComplete();
    }
}
