/*
 * Part of the servers' stand-in: the CA at ca-online.example:9001 (com.wk.mobilesign.http.MyUrl.ONLINE_URL,
 * the ms_onlineUrl resource), which the PKI SDK stand-in (com.tellafen.crypto.enroll.OnlineEnroll) talks to.
 * It issues X.509 certificates signed by its own SM2 CA key and keeps them, by certCN, for regain and postpone.
 *
 * POST /ca/interface/certRequest.action  type=new|regain|postpone and the RequestForm items -> {status, acceptNo}
 *      OnlineEnroll.requestNew/requestRegain/requestPostpone, called at SyncUtils.java:491, 512, 542,
 *      activity/IDReceive/NewCertActivity.java:227, activity/IDReceive/IdentityReceiveActivity.java:218
 * POST /ca/interface/certIssue.action    acceptNo, code (new, regain) or original (postpone), csr (PKCS#10) -> {status, cert}
 *      OnlineEnroll.doNew/doRegain/doPostpone, called at SyncUtils.java:492, 513, 543,
 *      activity/IDReceive/NewCertActivity.java:229, activity/IDReceive/IdentityReceiveActivity.java:220
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ca {
    static final String HOST = "ca-online.example:9001";
    static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    /** A certificate issued: the request items it was made for, and the certificate. */
    private static final class Issued {
        final Map<String, String> items;
        final X509CertificateHolder cert;

        Issued(Map<String, String> items, X509CertificateHolder cert) {
            this.items = items;
            this.cert = cert;
        }
    }

    private static final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
    private static final Map<String, Issued> issued = new ConcurrentHashMap<>();
    private static KeyPair caKey;
    private static X509CertificateHolder caCert;

    private Ca() {
    }

    static void register() {
        Servers.route(HOST, "/ca/interface/certRequest.action", Ca::request);
        Servers.route(HOST, "/ca/interface/certIssue.action", Ca::issue);
    }

    private static Servers.Response request(Servers.Request r) throws Exception {
        Map<String, String> items = new HashMap<>(r.params);
        String type = String.valueOf(items.get("type"));
        Issued before = issued.get(String.valueOf(items.get("certCN")));
        if ("new".equals(type)) {
            if (blank(items.get("UserName")) || blank(items.get("IdentityCard"))) {
                return fail("缺少用户名或证件号码");
            }
        } else if ("regain".equals(type)) {
            if (before == null || !before.items.get("IdentityCard").equals(items.get("IdentityCard"))) {
                return fail("没有该用户的证书");
            }
        } else if ("postpone".equals(type)) {
            if (before == null || !base64(before.cert.getEncoded()).equals(items.get("signCert"))
                    || blank(items.get("originalData")) || blank(items.get("SignData"))) {
                return fail("证书不符");
            }
            Signature s = Signature.getInstance("SM3WithSM2", BC);
            s.initVerify(convert(before.cert));
            s.update(items.get("originalData").getBytes(StandardCharsets.UTF_8));
            if (!s.verify(Base64.getDecoder().decode(items.get("SignData")))) {
                return fail("签名验证失败");
            }
        } else {
            return fail("未知的申请类型");
        }
        String acceptNo = new BigInteger(64, RANDOM).toString(16);
        requests.put(acceptNo, items);
        return ok("acceptNo", acceptNo);
    }

    private static Servers.Response issue(Servers.Request r) throws Exception {
        Map<String, String> items = requests.remove(String.valueOf(r.param("acceptNo")));
        if (items == null) {
            return fail("受理号无效");
        }
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(r.param("csr")));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getSubjectPublicKeyInfo()))) {
            return fail("证书请求签名无效");
        }
        String type = items.get("type");
        String certCN;
        if ("postpone".equals(type)) {
            certCN = items.get("certCN");
            Issued before = issued.get(certCN);
            if (!items.get("originalData").equals(r.param("original"))
                    || !before.cert.getSubjectPublicKeyInfo().equals(csr.getSubjectPublicKeyInfo())) {
                return fail("延期申请不符");
            }
            items = before.items;
        } else if (blank(r.param("code"))) {
            return fail("缺少申请码");
        } else if ("regain".equals(type)) {
            certCN = items.get("certCN");
            items = issued.get(certCN).items;
        } else {
            certCN = "CN" + new BigInteger(64, RANDOM).toString(16).toUpperCase();
        }
        X509CertificateHolder cert = sign(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, items.get("UserName"))
                .addRDN(BCStyle.OU, String.valueOf(items.get("DivID"))).addRDN(BCStyle.UID, certCN).build(), csr);
        issued.put(certCN, new Issued(items, cert));
        return ok("cert", base64(cert.getEncoded()));
    }

    private static synchronized X509CertificateHolder sign(X500Name subject, PKCS10CertificationRequest csr) throws Exception {
        if (caKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            caKey = g.generateKeyPair();
            X500Name name = new X500Name("CN=Stand-in CA,O=ca-online.example");
            caCert = new X509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 10 * YEAR),
                    name, org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded()))
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign)).build(signer());
        }
        long now = System.currentTimeMillis();
        return new X509v3CertificateBuilder(caCert.getSubject(), new BigInteger(63, RANDOM), new Date(now - 60000),
                new Date(now + YEAR), subject, csr.getSubjectPublicKeyInfo())
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                .build(signer());
    }

    private static ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(caKey.getPrivate());
    }

    static X509Certificate convert(X509CertificateHolder cert) throws Exception {
        return new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC).getCertificate(cert);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static Servers.Response ok(String name, String value) {
        return Servers.Response.json(new JSONObject().fluentPut("status", 0).fluentPut(name, value));
    }

    private static Servers.Response fail(String msg) {
        return Servers.Response.json(new JSONObject().fluentPut("status", -1).fluentPut("msg", msg));
    }
}
