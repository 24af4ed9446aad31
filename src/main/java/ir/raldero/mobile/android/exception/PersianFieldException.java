/*
 * UserValidationException with a constant message; the field key comes from callers.
 */
package ir.raldero.mobile.android.exception;

public class PersianFieldException extends UserValidationException {
    public PersianFieldException(String field) {
        super("فقط حروف فارسی وارد کنید", field);
    }
}
