/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.CertDetachedContainerException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class CertDetachedContainerException extends CryptoException {
    public CertDetachedContainerException(String message) {
        super(message);
    }

    public CertDetachedContainerException(String message, Throwable cause) {
        super(message, cause);
    }
}
