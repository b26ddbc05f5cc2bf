/*
 * Stand-in for the Baidu OCR SDK's ID card result.
 */
package com.baidu.ocr.sdk.model;

/**
 * Four fields only; the SDK's IDCardResult also gives address, birthday.
 */
public class IDCardResult {
    private final Word name, idNumber, signDate, expiryDate;

    public IDCardResult(String name, String idNumber, String signDate, String expiryDate) {
        this.name = new Word(name);
        this.idNumber = new Word(idNumber);
        this.signDate = new Word(signDate);
        this.expiryDate = new Word(expiryDate);
    }

    public Word getName() {
        return name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getSignDate() {
        return signDate;
    }

    public Word getExpiryDate() {
        return expiryDate;
    }
}
