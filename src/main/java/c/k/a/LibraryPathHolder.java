package c.k.a;

/** The path the SmartMedic engine library was last loaded from. */
public final class LibraryPathHolder {
    public static String path = "";

    private LibraryPathHolder() {
    }
}
