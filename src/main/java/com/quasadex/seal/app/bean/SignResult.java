/*
 * Carries what a certificate signature produces, the Base64 signature and the signing certificate,
 * stored exactly as set.
 */
package com.quasadex.seal.app.bean;

/**
 * 证书签名的结果：签名值（Base64）与签名证书。
 */
public class SignResult {
    private String signature;
    private String certB64;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCertB64() {
        return certB64;
    }

    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }
}
