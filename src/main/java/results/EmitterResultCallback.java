package results;

import android.content.Intent;

import kr.go.galredor.model.RxResultData;
import observable.CreateStream;
import proxyresult.ResultRequest;
import reactive.Emitter;

/**
 * Takes the background scan's result code: the exit choices (1200, 1240, 1250) end the app, any
 * other result lets the intro go on.
 */
public class EmitterResultCallback implements ResultRequest.Callback {

    public final Emitter emitter;

    public final int id;

    public EmitterResultCallback(Emitter emitter, int id) {
        this.emitter = emitter;
        this.id = id;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
        boolean exit = resultCode == 1200 || resultCode == 1240 || resultCode == 1250;
        streamEmitter.emitNext(exit ? new RxResultData(false, RxResultData.RESULT_CODE.FAIL_WITH_FINISH_DIALOG, null)
                : new RxResultData(true));
        streamEmitter.emitComplete();
    }
}
