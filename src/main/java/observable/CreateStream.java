/*
 * Small push stream: subscribe wraps the observer in a StreamEmitter and lets the source produce
 * through it, either now or later from a callback. The emitter's done flag makes the first
 * completion or error final.
 */
package observable;

import reactive.Emitter;
import reactive.StreamSource;

/**
 * Runs a StreamSource and hands what it emits to an observer.
 */
public class CreateStream {

    public interface Observer {
        void onNext(Object value);

        void onComplete();

        void onError(Throwable error);
    }

    public final StreamSource source;

    public CreateStream(StreamSource source) {
        this.source = source;
    }

    /**
     * A throw from produce becomes onError, unless the stream has already completed or failed, in
     * which case it is dropped.
     */
    public void subscribe(Observer observer) {
        StreamEmitter emitter = new StreamEmitter(observer);
        try {
            source.produce(emitter);
        } catch (Throwable t) {
            emitter.emitError(t);
        }
    }

    /** Passes values on until the stream completes or fails; later calls are dropped. */
    public static class StreamEmitter implements Emitter {

        public final Observer observer;

        /**
         * Set by the first emitComplete or emitError; emitNext never sets it, so values keep
         * flowing until then.
         */
        public boolean done;

        public StreamEmitter(Observer observer) {
            this.observer = observer;
        }

        public void emitNext(Object value) {
            if (!done) {
                observer.onNext(value);
            }
        }

        public void emitComplete() {
            if (!done) {
                done = true;
                observer.onComplete();
            }
        }

        public void emitError(Throwable error) {
            if (!done) {
                done = true;
                observer.onError(error);
            }
        }
    }
}
