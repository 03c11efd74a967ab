package nts.app.core.event;

/**
 * An event of the certificate screens.
 */
public class PkiEvent {
}
