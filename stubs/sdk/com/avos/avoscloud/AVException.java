/* Stand-in for the LeanCloud SDK: a failed cloud request. */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int CONNECTION_FAILED = 100;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** What every cloud request answers here: there is no LeanCloud service behind the stand-in. */
    static AVException unreachable() {
        return new AVException(CONNECTION_FAILED, "LeanCloud is not reachable");
    }
}
