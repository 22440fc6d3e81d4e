/*
 * Checks the format of strings: JSON-like prefixes, URL prefixes, names, phone numbers, emails and
 * identity card numbers. The regex checks go through matchesRegex, which compiles the pattern on
 * every call and needs the whole string to match. Card numbers are checked by a nested checker
 * that picks a rule by length.
 */
package prilalio.common.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Validator {


    public static boolean isJsonObject(String jsonStr) {
        // Tests the leading bracket only; the rest of the text is not parsed.
        return !TextUtils.isEmpty(jsonStr) && jsonStr.matches("^\\{.*");
    }

    public static boolean isJsonArray(String jsonStr) {
        return !TextUtils.isEmpty(jsonStr) && jsonStr.matches("^\\[.*");
    }

    /**
     * Accepts any string starting with "http", which already covers "https", or with the asset
     * file prefix.
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        else if (url.startsWith("http")) return true;
        else if (url.startsWith("https")) return true;
        else if (url.startsWith("file:///android_asset")) return true;
        else return false;
    }


    public static boolean isChineseOrLetters(String name) {
        // Matches either CJK characters only or Latin words each followed by at most one space, so
        // "John Smith" passes while "John  Smith" and mixed scripts fail.
        return matchesRegex("^([\\u4e00-\\u9fa5]+|([a-zA-Z]+\\s?)+)$", name);
    }

    public static boolean isPhoneNumber(String s) {
        // Allows an optional "+" and two-digit prefix with an optional hyphen, then needs 11
        // digits starting with 1.
        return matchesRegex("^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$", s);
    }

    public static boolean isEmail(String s) {
        // No case-insensitive flag is set, so upper-case letters fail.
        return matchesRegex("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", s);
    }

    public static boolean matchesRegex(String regex, String s) {
        return Pattern.compile(regex).matcher(s).matches();
    }

    public static boolean matches(String regex, String s) {
        return matchesRegex(regex, s);
    }


    public static boolean isIdCard(String cardId) {
        IdCardChecker checker = new IdCardChecker();
        return checker.isValid(cardId);

    }


    private static class IdCardChecker {
        /**
         * Seventeen weights, one per leading character; the weighted sum mod 11 indexes checkCodes
         * to give the expected last character.
         */
        final int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        final char[] checkCodes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

        public boolean isValid(String cardId) {
            if (TextUtils.isEmpty(cardId)) return false;
            boolean valid = false;
            int length = cardId.length();
            // Lengths other than 15 and 18 are invalid, and a NumberFormatException from the
            // 15-character check also counts as invalid.
            if (15 == length) {
                try {
                    valid = checkFifteenDigit(cardId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (18 == length) {
                valid = checkEighteenDigit(cardId);
            }
            return valid;
        }

        public boolean checkEighteenDigit(String cardId) {
            boolean checked = false;
            // Upper-casing lets a lower-case 'x' match 'X'; for example, a sum of 100 gives 100
            // mod 11 = 1, so the last character must be '0'.
            cardId = cardId.toUpperCase();
            int weightsCount = weights.length;
            int sum = 0;
            for (int i = 0; i < weightsCount; i++) {
                sum = sum + Character.getNumericValue(cardId.charAt(i)) * weights[i];
            }
            int checkCodeIndex = sum % 11;
            if (checkCodes[checkCodeIndex] == cardId.charAt(17)) {
                checked = true;
            }
            return checked;
        }

        public boolean checkFifteenDigit(String cardId) {
            String birth = cardId.substring(6, 11);
            // True only if the whole id parses as a long and prints back unchanged, so a leading
            // zero fails and non-digits throw up to isValid; a failed birth-date parse also
            // returns false.
            boolean correct = cardId.equals(String.valueOf(Long.parseLong(cardId)));
            try {
                new SimpleDateFormat("yyMMdd", Locale.CHINA).parse(birth);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return correct;
        }


    }

}
