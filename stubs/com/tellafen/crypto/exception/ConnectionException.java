/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.ConnectionException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class ConnectionException extends CryptoException {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
