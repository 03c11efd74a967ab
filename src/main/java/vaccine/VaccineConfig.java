package vaccine;

/**
 * The vaccine's site id and licence key, read from the manifest's meta-data by the intro step.
 */
public class VaccineConfig {

    public static String siteId;

    public static String licenseKey;

    public static boolean configured;
}
