/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.LoginException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class LoginException extends CryptoException {
    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
