/*
 * Adapts a Cert to IDoSign. It picks the signature algorithm from the certificate's public key and
 * hands signing to the Cert.
 */
package com.quasadex.seal.app.interfaces;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;
import com.quasadex.seseal.IDoSign;

import java.security.cert.X509Certificate;

public class SealCert implements IDoSign {
    private final Cert mSignCert;

    public SealCert(Cert cert){
        mSignCert = cert;
    }

    public Cert getCert(){
        return mSignCert;
    }

    public String getCertBase64(){
        try {
            // Returns null when the Cert cannot produce its Base64 form.
            return mSignCert.getCertB64();
        }catch(CertException e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getSignAlgorithm() {
        X509Certificate certificate = mSignCert.getX509Certificate();
        String algorithm = certificate.getPublicKey().getAlgorithm();
        // An EC key selects SM3WithSM2; every other key algorithm gets SHA1WithRSA.
        if(algorithm.equals("EC")) return "SM3WithSM2";
        else return "SHA1WithRSA";

    }

    public String getDigestAlgorithm() {
        return "SHA1";
    }

    @Override
    public byte[] sign(byte[] bytes) throws Exception {
        return mSignCert.sign(getSignAlgorithm(),bytes);
    }
}
