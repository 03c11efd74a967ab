/*
 * Declares a final Thread subclass that adds no fields, methods or behaviour.
 */
package app.quavefen;

public final class ConnectionThread extends Thread {
}
