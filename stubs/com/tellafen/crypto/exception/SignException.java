/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.SignException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class SignException extends CryptoException {
    public SignException(String message) {
        super(message);
    }

    public SignException(String message, Throwable cause) {
        super(message, cause);
    }
}
