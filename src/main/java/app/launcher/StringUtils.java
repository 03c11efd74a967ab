/*
 * Static string helpers: blank checks, lenient number parsing with caller defaults, trimming,
 * padding, and truncation by characters, bytes or display width. Also splitting, joining and
 * comparison with options. Many methods return an empty string, an empty array or the caller's
 * default for null or whitespace-only input instead of throwing. The int, long, float and double
 * parsers share one pipeline: an optional cut at the first '.', trim, removing leading '0's with
 * stripLeadingChar, a fallback string when nothing is left, and the default on any exception.
 * Several separators, suffixes and fallback strings come from oh.k and am.k calls.
 */
package app.launcher;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"UseValueOf", "DefaultLocale"})
public class StringUtils {

    // Unlike capitalizeWords with preserveCase true, this always lowercases first, so "hELLO"
    // (with no delimiter characters in it) comes out as "Hello".
    public static String capitalizeWordsOrEmpty(String word) {
        if (word == null || word.trim().equals("")) {
            return "";
        }
        return capitalizeWords(word, false);
    }

    public static String capitalizeWords(String word, boolean preserveCase) {
        if (word == null || word.trim().equals("")) {
            return "";
        }
        String working = word.trim();
        if (!preserveCase) {
            working = working.toLowerCase();
        }
        StringBuilder result = new StringBuilder(working.length());
        // The third argument makes each delimiter character its own token. Delimiters are copied
        // into the result, and the token after them starts with an uppercased character.
        StringTokenizer tok = new StringTokenizer(working, oh.k(""), true);
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            // StringTokenizer never returns an empty token, so charAt(0) always has a character to
            // read.
            result.append(Character.toUpperCase(token.charAt(0)));
            if (token.length() > 1) {
                result.append(token.substring(1));
            }
        }
        return result.toString();
    }

    // The whole input goes through Long.parseLong, so decimals, blanks and null throw
    // NumberFormatException instead of being formatted.
    public static String formatNumber(String numeric) {
        DecimalFormat fmt = new DecimalFormat(am.k(""));
        return fmt.format(Long.parseLong(numeric));
    }

    // Returns true for blank input, or when the trimmed value differs from the oh.k text while
    // ignoring case.
    public static boolean isBlankOrNotSentinel(String value) {
        if (isBlank(value)) {
            return true;
        }
        return !value.trim().equalsIgnoreCase(oh.k(""));
    }

    // Measures with the platform default charset against twice maxBytes. When the string is
    // longer, it copies characters until the running byte count reaches that limit, keeping the
    // character that crosses it, and then appends the oh.k suffix. Example: maxBytes 2 and
    // "abcdef" (6 bytes > 4) give "abcd" plus the suffix. The loop always ends by break, because
    // the total exceeds the limit. str must not be null.
    public static String truncateToBytes(String str, int maxBytes) {
        if (str.getBytes().length > (maxBytes * 2)) {
            String result = "";
            int idx = 0;
            int num = 0;
            while (idx < str.length()) {
                result += str.substring(idx, idx + 1);
                num += str.substring(idx, idx + 1).getBytes().length;
                if (num >= (maxBytes * 2)) {
                    break;
                }
                idx++;
            }
            result += oh.k("");
            return result;
        }
        return str;
    }

    // Null input and any index outside 0..length-1 both give defaultValue rather than an
    // exception.
    public static char charAtOrDefault(String s, int index, char defaultValue) {
        if (s == null) {
            return defaultValue;
        } else if (index < 0 || index >= s.length()) {
            return defaultValue;
        } else {
            return s.charAt(index);
        }
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.equals("") && !value.trim().equals("");
    }

    // Exact negation of isNotBlank: null, "" and strings that trim to "" all count as blank.
    public static boolean isBlank(String value) {
        return !(value != null && !value.equals("") && !value.trim().equals(""));
    }

    // Tries the am.k pattern first and parses its first match directly. Otherwise it takes the
    // first match of the oh.k pattern with the am.k text appended. Blank input or no match gives
    // 0, and a match that Double cannot parse throws.
    public static double parseDoubleLoose(String value) {
        if (!isBlank(value)) {
            String v = StringUtils
                    .regexFind(value, am.k(""));
            if (!isBlank(v)) {
                return Double.parseDouble(v);
            }
            v = regexFind(value, oh.k(""));
            if (!isBlank(v)) {
                return Double.parseDouble(v + am.k(""));
            }
        }
        return 0;
    }

    // Reflects only over public fields, including inherited public ones. Non-final fields whose
    // current value is a String are replaced by their trimmed value. Any reflection error ends the
    // loop early with a printed stack trace, so the same instance comes back partly trimmed.
    public static Object trimStringFields(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            Class<?> clss = obj.getClass();
            Field[] fields = clss.getFields();
            for (int i = 0; i < fields.length; i++) {
                Object val = fields[i].get(obj);
                if (val instanceof String && !Modifier.isFinal(fields[i].getModifiers())) {
                    String tval = ((String) val).trim();
                    fields[i].set(obj, tval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Example: "abcde" with num 2 gives "abc". A num larger than the length gives "". A negative
    // num moves idx past the end, and substring then throws.
    public static String removeTrailingChars(String word, int num) {
        int idx = word.length() - num;
        if (idx < 0) return "";
        return word.substring(0, idx);
    }

    // Returns the first non-blank element exactly as passed, not trimmed. For example, ("", " ",
    // "x ") gives "x ". No arguments or no non-blank element gives "".
    public static String firstNonBlank(String... values) {
        if (values == null || values.length <= 0) {
            return "";
        }
        String tval = null;
        int i = 0;
        while (i < values.length) {
            if (isNotBlank(values[i])) {
                tval = values[i];
                break;
            } else {
                i++;
            }
        }
        if (isNotBlank(tval)) {
            return tval;
        }
        return "";
    }

    // Characters below 0x80 count as width 1, all others as width 2; characters that do not fit are skipped.
    public static String truncateToDisplayWidth(String s, int length) {

        if (!StringUtils.isNotBlank(s)) {
            return "";
        }

        if (length <= 0)
            return "";

        int width = 0;
        StringBuffer buffer = new StringBuffer();
        char[] c = s.toCharArray();

        for (int i = 0; i < c.length; i++) {
            // Narrow characters that come after a skipped wide one can still fit. With length 2
            // and "a中b": 'a' brings the width to 1, '中' would make 3 and is skipped, and 'b' makes
            // 2, giving "ab" plus the suffix.
            int next = width + (c[i] < 128 ? 1 : 2);
            if (next <= length) {
                buffer.append(c[i]);
                width = next;
            }
        }

        // The buffer is shorter than the input exactly when at least one character was skipped,
        // and only then is the oh.k suffix added.
        if (buffer.length() < s.length()) {
            buffer.append(oh.k(""));
        }

        return buffer.toString();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    // Decodes text by XOR-ing characters from the end, alternating the keys 0x3d and 0x1a.
    public static String xorDecode(String value) {
        int length = value.length();
        char[] out = new char[length];
        // Each pass handles one pair from the end: index i gets 0x3d and index i-1 gets 0x1a. For
        // length 4, indexes 3,2,1,0 get 3d,1a,3d,1a. For length 3, index 0 is processed alone with
        // 0x3d and the break ends the loop.
        int i = length - 1;
        while (i >= 0) {
            char current = value.charAt(i);
            int prev = i - 1;
            out[i] = (char) (current ^ 0x3d);
            if (prev < 0) {
                break;
            }
            i = prev - 1;
            out[prev] = (char) (value.charAt(prev) ^ 0x1a);
        }
        return new String(out);
    }

    // Example: "007.5" is trimmed, becomes "7.5" after the zeros are removed, and parses to 7.5.
    // "000" makes stripLeadingChar return null, which counts as blank, so the am.k fallback is
    // parsed instead. Any parse failure returns def.
    public static float parseFloatOr(String str, float def) {
        if (StringUtils.isBlank(str)) {
            return def;
        }
        float result = def;
        try {
            String s = str.trim();
            s = stripLeadingChar(s, '0');
            if (StringUtils.isBlank(s)) {
                s = am.k("");
            }
            result = Float.parseFloat(s);
        } catch (Exception e) {
            return def;
        }
        return result;
    }

    // Same pipeline as parseFloatOr, parsed as a double.
    public static double parseDoubleOr(String str, double def) {
        if (StringUtils.isBlank(str)) {
            return def;
        }
        double result = def;
        try {
            String s = str.trim();
            s = stripLeadingChar(s, '0');
            if (StringUtils.isBlank(s)) {
                s = am.k("");
            }
            result = Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
        return result;
    }

    // Uses the platform default charset. Whitespace-only input counts as blank and gives 0, even
    // though it has bytes.
    public static int byteLength(String value) {
        return StringUtils.isBlank(value) ? 0 : value.getBytes().length;
    }

    public static int parseIntOrDefault(String value, int def) {
        return parseIntLoose(value, def, false);
    }

    // With decimal true, the text after the first '.' is dropped, so "12.9" gives 12 (truncated,
    // not rounded). A leading '.' replaces the whole string with the am.k fallback. Without
    // decimal, "12.9" fails Integer.parseInt and def is returned. Only '0' characters are removed,
    // so "-05" keeps its form and parses to -5.
    public static int parseIntLoose(String str, int def, boolean decimal) {
        if (StringUtils.isBlank(str)) {
            return def;
        }

        int result = def;
        try {
            if (decimal) {
                int pos = str.indexOf('.');
                if (pos == 0) {
                    str = am.k("");
                } else if (pos > 0) {
                    // The range 0..pos always lies within the string, so the oh.k default is not
                    // reached here.
                    str = substringOrDefault(str, 0, pos, oh.k(""));
                }
            }
            str = str.trim();
            str = stripLeadingChar(str, '0');
            if (StringUtils.isBlank(str)) {
                str = am.k("");
            }
            result = Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        }
        return result;
    }

    // Blank input goes through byteLength and yields 0. An unknown charset name throws
    // UnsupportedEncodingException.
    public static int byteLengthInCharset(String value, String charset)
            throws UnsupportedEncodingException {

        int result = 0;

        if (StringUtils.isBlank(value)) {
            result = byteLength(value);
        } else {
            result = value.getBytes(charset).length;
        }
        return result;
    }

    // Removes the prefix again and again while the remainder stays longer than the prefix. So
    // "ababx" with "ab" gives "x", and "abab" with "ab" stops at "ab" instead of "".
    public static String stripRepeatedPrefix(String word, String prefix) {
        if (word == null || word.length() <= 0) {
            return word;
        }

        if (prefix == null || prefix.length() <= 0) {
            return word;
        }

        String result = word;

        while (result.length() > prefix.length() && result.startsWith(prefix)) {
            if (result.length() > prefix.length()) {
                result = result.substring(prefix.length());
            }
        }
        return result;
    }

    // Both strings are lowercased, so null for either argument throws.
    public static int indexOfIgnoreCase(String s, String substr, int fromIndex) {
        return s.toLowerCase().indexOf(substr.toLowerCase(), fromIndex);
    }

    // Returns the smallest index at or after fromIndex where any non-blank word occurs. On equal
    // indexes the longer word wins, and -1 means none was found. A negative fromIndex is treated
    // as 0. Example: "foobar" with {"bar", "oba"} finds 3 and then 2, and returns 2.
    public static int indexOfFirstAny(String text, String[] cwords, int fromIndex) {

        if (text == null || cwords == null) {
            return -1;
        }

        if (cwords.length <= 0 || fromIndex >= text.length()) {
            return -1;
        }

        if (fromIndex < 0) {
            fromIndex = 0;
        }

        int[] indexes = new int[cwords.length];

        int lowest = 0;

        for (int i = 0; i < cwords.length; i++) {

            if (cwords[i] == null || cwords[i].trim().equals("")) {
                indexes[i] = -1;
            } else {
                indexes[i] = text.indexOf(cwords[i], fromIndex);
            }

            // The current best is replaced when it has no match yet, when this word was found at a
            // strictly smaller index, or when it was found at the same index and is longer.
            // indexes[i] >= 0 ensures cwords[i] is non-null before its length is read.
            if (indexes[lowest] == -1 || indexes[i] >= 0
                    && (indexes[i] <= indexes[lowest] && indexes[i] != indexes[lowest]
                    || indexes[i] == indexes[lowest]
                    && cwords[i].length() > cwords[lowest].length())) {

                lowest = i;
            }
        }
        return indexes[lowest];
    }

    // Keeps only ASCII letters and digits, so "a-1 é" gives "a1". Blank input gives "".
    public static String keepAlphanumeric(String text) {
        String target = "";
        int len = StringUtils.isBlank(text) ? 0 : text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (isAsciiLetterChar(c) || isDigitChar(c)) {
                target = target + c;
            }
        }
        target = StringUtils.nullToEmpty(target);
        return target;
    }

    public static long parseLongOrDefault(String s, long def) {
        return parseLongLoose(s, def, false);
    }

    // Same pipeline as parseIntLoose, with the oh.k and am.k fallbacks swapped: a leading '.' and
    // an all-zero value both become the oh.k text. Any failure returns def.
    public static long parseLongLoose(String s, long def, boolean isDecimal) {
        long result = def;

        if (StringUtils.isBlank(s)) {
            return result;
        }

        try {

            if (isDecimal) {
                int pos = s.indexOf('.');
                if (pos == 0) {
                    s = oh.k("");
                } else if (pos > 0) {
                    s = StringUtils.substringOrDefault(s, 0, pos, am.k(""));
                }
            }

            s = s.trim();
            s = stripLeadingChar(s, '0');
            if (StringUtils.isBlank(s)) {
                s = oh.k("");
            }
            result = Long.parseLong(s);
        } catch (Exception e) {
            result = def;
        }
        return result;
    }

    // Appends each token followed by the am.k separator, then removes the last character of the
    // joined string. An empty array gives "", and a null array throws.
    public static String joinTokens(String[] toks) {

        String result = "";
        int i = 0;
        while (i < toks.length) {
            result = new StringBuilder().insert(0, result).append(toks[i]).append(am.k("")).toString();
            i++;
        }
        result = result.substring(0, Math.max(0, result.length() - 1));
        return result;
    }

    // Row r holds r+1 entries (row 0 has 1, row 11 has 12), so col must be 0..row and row 0..11.
    // Other values throw ArrayIndexOutOfBoundsException. The table is rebuilt on every call.
    public static String tableEntry(int row, int col) {
        String result;
        String choices[][] = {
                {am.k("")},
                {oh.k(""), am.k("")},
                {oh.k(""), am.k(""), oh.k("")},
                {am.k(""), oh.k(""), am.k(""), oh.k("")},
                {am.k(""), oh.k(""), am.k(""), oh.k(""), am.k("")},
                {oh.k(""), am.k(""), oh.k(""), am.k(""), oh.k(""),
                        am.k("")},
                {oh.k(""), am.k(""), oh.k(""), am.k(""), oh.k(""),
                        am.k(""), oh.k("")},
                {am.k(""), oh.k(""), am.k(""), oh.k(""), am.k(""),
                        oh.k(""), am.k(""), oh.k("")},
                {am.k(""), oh.k(""), am.k(""), oh.k(""), am.k(""),
                        oh.k(""), am.k(""), oh.k(""), am.k("")},
                {oh.k(""), am.k(""), oh.k(""), am.k(""), oh.k(""),
                        am.k(""), oh.k(""), am.k(""), oh.k(""), am.k("")},
                {oh.k(""), am.k(""), oh.k(""), am.k(""), oh.k(""),
                        am.k(""), oh.k(""), am.k(""), oh.k(""), am.k(""),
                        oh.k("")},
                {am.k(""), oh.k(""), am.k(""), oh.k(""), am.k(""),
                        oh.k(""), am.k(""), oh.k(""), am.k(""), oh.k(""),
                        am.k(""), oh.k("")}
        };
        result = choices[row][col];
        return result;
    }

    public static boolean isAsciiLetterChar(char c) {
        int code = (int) c;
        return isAsciiLetterCode(code);
    }

    // 65–90 are 'A'–'Z' and 97–122 are 'a'–'z', so accented and other non-ASCII letters are
    // rejected.
    public static boolean isAsciiLetterCode(int code) {
        return code > 64 && code < 91 || code > 96 && code < 123;
    }

    // 48–57 are the ASCII digits '0'–'9'. Other Unicode digits are rejected.
    public static boolean isDigitCode(int code) {
        return code >= 48 && code <= 57;
    }

    public static boolean isDigitChar(char c) {
        int code = c;
        return isDigitCode(code);
    }

    // new Boolean(String) is true only for "true" in any case, so " TRUE " gives true. Every other
    // non-blank text gives false.
    public static boolean parseBooleanStrict(String value) {
        if (isBlank(value)) {
            return false;
        }
        value = value.trim();
        return new Boolean(value);
    }

    public static String trimOrEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s.trim();
    }

    // Null is not tolerated here, so a null on either side makes this return true.
    public static boolean notEqualsIgnoreCaseTrimmed(String s1, String s2) {
        return !equalsWithOptions(s1, s2, false, true, true);
    }

    public static boolean equalsIgnoreCaseTrimmed(String s1, String s2) {
        return equalsWithOptions(s1, s2, false, true, true);
    }

    public static boolean notEqualsWithOptions(String s1, String s2,
                                               boolean nullTolerant, boolean trim, boolean ignoreCase) {
        return !StringUtils.equalsWithOptions(s1, s2, nullTolerant, trim,
                ignoreCase);
    }

    // With allowNull false, any null gives false. With allowNull true, two nulls are equal and a
    // single null is not. Every path that continues therefore has two non-null strings. Example:
    // (" Ab", "ab ", false, true, true) is true.
    public static boolean equalsWithOptions(String s1, String s2,
                                            boolean allowNull, boolean trim, boolean ignoreCase) {
        if (!allowNull) {
            if (s1 == null || s2 == null) {
                return false;
            }
        } else {
            if (s1 == null && s2 == null) {
                return true;
            }
            if (s1 == null && s2 != null) {
                return false;
            }
            if (s1 != null && s2 == null) {
                return false;
            }
        }
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        if (trim) {
            s1 = s1.trim();
            s2 = s2.trim();
        }
        if (ignoreCase) {
            return s1.equalsIgnoreCase(s2);
        }
        return s1.equals(s2);
    }

    // Returns null, not "", when every character equals c. For example, "000" gives null, which
    // the parsers detect with isBlank. "00120" gives "120", and null or "" is returned unchanged.
    public static String stripLeadingChar(String str, char c) {
        String result = str;
        int idx = -1;
        if (str != null && str.length() > 0) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != c) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                result = str.substring(idx);
            } else {
                result = null;
            }
        }
        return result;
    }

    // Keeps limit-1 characters and adds the am.k suffix, so "abcdef" with limit 4 gives "abc" plus
    // the suffix. A limit of 0 makes substring throw.
    public static String truncateWithSuffix(String s, int limit) {
        if (s == null) {
            return "";
        }
        if (s.length() > limit) {
            s = s.substring(0, limit - 1) + am.k("");
        }
        return s;
    }

    // Shorter text is right-padded with fillChar, so "ab" with length 4 and '*' gives "ab**". For
    // text that is at least as long, truncateWithNoError cuts it to length and wins over strict.
    // Otherwise strict throws IllegalArgumentException when the text is longer. With neither flag,
    // longer text is returned unchanged.
    public static String padOrTruncate(String s, int length, char fillChar,
                                       boolean trim, boolean strict, boolean truncateWithNoError) {
        if (s == null) {
            s = "";
        }
        if (trim) {
            s = s.trim();
        }
        if (s.length() < length) {
            StringBuffer sb = new StringBuffer(length);
            sb.append(s);
            while (sb.length() < length) {
                sb.append(fillChar);
            }
            s = sb.toString();
        } else {
            if (truncateWithNoError) {
                if (s.length() != length) {
                    s = s.substring(0, length);
                }
            } else if (strict && s.length() > length) {
                throw new IllegalArgumentException(oh.k("") + length + am.k("")
                        + s.length());
            }
        }
        if (s == null)
            return "";
        return s;
    }

    // tokens is a set of delimiter characters, and empty tokens are dropped: "a,,b" with "," gives
    // {"a","b"}. A blank delimiter set gives the whole untrimmed str as one element. Any exception
    // yields an empty array.
    public static String[] tokenizeToArray(String str, String tokens) {

        if (str == null || str.trim().equals("")) {
            return new String[0];
        }
        if (tokens == null || tokens.trim().equals("")) {
            return new String[]{str};
        }

        StringTokenizer toks = new StringTokenizer(str, tokens);
        ArrayList<String> tk = new ArrayList<String>();
        String out[] = null;
        try {
            while (toks.hasMoreElements()) {
                tk.add(toks.nextToken());
            }
            out = new String[tk.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = (String) tk.get(i);
            }
        } catch (Exception e) {
            out = new String[0];
        }
        return out;
    }

    // begin greater than end passes the bounds checks but makes substring throw. The catch turns
    // that into d, so ("abc", 2, 1, "x") gives "x".
    public static String substringOrDefault(String str, int begin, int end,
                                            String d) {
        if (str == null || begin < 0 || begin > str.length() || end < 0
                || end > str.length()) {
            return d;
        }
        String s = null;
        try {
            s = str.substring(begin, end);
        } catch (Exception e) {
            s = d;
        }
        return s;
    }

    // Counts bytes in the platform default charset. With UTF-8, "中中中", begin 0 and a limit of 4
    // start at end 3 (9 bytes), then end 2 (6 bytes), then end 1 (3 bytes), which gives "中". A
    // null str or negative begin returns str itself.
    public static String substringWithinBytes(String str, int begin,
                                              int upToNByteSubstring) {
        if (str == null || begin < 0) {
            return str;
        }
        if (begin > str.length()) {
            return "";
        }

        // Shrink the end index until the substring fits into the byte limit
        int endIndex = Math.min(begin + upToNByteSubstring, str.length());
        String s = null;
        while (true) {
            s = StringUtils.substringOrDefault(str, begin, endIndex, str);
            if (s == null) {
                break;
            }
            if (s.getBytes().length > upToNByteSubstring) {
                endIndex--;
                continue;
            }
            break;
        }
        return s;
    }

    // begin equal to the length is allowed and gives "".
    public static String substringFromOrDefault(String str, int begin, String d) {
        if (str == null || begin < 0 || begin > str.length()) {
            return d;
        }
        String s = null;
        try {
            s = str.substring(begin);
        } catch (Exception e) {
            s = d;
        }
        return s;
    }

    // Returns the whole first match, or null for blank input or no match. The pattern is compiled
    // on every call, and an invalid regex throws PatternSyntaxException.
    public static String regexFind(String value, String regex) {
        if (isBlank(value)) {
            return null;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(value);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    // The search text is matched literally with indexOf, not as a regular expression, and
    // replacements do not overlap. Example: "aaa" with "aa" and "b" gives "ba". Whitespace-only
    // value gives "", and a null substitute removes the matches.
    public static String replaceAllLiteral(String value, String regularExp,
                                           String substitute) {

        if (value == null || value.trim().equals("")) {
            return "";
        }

        if (regularExp == null || regularExp.equals("")) {
            return value;
        }

        if (substitute == null) {
            substitute = "";
        }

        StringBuffer sb = new StringBuffer();
        int idx = 0;
        int len = regularExp.length();
        int pos;
        while ((pos = value.indexOf(regularExp, idx)) >= 0) {
            sb.append(value.substring(idx, pos));
            sb.append(substitute);
            idx = pos + len;
        }

        if (idx <= value.length()) {
            sb.append(value.substring(idx, value.length()));
        }
        return sb.toString();
    }

    // Always returns exactly maxtokens entries. Entry i covers characters i*width up to
    // (i+1)*width, and entries past the end are "". Example: "abcde", width 2, 4 tokens gives
    // {"ab","cd","e",""}. Text beyond maxtokens*width is dropped, and null str gives all "".
    public static String[] splitByWidth(String str, int width, int maxtokens) {

        if (width <= 0) {
            width = 1;
        }

        if (maxtokens <= 0) {
            return new String[0];
        }

        String[] out = new String[maxtokens];
        for (int i = 0; i < out.length; i++) {
            out[i] = substringOrDefault(str, i * width, Math.min((i + 1) * width, str == null ? 0 : str.length()), "");
        }

        return out;
    }

    // Always returns exactly max entries, and missing ones are "". Tokens beyond max are joined
    // back onto the last entry with delim. For example, ("a,b,c,d", ",", 2) gives {"a","b,c,d"}.
    public static String[] splitTokensToCount(String str, String delim, int max) {

        if (max <= 0) {
            return new String[0];
        }

        String parts[] = tokenizeToArray(str, delim);
        int j = 0;
        String out[] = new String[max];
        for (int i = 0; i < out.length; i++) {

            if (j < parts.length) {
                out[i] = parts[j];
                j++;
            } else {
                out[i] = "";
            }
        }

        while (j < parts.length) {
            out[max - 1] += delim + parts[j];
            j++;
        }

        return out;
    }

    // Unlike splitTokensToCount, parts beyond max are dropped instead of merged into the last
    // entry.
    public static String[] splitTrimmedToCount(String str, String delim, int max) {

        if (max <= 0) {
            return new String[0];
        }

        String parts[] = splitTrimmed(str, delim);
        int j = 0;
        String out[] = new String[max];
        for (int i = 0; i < out.length; i++) {

            if (j < parts.length) {
                out[i] = parts[j];
                j++;
            } else {
                out[i] = "";
            }
        }

        return out;
    }

    // The trimmed delim is matched as a whole string, not as a set of characters. Empty parts are
    // kept and every part is trimmed: "a, ,b," with "," gives {"a","","b",""}. When delim is blank
    // or absent, the original str comes back untrimmed as a single element.
    public static String[] splitTrimmed(String str, String delim) {
        if (isBlank(str)) {
            return new String[0];
        }
        if (isBlank(delim) || str.indexOf(delim.trim()) == -1) {
            String out[] = new String[] { str };
            return out;
        }
        str = str.trim();
        delim = delim.trim();

        ArrayList<String> out = new ArrayList<String>();
        int idx = 0;
        idx = str.indexOf(delim, idx);
        int count = 0;
        while (idx >= 0) {
            String s = str.substring(count, idx);
            count = idx + delim.length();
            idx = str.indexOf(delim, count);
            out.add(StringUtils.nullToEmpty(s).trim());
        }
        // count never exceeds the length, so the text after the last delimiter, possibly "", is
        // always added.
        if (count <= str.length()) {
            String s = str.substring(count, str.length());
            out.add(StringUtils.nullToEmpty(s).trim());
        }
        int size = out.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    // z selects the replacement for each '\n': 0 uses the oh.k text, 1 uses the am.k text followed
    // by the oh.k text, and 2 uses the am.k text. Any other z leaves the buffer empty and returns
    // "". A null s is caught, prints a stack trace and gives "".
    public static String convertNewlines(String s, int z) {
        try {
            int length = s.length();
            StringBuffer sbf = new StringBuffer(length);
            int i = 0;
            if (z == 0) {
                for (i = 0; i <= length - 1; i++)
                    if (s.charAt(i) == '\n')
                        sbf.append(oh.k(""));
                    else
                        sbf.append(s.charAt(i));
            }
            if (z == 1) {
                for (i = 0; i <= length - 1; i++)
                    if (s.charAt(i) == '\n') {
                        sbf.append(am.k(""));
                        sbf.append(oh.k(""));
                    } else
                        sbf.append(s.charAt(i));
            }
            if (z == 2) {
                for (i = 0; i <= length - 1; i++)
                    if (s.charAt(i) == '\n')
                        sbf.append(am.k(""));
                    else
                        sbf.append(s.charAt(i));
            }
            return sbf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Writes the oh.k separator only between values, with none at the end. Null or empty input
    // gives "".
    public static String joinInts(int[] values) {
        if (values == null) {
            return "";
        }
        String s = "";
        for (int i = 0; i < values.length; i++) {
            s = new StringBuilder().insert(0, s).append(values[i]).append("").toString();
            if (i < values.length - 1) {
                s = new StringBuilder().insert(0, s).append(oh.k("")).toString();
            }
        }
        return s;
    }

    // Wraps each token as the oh.k text, the token, then the am.k text, and finally removes the
    // last character of the whole string.
    public static String joinWithAffixes(String[] toks) {

        String s = "";
        int i = 0;
        while (i < toks.length) {
            s = new StringBuilder().insert(0, s).append(oh.k("")).append(toks[i]).append(am.k("")).toString();
            i++;
        }
        s = s.substring(0, Math.max(0, s.length() - 1));
        return s;

    }

    // Blank str gives an empty list, and a null delim gives the untrimmed str alone. Otherwise
    // tokens are trimmed and whitespace-only ones are dropped, so " a ; ;b" with ";" gives
    // ["a","b"].
    public static List<String> tokenizeNonBlank(String str, String delim) {

        if (isBlank(str)) {
            return new ArrayList<String>(0);
        }
        List<String> empty = new ArrayList<String>();
        if (delim == null) {
            empty.add(str);
            return empty;
        }

        StringTokenizer toks = new StringTokenizer(str, delim);
        List<String> result = new ArrayList<String>();

        try {
            while (toks.hasMoreElements()) {
                String s = toks.nextToken();
                if (isNotBlank(s)) {
                    result.add(s.trim());
                }
            }
        } catch (Exception e) {
            result = new ArrayList<String>(0);
        }
        return result;
    }

    // Runs one sample string through tokenizeToArray and then through splitTrimmed, printing each
    // resulting token between prefix and suffix texts so both results appear one after the other.
    public static void main(String[] args) {

        String s = oh.k("");

        System.out.println(am.k(""));
        String[] toks = tokenizeToArray(s, oh.k(""));
        for (int i = 0; i < toks.length; i++) {
            System.out.println(am.k("") + toks[i] + oh.k(""));
        }

        System.out.println(am.k(""));

        toks = splitTrimmed(s, oh.k(""));
        for (int i = 0; i < toks.length; i++) {
            System.out.println(am.k("") + toks[i] + oh.k(""));
        }
    }
}
