/*
 * Plain holder for certificate details. Each field is a String read and written through its own
 * getter and setter, with no checks or conversion, so dates and serial numbers keep whatever text
 * the caller stores.
 */
package com.quasadex.seal.app.bean;

/**
 * 证书信息：名称、到期日、序列号、用户标识与算法。
 */
public class CertBean {
    private String cn;
    private String endDate;
    private String sn;
    private String certG;
    private String alg;

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCertG() {
        return certG;
    }

    public void setCertG(String certG) {
        this.certG = certG;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }
}
