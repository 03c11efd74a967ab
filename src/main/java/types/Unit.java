/*
 * Provides a single shared instance whose text form is kotlin.Unit.
 */
package types;

public final class Unit {
    public static final Unit INSTANCE;

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

    static {
        INSTANCE = new Unit();
    }
}
