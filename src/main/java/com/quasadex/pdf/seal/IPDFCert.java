package com.quasadex.pdf.seal;

/**
 * 签章用的数字证书。
 */
public interface IPDFCert {
    /** 证书主题中的用户标识（UID） */
    String getCertGivenName();
}
