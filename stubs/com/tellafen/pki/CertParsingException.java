/* Stand-in for the PKI SDK's com.tellafen.pki.CertParsingException (the SDK is not served). */
package com.tellafen.pki;

public class CertParsingException extends Exception {
    public CertParsingException(String message) {
        super(message);
    }
}
