package callbacks;

import app.quavifen.QuaviFenContext;
import kr.go.galredor.model.RxResultData;
import observable.CreateStream;
import reactive.Emitter;

/**
 * The waiting room's result: a pass lets the intro go on; the user's stop or a block ends the app;
 * an error of the queue service does not keep the user out.
 */
public class EmitterCallback implements QuaviFenContext.ResultListener {

    public final Emitter emitter;

    public final int id;

    public EmitterCallback(Emitter emitter, int id) {
        this.emitter = emitter;
        this.id = id;
    }

    @Override
    public void onResult(QuaviFenContext context, QuaviFenContext.ResultCode resultCode) {
        if (resultCode == QuaviFenContext.ResultCode.Continue || resultCode == QuaviFenContext.ResultCode.ContinueDebug
                || resultCode == QuaviFenContext.ResultCode.ContinueInterval) {
            return; // still waiting: the queue reports again
        }
        CreateStream.StreamEmitter streamEmitter = (CreateStream.StreamEmitter) emitter;
        if (resultCode.isSuccess()) {
            streamEmitter.emitNext(new RxResultData(true));
        } else if (resultCode == QuaviFenContext.ResultCode.UserStop || resultCode == QuaviFenContext.ResultCode.Block
                || resultCode == QuaviFenContext.ResultCode.IpBlock) {
            streamEmitter.emitNext(new RxResultData(false, RxResultData.RESULT_CODE.FAIL_WITH_FINISH_DIALOG, null));
        } else {
            streamEmitter.emitNext(new RxResultData(false, RxResultData.RESULT_CODE.FAIL_WITH_CONTINUE, null));
        }
        streamEmitter.emitComplete();
    }
}
