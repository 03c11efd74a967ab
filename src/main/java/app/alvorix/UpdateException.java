package app.alvorix;

/** A definition update that could not be done. */
public class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
