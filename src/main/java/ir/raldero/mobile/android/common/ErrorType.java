/*
 * Error categories, each paired with the Persian text shown to the user. UNKNOWN,
 * CONNECTION_ERROR, TIME_OUT and PARSER_FAILED share the same server-connection message.
 */
package ir.raldero.mobile.android.common;

public enum ErrorType {
    UNKNOWN("عدم برقراری ارتباط با سرور"),
    APP_ERROR("خطای داخلی برنامه"), NETWORK_ERROR("خطای اتصال ، اینترنت خود را بررسی کنید"), CONNECTION_ERROR("عدم برقراری ارتباط با سرور"),
    TIME_OUT("عدم برقراری ارتباط با سرور"), PARSER_FAILED("عدم برقراری ارتباط با سرور");

    private String message;

    ErrorType(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
