/*
 * Builds a UserValidationException from a constant message and given field.
 */
package ir.raldero.mobile.android.exception;

public class NationalCodeFieldException extends UserValidationException {
    public NationalCodeFieldException(String field) {
        super("کد ملی معتبر نیست", field);
    }
}
