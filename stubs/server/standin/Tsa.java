/*
 * Part of the servers' stand-in: the time-stamp authority at tsa.example/tsa (android.seal.timestamp.url in
 * assets/seal.properties). RFC 3161 over HTTP with BouncyCastle's tsp classes, signed with its own SM2 key.
 *
 * POST /tsa  application/timestamp-query -> application/timestamp-reply
 *      TSGenerator.getTSResponseBase64: SealFactory.java:332, 518
 */
package standin;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;

/**
 * Answers time-stamp queries posted to /tsa on HOST. On first use it builds, under the class lock,
 * a fresh SM2 key and a self-signed certificate marked for time stamping, valid from a day ago for
 * 3650 days, so each process signs with its own new key. Each reply gets a random 64-bit serial
 * and the current time.
 */
final class Tsa {
    static final String HOST = "tsa.example";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static TimeStampResponseGenerator generator;

    private Tsa() {
    }

    static void register() {
        Servers.route(HOST, "/tsa", Tsa::stamp);
    }

    private static Servers.Response stamp(Servers.Request r) throws Exception {
        TimeStampRequest request = new TimeStampRequest(r.body);
        return Servers.Response.bytes(generator().generate(request, new BigInteger(64, RANDOM), new Date()).getEncoded(),
                "application/timestamp-reply");
    }

    private static synchronized TimeStampResponseGenerator generator() throws Exception {
        if (generator == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", Ca.BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair key = g.generateKeyPair();
            X500Name name = new X500Name("CN=Time stamps,O=" + HOST);
            X509Certificate cert = Ca.convert(new X509v3CertificateBuilder(name, BigInteger.ONE,
                    new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 3650L * 86400000L),
                    name, SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()))
                    .addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
                    .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(Ca.BC).build(key.getPrivate())));
            TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().setProvider(Ca.BC).build("SM3WITHSM2", key.getPrivate(), cert),
                    new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier("2.5.29.32.0"));
            tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        }
        return generator;
    }
}
