/* Stand-in for the PKI SDK's CertResponseInstallException: the certificate the CA sent back could not be installed. */
package com.tellafen.crypto.enroll.server.response;

import com.tellafen.crypto.exception.CryptoException;

public class CertResponseInstallException extends CryptoException {
    public CertResponseInstallException(String message, Throwable cause) {
        super(message, cause);
    }
}
