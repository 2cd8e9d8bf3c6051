/*
 * Text helpers that accept null without throwing.
 */
package unnamed;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * True for null and for text of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Hides the middle four digits of an 11-digit phone number: 13812345678 gives 138****5678.
     * Other text is returned unchanged.
     */
    public static String maskPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps characters 0 to 2 and 7 to 10 and masks 3 to 6, whatever those characters are, so
        // any 11-character text is masked, digits or not.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
