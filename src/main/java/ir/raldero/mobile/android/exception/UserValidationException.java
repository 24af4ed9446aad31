package ir.raldero.mobile.android.exception;

/**
 * A profile value that failed validation; field is the profile key the error belongs to.
 */
public class UserValidationException extends Exception {
    private final String field;

    public UserValidationException(String message, String field) {
        super(message);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
