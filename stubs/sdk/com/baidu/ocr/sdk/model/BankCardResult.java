/* Stand-in for the Baidu OCR SDK: a recognised bank card (never produced by the stand-in: it has no licence). */
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    private String bankCardNumber;

    private BankCardResult() {
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }
}
