/*
 * Stand-in for the Baidu OCR SDK's ID card parameters.
 */
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {
    String idCardSide;
    boolean detectDirection;
    int imageQuality;

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }
}
