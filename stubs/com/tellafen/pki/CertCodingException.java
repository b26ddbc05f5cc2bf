/* Stand-in for the PKI SDK's com.tellafen.pki.CertCodingException (the SDK is not served). */
package com.tellafen.pki;

public class CertCodingException extends Exception {
    public CertCodingException(String message) {
        super(message);
    }
}
