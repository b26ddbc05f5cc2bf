/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.CertException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class CertException extends CryptoException {
    public CertException(String message) {
        super(message);
    }

    public CertException(String message, Throwable cause) {
        super(message, cause);
    }
}
