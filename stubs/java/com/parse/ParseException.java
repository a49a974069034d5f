// Stand-in for the Parse SDK's ParseException: an error code and message handed to callbacks.
package com.parse;

public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
