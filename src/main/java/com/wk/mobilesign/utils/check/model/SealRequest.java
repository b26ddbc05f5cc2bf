/*
 * Mutable holder for a new-seal submission: certificate and seal image as Base64 text, pass code,
 * seal name, type and id, device serial and seal authorization id. The co flag is fixed by the
 * constructor and has no setter, so it cannot change afterwards.
 */
package com.wk.mobilesign.utils.check.model;

/**
 * 印章新办信息
 */
public class SealRequest {
    private final boolean co;
    private String certB64;
    private String passCode;
    private String sealB64;
    private String sealName;
    private String sealType;
    private String sealId;
    private String deviceSN;
    /**
     * Starts as an empty string rather than null, unlike every other string field, so it reads as
     * empty when never set.
     */
    private String sealAuthId = "";

    public SealRequest(boolean isCo) {
        this.co = isCo;
    }

    public boolean isCo() {
        return co;
    }

    public String getCertB64() {
        return certB64;
    }

    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public String getSealB64() {
        return sealB64;
    }

    public void setSealB64(String sealB64) {
        this.sealB64 = sealB64;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getSealAuthId() {
        return sealAuthId;
    }

    public void setSealAuthId(String sealAuthId) {
        this.sealAuthId = sealAuthId;
    }
}
