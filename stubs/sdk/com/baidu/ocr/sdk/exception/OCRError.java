/* Stand-in for the Baidu OCR SDK: a refused or failed recognition request. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
