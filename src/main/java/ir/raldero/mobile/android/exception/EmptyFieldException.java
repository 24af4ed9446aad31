/*
 * Fixed-message UserValidationException; the caller supplies only the field key.
 */
package ir.raldero.mobile.android.exception;

public class EmptyFieldException extends UserValidationException {
    public EmptyFieldException(String field) {
        super("این فیلد نباید خالی باشد", field);
    }
}
