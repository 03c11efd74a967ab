package reactive;

/**
 * An intro step: produces its results through the emitter, now or later from a callback.
 */
public interface StreamSource {

    void produce(Emitter emitter);
}
