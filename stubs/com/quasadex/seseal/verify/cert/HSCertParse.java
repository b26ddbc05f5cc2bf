/* Stand-in for the seal SDK's HSCertParse: reads a certificate (Base64) for the seal binding: its identity and extensions. */
package com.quasadex.seseal.verify.cert;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class HSCertParse {
    /** The BouncyCastle provider that the seal SDK stand-in works with (SM2, SM3, time stamps). */
    public static final Provider BC = new BouncyCastleProvider();
    private static final String HEALTH_USER_ID = "1.2.156.112586.1.4";
    private final X509Certificate cert;

    public HSCertParse(String certB64) throws CertificateException {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certB64)));
    }

    public X509Certificate getCertificate() {
        return cert;
    }

    /** The value inside the extension's OCTET STRING, or null when the certificate has no such extension. */
    public byte[] getExtensionValue(String oid) {
        byte[] value = cert.getExtensionValue(oid);
        return value == null ? null : ASN1OctetString.getInstance(value).getOctets();
    }

    public String getHealthUserid() throws IOException {
        byte[] value = getExtensionValue(HEALTH_USER_ID);
        return value == null ? "" : ((ASN1String) ASN1Primitive.fromByteArray(value)).getString();
    }

    /** The identity that a seal is bound to: the subject's UID, else the serial number (hex). */
    public String getCertIdentity() {
        RDN[] uid = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.UID);
        return uid.length > 0 ? ((ASN1String) uid[0].getFirst().getValue()).getString() : cert.getSerialNumber().toString(16);
    }
}
