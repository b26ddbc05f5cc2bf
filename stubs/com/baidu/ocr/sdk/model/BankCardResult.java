/*
 * Stand-in for the Baidu OCR SDK's bank card result.
 */
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    private final String bankCardNumber;

    public BankCardResult(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }
}
