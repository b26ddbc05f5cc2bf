/*
 * Wraps a device certificate for signing. It exposes the certificate's Base64 and X509 forms and
 * its digest name, and logs into the device that holds it, mapping login errors to code 1.
 * showLoginDialog tries a given PIN first, falls back to a PIN dialog, and turns cancellation into
 * code 5.
 */
package com.quasadex.pdf.seal.global;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.LoginException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.util.SignLoginDialog;

import java.security.cert.X509Certificate;

/**
 * 设备中的签名证书，登录其所在设备后用于签章。
 */
public class PDFCert implements IPDFCert {
    private final Cert mCert;

    public PDFCert(Cert cert) {
        mCert = cert;
    }

    public Cert getCert() {
        return mCert;
    }

    @Override
    public String getCertGivenName() {
        return mCert.getSubjectItem(7, 0);
    }

    public String getCertBase64() {
        try {
            // A CertException yields null instead of an exception, so callers must check for null.
            return mCert.getCertB64();
        } catch (CertException e) {
            return null;
        }
    }

    public X509Certificate getSignCert() {
        return mCert.getX509Certificate();
    }

    /** SM2 证书用 SM3 摘要，其余用 SHA1 */
    public String getDigestAlgorithm() {
        return mCert.isSM2Cert() ? "SM3" : "SHA1";
    }

    public void login(String pwd) throws PDFException {
        try {
            // Login goes to the device holding the certificate's container; exceptions of other
            // types propagate unchanged.
            mCert.getContainer().getDevice().login(pwd);
        } catch (LoginException e) {
            throw new PDFException(1, "证书登录失败，PIN码错误");
        } catch (CertDetachedContainerException e) {
            throw new PDFException(1, "证书不在设备中");
        }
    }

    /**
     * 登录证书：先用 pwd 登录，不成功（或 alwaysShow）时弹出PIN码对话框，直到登录成功；
     * 用户取消时抛出错误码 5。certG 非空时显示在标题中。
     */
    public void showLoginDialog(Context context, String title, boolean alwaysShow, boolean cancelable,
                                String certG, String pwd) throws PDFException {
        // A null or empty pwd, or alwaysShow, goes straight to the dialog. A wrong PIN or a
        // detached certificate is swallowed here.
        if (!alwaysShow && pwd != null && !pwd.equals("")) {
            try {
                login(pwd);
                return;
            } catch (PDFException e) {
                // 给定的PIN码不对，请用户输入
            }
        }
        // Title "T" with certG "A" becomes "T（A）" with full-width brackets.
        String text = certG == null || certG.equals("") ? title : title + "（" + certG + "）";
        SignLoginDialog dialog = new SignLoginDialog(context, text, null, this);
        dialog.setCancelable(cancelable);
        dialog.showDialog();
        // The result is read straight after showDialog, so this relies on showDialog returning
        // only once the dialog is closed. A result of 0 means cancelled.
        if (dialog.getDialogResult() == 0) {
            throw new PDFException(5, "用户取消登录");
        }
    }

    /** showCertName 为 true 时在标题中显示证书的用户标识 */
    public void showLoginDialog(Context context, String title, boolean alwaysShow, boolean cancelable,
                                boolean showCertName, String pwd) throws PDFException {
        // false passes an empty string, which the other overload treats as no name.
        showLoginDialog(context, title, alwaysShow, cancelable, showCertName ? getCertGivenName() : "", pwd);
    }
}
