/* Stand-in for the iFlytek speech SDK: a speech engine error. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** iFlytek's code for "no speech heard". */
    public static final int NO_SPEECH = 10118;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
