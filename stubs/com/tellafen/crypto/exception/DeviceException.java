/* Stand-in for the PKI SDK's com.tellafen.crypto.exception.DeviceException (the SDK is not served). */
package com.tellafen.crypto.exception;

public class DeviceException extends CryptoException {
    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
