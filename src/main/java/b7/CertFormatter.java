package b7;

/**
 * Texts of a certificate row: the subject's first OU, and the common name without its "(...)" suffix.
 */
public class CertFormatter {
    public static String formatSubject(String subjectDn) {
        if (subjectDn == null) return "";
        for (String part : subjectDn.split(",")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("OU")) return pair[1].trim();
        }
        return "";
    }

    public static String formatCommonName(String commonName) {
        if (commonName == null) return "";
        int cut = commonName.indexOf('(');
        return cut < 0 ? commonName : commonName.substring(0, cut);
    }
}
