package dialogs;

import android.content.DialogInterface;

import observable.CreateStream;
import reactive.Emitter;

/**
 * The user declines the visible-ARS consent ("다시보지않기"): it is not asked again and the step
 * emits FALSE.
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {

    public final Emitter emitter;

    public final int id;

    public NegativeClickListener(Emitter emitter, int id) {
        this.emitter = emitter;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((android.app.Dialog) dialog).getContext().getSharedPreferences("INTRO_PERMISSIONS", 0).edit()
                .putBoolean("isRequestOverlay", false).commit();
        CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
        streamEmitter.emitNext(Boolean.FALSE);
        streamEmitter.emitComplete();
    }
}
