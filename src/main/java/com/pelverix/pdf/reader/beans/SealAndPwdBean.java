/*
 * One authorized seal entry; PDFViewActivity compares sealSN with the chosen seal's serial number
 * to find the pwd used when stamping.
 */
package com.pelverix.pdf.reader.beans;

/**
 * 获得授权的印章（Osignlist 项）：证书用户标识、印章序列号与授权密码。
 */
public class SealAndPwdBean {
    private String certG;
    private String sealSN;
    private String pwd;

    public String getCertG() {
        return certG;
    }

    public void setCertG(String certG) {
        this.certG = certG;
    }

    public String getSealSN() {
        return sealSN;
    }

    public void setSealSN(String sealSN) {
        this.sealSN = sealSN;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
