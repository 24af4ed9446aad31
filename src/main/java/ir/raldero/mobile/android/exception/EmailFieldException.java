/*
 * A UserValidationException whose message is fixed; only the field varies.
 */
package ir.raldero.mobile.android.exception;

public class EmailFieldException extends UserValidationException {
    public EmailFieldException(String field) {
        super("ایمیل معتبر نیست", field);
    }
}
