/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.SetPasswordException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class SetPasswordException extends CryptoException {
    public SetPasswordException(String message) {
        super(message);
    }

    public SetPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
