/*
 * Turns a positive dialog button press into the intro step's result: it emits TRUE and then
 * completes the step's stream, so the splash screen moves on.
 */
package dialogs;

import android.content.DialogInterface;

import observable.CreateStream;
import reactive.Emitter;

/**
 * The user agrees in an intro dialog: the step emits TRUE.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {

    public final Emitter emitter;

    public final int id;

    public PositiveClickListener(Emitter emitter, int id) {
        this.emitter = emitter;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any Emitter that is not a CreateStream.StreamEmitter fails here with a
        // ClassCastException.
        CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
        streamEmitter.emitNext(Boolean.TRUE);
        streamEmitter.emitComplete();
    }
}
