// Stand-in for the outside io.bidmachine SDK: an error with a code and a message.
package io.bidmachine.utils;

public final class BMError {
    public static final BMError NoFill = new BMError(103, "No fill");
    public static final BMError NotLoaded = new BMError(104, "Ad is not loaded");
    public static final BMError RequestExpired = new BMError(107, "Request expired");

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BMError(" + code + ", " + message + ")";
    }
}
