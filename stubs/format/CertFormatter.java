/* Part of the stand-in for the MCore permission library (not served), under the name the push library calls. */
package format;

public class CertFormatter {
    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}
