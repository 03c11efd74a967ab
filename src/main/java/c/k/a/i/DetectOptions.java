package c.k.a.i;

/** The option the SmartMedic engine is given before it reports its detected packages. */
public final class DetectOptions {
    public static String optionName = "";
    public static String optionValue = "";

    private DetectOptions() {
    }
}
