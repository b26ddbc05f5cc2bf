/*
 * Plain mutable holder for a certificate application: name, mobile number, ID card number, a
 * combined mobile-or-email contact and two flags. Nothing is validated, and fields stay null or
 * false until set.
 */
package com.wk.mobilesign.utils.check.model;

/**
 * 证书申请信息
 */
public class CertRequest {
    private String name;
    private String mobile;
    private String idcard;
    /**
     * Kept apart from mobile; nothing here keeps the two in step.
     */
    private String mobileOrEmail;
    private boolean co;
    private boolean authSeal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMobileOrEmail() {
        return mobileOrEmail;
    }

    public void setMobileOrEmail(String mobileOrEmail) {
        this.mobileOrEmail = mobileOrEmail;
    }

    public boolean isCo() {
        return co;
    }

    public void setCo(boolean co) {
        this.co = co;
    }

    public boolean isAuthSeal() {
        return authSeal;
    }

    public void setAuthSeal(boolean authSeal) {
        this.authSeal = authSeal;
    }
}
