/*
 * Carries the certificate from a successful application; Ok() returns an instance whose cert stays
 * null until setCert is called.
 */
package com.wk.mobilesign.utils.check.model;

import com.tellafen.crypto.Cert;

/**
 * 证书办理结果
 */
public class CertResult {
    private Cert cert;

    public static CertResult Ok() {
        return new CertResult();
    }

    public Cert getCert() {
        return cert;
    }

    public void setCert(Cert cert) {
        this.cert = cert;
    }
}
