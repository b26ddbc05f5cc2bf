/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.CryptoException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
