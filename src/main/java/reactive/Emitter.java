package reactive;

/**
 * What an intro step emits its results through (see observable.CreateStream.StreamEmitter).
 */
public interface Emitter {
}
