/* Stand-in for the PKI SDK's DigestImp: message digests (SM3 among them) through BouncyCastle. */
package com.tellafen.crypto.imp;

import com.tellafen.crypto.Cert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestImp {
    private MessageDigest digest;

    public void init(String algorithm) throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance(algorithm, Cert.BC);
    }

    public byte[] digest(byte[] data) {
        return digest.digest(data);
    }
}
