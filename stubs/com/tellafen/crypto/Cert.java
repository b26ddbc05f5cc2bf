/*
 * Stand-in for the PKI SDK's Cert: an X.509 certificate, in a container of a device or, made by
 * Creator from Base64, on its own. Signs with the container's key (SHA1WithRSA, SM3WithSM2).
 */
package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.SignException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Cert {

    /** The BouncyCastle provider that the stand-ins work with (SM2, SM3, BKS). */
    public static final java.security.Provider BC = new BouncyCastleProvider();

    /** Subject item types, by the index that getSubjectItem takes: 0 is the CN, 7 the UID (the CA's certCN). */
    private static final ASN1ObjectIdentifier[] ITEMS = {BCStyle.CN, BCStyle.OU, BCStyle.O, BCStyle.L,
            BCStyle.ST, BCStyle.C, BCStyle.E, BCStyle.UID};

    public static class Creator {
        public static Cert create(Context context, String certB64) throws CertException {
            return new Cert(parse(android.util.Base64.decode(certB64, android.util.Base64.DEFAULT)), null);
        }
    }

    public class Signer {
        private final String algorithm;

        Signer(String algorithm) {
            this.algorithm = algorithm;
        }

        public String signB64(byte[] data) throws SignException, CertDetachedContainerException {
            return android.util.Base64.encodeToString(sign(algorithm, data), android.util.Base64.NO_WRAP);
        }
    }

    private final X509Certificate certificate;
    private final Container container;

    Cert(X509Certificate certificate, Container container) {
        this.certificate = certificate;
        this.container = container;
    }

    public static X509Certificate parse(byte[] der) throws CertException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new CertException("证书格式错误", e);
        }
    }

    public X509Certificate getX509Certificate() {
        return certificate;
    }

    public String getCertB64() throws CertException {
        try {
            return android.util.Base64.encodeToString(certificate.getEncoded(), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CertException("证书编码失败", e);
        }
    }

    public String getSubjectItem(int type, int index) {
        RDN[] rdns = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).getRDNs(ITEMS[type]);
        return index < rdns.length ? ((ASN1String) rdns[index].getFirst().getValue()).getString() : null;
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }

    public String getNotBeforeDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getNotBefore());
    }

    public String getNotAfterDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getNotAfter());
    }

    public boolean isSignCert() {
        boolean[] usage = certificate.getKeyUsage();
        return usage == null || usage[0] || usage[1];
    }

    public boolean isSM2Cert() {
        return GMObjectIdentifiers.sm2p256v1.equals(SubjectPublicKeyInfo
                .getInstance(certificate.getPublicKey().getEncoded()).getAlgorithm().getParameters());
    }

    public boolean isRSACert() {
        return "RSA".equals(certificate.getPublicKey().getAlgorithm());
    }

    public Container getContainer() throws CertDetachedContainerException {
        if (container == null) {
            throw new CertDetachedContainerException("证书不在设备中");
        }
        return container;
    }

    public byte[] sign(String algorithm, byte[] data) throws SignException, CertDetachedContainerException {
        Container c = getContainer();
        try {
            Signature s = Signature.getInstance(algorithm, BC);
            s.initSign(c.getDevice().getPrivateKey(c.getName()));
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new SignException("签名失败: " + e.getMessage(), e);
        }
    }

    public byte[] sign(byte[] data) throws SignException, CertDetachedContainerException {
        return sign(isRSACert() ? "SHA1WithRSA" : "SM3WithSM2", data);
    }

    public Signer createSigner(String algorithm) {
        return new Signer(algorithm);
    }
}
