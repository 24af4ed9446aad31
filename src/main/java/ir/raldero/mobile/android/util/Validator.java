/*
 * Static checks for user input: a ten-digit national code with a check digit, blank text, Persian
 * text, email, mobile numbers, and a landline prefix with its number. isPersian and isValidEmail
 * return true for null so optional fields pass, while isBlank treats null as empty.
 * TelephoneValidation keeps one shared instance that getInstance overwrites on every call.
 */
package ir.raldero.mobile.android.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$"
            , Pattern.CASE_INSENSITIVE);

    /**
     * The code must not be null. The first nine digits are weighted 10 down to 2 and summed modulo
     * 11; the tenth digit must equal that remainder when it is below 2, or 11 minus it otherwise.
     * For "1234567891" the sum is 210, which leaves 1, and the check digit is 1, so it is valid.
     */
    public static boolean isValidNationalCode(String code) {
        if (!code.matches("^\\d{10}$"))
            return false;
        final int check = Integer.parseInt(code.substring(9, 10));
        int s = 0;
        for (int i = 0; i < 9; i++)
            s = (s + Integer.parseInt(code.substring(i, i + 1)) * (10 - i)) % 11;
        return (s < 2 && check == s) || (s >= 2 && check + s == 11);
    }

    public static boolean isBlank(String input) {
        if (input == null) {
            return true;
        } else {
            // Only plain spaces are removed, so a string of tabs or newlines does not count as
            // blank.
            return input.replace(" ", "").length() == 0;
        }
    }

    /**
     * null is valid
     */
    public static boolean isPersian(String name) {
        if (name == null)
            return true;
        try {
            // Allows characters from the Unicode Arabic block, spaces, the Arabic comma and ASCII
            // digits; an empty string fails because at least one character is required.
            return name.matches("^[\\p{InArabic} ،0-9]+$");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        if (email == null)
            return true;
        final Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.find();
    }

    /**
     * Accepts 11 to 14 characters starting with "09", "+989" or "9"; the characters after the
     * prefix are not checked to be digits.
     */
    public static boolean isValidPhone(String input) {
        return input != null
                && input.length() >= 11
                && input.length() <= 14
                && (input.startsWith("09")
                || input.startsWith("+989")
                || input.startsWith("9"));
    }

    public static class TelephoneValidation {
        private static TelephoneValidation INSTANCE;
        private String prefix;
        private String telephone;

        private TelephoneValidation(String prefix, String telephone) {
            this.prefix = prefix;
            this.telephone = telephone;
        }

        /**
         * The prefix and telephone on the shared object are replaced on every call, so validate
         * must run before the next getInstance.
         */
        public static TelephoneValidation getInstance(String prefix, String telephone) {
            if (INSTANCE == null) {
                INSTANCE = new TelephoneValidation(prefix, telephone);
            } else {
                INSTANCE.prefix = prefix;
                INSTANCE.telephone = telephone;
            }
            return INSTANCE;
        }

        /**
         * Both fields must be given or both left blank; when both are given, the prefix must be
         * three characters starting with "0" and the telephone exactly eight characters. For
         * example, prefix "21" fails on its length before the leading zero is checked. The method
         * either returns true or throws.
         */
        public boolean validate() throws TelephoneValidationException {
            if (!isBlank(prefix)) {
                if (isBlank(telephone)) {
                    throw new TelephoneValidationException("تلفن ثابت وارد نشده", TelephoneValidationException.ValidationErrorKind.telephone);
                } else if (prefix.length() != 3) {
                    throw new TelephoneValidationException("کد شهر باید ۳ رقم باشد", TelephoneValidationException.ValidationErrorKind.prefix);
                } else if (!prefix.startsWith("0")) {
                    throw new TelephoneValidationException("کد شهر را با صفر وارد کنید", TelephoneValidationException.ValidationErrorKind.prefix);
                } else if (telephone.length() != 8) {
                    throw new TelephoneValidationException("تلفن باید ۸ رقم باشد", TelephoneValidationException.ValidationErrorKind.telephone);
                }
            } else if (!isBlank(telephone)) {
                throw new TelephoneValidationException("کد شهر وارد نشده", TelephoneValidationException.ValidationErrorKind.prefix);
            }
            return true;
        }

        public static class TelephoneValidationException extends Exception {
            public final ValidationErrorKind kind;

            public TelephoneValidationException(String message, ValidationErrorKind kind) {
                super(message);
                this.kind = kind;
            }

            public enum ValidationErrorKind {prefix, telephone}
        }
    }

}
