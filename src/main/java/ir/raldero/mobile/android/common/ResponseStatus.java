/*
 * Translates a numeric status into a ResponseStatus. Specific codes are checked first, then the
 * hundreds digit picks a general class. The value 1001 is not an HTTP code but maps to APP_ERROR.
 */
package ir.raldero.mobile.android.common;

public enum ResponseStatus {
    UNKNOWN, APP_ERROR,
    SUCCESSFUL,
    INTERNAL_SERVER_ERROR,
    SERVICE_UNAVAILABLE,
    BAD_REQUEST,
    UNAUTHORIZED,
    CONNECTION_ERROR,
    EXPIRED_VERSION,
    NOT_FOUND,
    NOT_ACCEPTABLE,
    TOO_MANY_REQUEST,
    EXPECTATION_FAILED,
    PRECONDITION_REQUIRED,
    PRECONDITION_FAILED;

    public static ResponseStatus getEnumValue(int status) {

        // The explicit cases run before the range checks, so 502 and 503 map to their own values
        // rather than INTERNAL_SERVER_ERROR.
        switch (status) {

            case 400:
                return BAD_REQUEST;

            case 401:
                return UNAUTHORIZED;

            case 404:
                return NOT_FOUND;

            case 406:
                return NOT_ACCEPTABLE;

            case 412:
                return PRECONDITION_FAILED;

            case 417:
                return EXPECTATION_FAILED;

            case 426:
                return EXPIRED_VERSION;

            case 502:
                return CONNECTION_ERROR;

            case 503:
                return SERVICE_UNAVAILABLE;

            case 1001:
                return APP_ERROR;

            case 428:
                return PRECONDITION_REQUIRED;

            case 429:
                return TOO_MANY_REQUEST;

        }

        // Integer division picks the class: 204 gives SUCCESSFUL, 500 gives INTERNAL_SERVER_ERROR,
        // and 403 or a negative status gives UNKNOWN.
        if (status / 100 == 2)
            return SUCCESSFUL;
        else if (status / 100 == 5)
            return INTERNAL_SERVER_ERROR;
        else
            return UNKNOWN;
    }
}
