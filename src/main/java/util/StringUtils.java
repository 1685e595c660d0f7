/*
 * String checks that take null without throwing.
 */
package util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Null, empty, or the text "null". */
    public static boolean isEmptyNull(String str) {
        // "null" gives true, but "NULL" gives false, since the comparison is case-sensitive.
        return isEmpty(str) || "null".equals(str);
    }

    /** Null or only white space. */
    public static boolean isBlank(String str) {
        // trim drops every character up to the space, so tabs and newlines count as blank.
        return str == null || str.trim().length() == 0;
    }

    /** ASCII text with at least one letter. */
    public static boolean isEnglish(String str) {
        boolean letter = false;
        // Null or empty skips the loop and returns false; "abc1" gives true, "123" false for want
        // of a letter, and "é" false, being above 0x7F.
        for (int i = 0; str != null && i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 0x80) {
                return false;
            }
            letter |= Character.isLetter(c);
        }
        return letter;
    }

    /** Neither a letter nor a digit: punctuation, a space or a sign. */
    public static boolean isSymbol(char c) {
        return !Character.isLetterOrDigit(c);
    }
}
