package on9888.app.on9888.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for validations
 * 1. check for empty.
 * 2. check numeric value.
 * 3. check valid number check.
 * 4. check bank spinner.
 * 5. check if two strings are equal.
 */
public class TextHelper {
    /**
     * Rejects "" and a single space only. Longer whitespace passes, and a null text throws.
     */
    public static boolean textCheck(String text) {
        return (!text.equals("") && !text.equals(" ") && !text.equals(null));
    }

    /**
     * Passes when valueSent is at least valueNeeded: 100 against 100 is true.
     */
    public static boolean numericValueCheck(int valueNeeded, int valueSent) {
        return (valueSent >= valueNeeded);
    }

    public static boolean numberCheck(String text) {
        // "01" followed by 8 or 9 digits, so 10 or 11 in all, e.g. "0123456789".
        Pattern p = Pattern.compile("^01\\d{8,9}$");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public static boolean bankCheck(String value) {
        // "0" is treated as no bank picked in the spinner.
        return !(value.equals("0"));
    }

    public static boolean equalCheck(String value1, String value2) {
        return value1.equals(value2);
    }

}
