/* Stand-in for the Baidu OCR SDK: the access token a valid licence grants (never granted by the stand-in). */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private AccessToken() {
    }
}
