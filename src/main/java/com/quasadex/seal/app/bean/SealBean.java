/*
 * Ties a seal's name and serial number to the serial number of its bound certificate; values are
 * kept exactly as set, with no validation or normalization.
 */
package com.quasadex.seal.app.bean;

/**
 * 印章与其绑定证书的序列号。
 */
public class SealBean {
    private String certSn;
    private String sealName;
    private String sealSn;

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealSn() {
        return sealSn;
    }

    public void setSealSn(String sealSn) {
        this.sealSn = sealSn;
    }
}
