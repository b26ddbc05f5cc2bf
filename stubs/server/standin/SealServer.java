/*
 * Part of the servers' stand-in: the seal server at seal.example/sealserver/ (the BaseSEALURL and SEAL*
 * resources; android.seal.net.server.url of the seal SDK stand-in). Answers carry the header Result-Code
 * (0 = done) and a JSON body (msg when refused); sessions go by the JSESSIONID cookie. Seals are made
 * with the server's own SM2 maker key, in the layout that com.quasadex.seseal.tx.seal.parse.TXSealParse reads.
 *
 * GET  getRandom.do                          -> {randomString}, a new session
 *      GetSealByCert.java:113, GetSealByCertUtils.java:87, CancelSealUtils.java:60, ServerManager.getRandom
 * GET  interLogin.do?encryptedLoginTicket=   the AES ticket "<certG>_<random>"; a logged-in session
 *      GetSealByCert.java:154, GetSealByCertUtils.java:119, CancelSealUtils.java:92
 * POST addSeal.do (logged in)                certB64, sealName, sealB64 (picture), sealStart/sealExprie (ms),
 *      userType, userName, sealOwner[, sealWidth, sealHeight] -> {sealB64, sealSN}
 *      GetSealByCert.java:262, GetSealByCertUtils.java:179
 * GET  cancelSeal.do?sealSN= (logged in)     CancelSealUtils.java:135
 * GET  getTime.do                            -> {time} (ms)     SealFactory.java:346, 529 (GetServerTime)
 * POST getSealStatus.do sealSN, time         -> {sealStatus}    SealManager.getSealStatusInSealServer, SignatureVerifyFactory
 * POST getSealsByCert.do certB64             -> {seals}         SealManager.getSealParserListByCert: Seal1Activity.java:180,
 *      SealLeftFragment.java:318, SealFactory.java:147
 * POST getInstallCode.do phone; getInstallCodeByCert.do certB64, random, signData -> {installCode};
 *      installSeal.do installCode -> {seals}    SealFactory.java:123, 168, 180 (SealManager)
 * POST addLog.do (LogRequest fields)         PDFSealSigner.java:534 (ServerManager.sendLog)
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class SealServer {
    static final String HOST = "seal.example";
    private static final String BASE = "/sealserver/";
    /** The AES keys of the apps registered with the seal server (the apps' own placeholder values). */
    private static final String[] APP_KEYS = {"YOUR_AES_KEY_16B", "YOUR_SEAL_AESKEY"};
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private static final class Session {
        String random;
        String user;
    }

    private static final class Seal {
        final String sn;
        final String b64;
        final byte[] cert;
        final String phone;
        final long begin;
        final long end;
        volatile int status = 1;

        Seal(String sn, String b64, byte[] cert, String phone, long begin, long end) {
            this.sn = sn;
            this.b64 = b64;
            this.cert = cert;
            this.phone = phone;
            this.begin = begin;
            this.end = end;
        }
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Seal> seals = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, List<String>> installCodes = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private static KeyPair makerKey;
    private static X509Certificate makerCert;

    private SealServer() {
    }

    static void register() {
        Servers.route(HOST, BASE + "getRandom.do", SealServer::random);
        Servers.route(HOST, BASE + "interLogin.do", SealServer::login);
        Servers.route(HOST, BASE + "addSeal.do", SealServer::addSeal);
        Servers.route(HOST, BASE + "cancelSeal.do", SealServer::cancel);
        Servers.route(HOST, BASE + "getTime.do", r -> ok(new JSONObject().fluentPut("time", System.currentTimeMillis())));
        Servers.route(HOST, BASE + "getSealStatus.do", SealServer::status);
        Servers.route(HOST, BASE + "getSealsByCert.do", r -> ok(new JSONObject().fluentPut("seals", boundTo(cert(r.param("certB64"))))));
        Servers.route(HOST, BASE + "getInstallCode.do", SealServer::installCodeByPhone);
        Servers.route(HOST, BASE + "getInstallCodeByCert.do", SealServer::installCodeByCert);
        Servers.route(HOST, BASE + "installSeal.do", SealServer::install);
        Servers.route(HOST, BASE + "addLog.do", SealServer::addLog);
    }

    private static Servers.Response random(Servers.Request r) {
        Session s = new Session();
        s.random = hex(16);
        String id = hex(16);
        sessions.put(id, s);
        return ok(new JSONObject().fluentPut("randomString", s.random)).header("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
    }

    private static Session session(Servers.Request r) {
        String cookie = r.header("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            if (c.trim().startsWith("JSESSIONID=")) {
                return sessions.get(c.trim().substring(11));
            }
        }
        return null;
    }

    private static Servers.Response login(Servers.Request r) {
        Session s = session(r);
        for (String key : APP_KEYS) {
            String ticket = decrypt(r.param("encryptedLoginTicket"), key);
            if (s != null && s.random != null && ticket != null && ticket.endsWith("_" + s.random)
                    && ticket.length() > s.random.length() + 1) {
                Session in = new Session();
                in.user = ticket.substring(0, ticket.length() - s.random.length() - 1);
                s.random = null;
                String id = hex(16);
                sessions.put(id, in);
                return ok(new JSONObject()).header("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
            }
        }
        return fail(1, "登录失败");
    }

    private static String decrypt(String hex, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Hex.decode(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean loggedIn(Servers.Request r) {
        Session s = session(r);
        return s != null && s.user != null;
    }

    private static Servers.Response addSeal(Servers.Request r) throws Exception {
        if (!loggedIn(r)) {
            return fail(2, "未登录");
        }
        X509Certificate cert = cert(r.param("certB64"));
        long begin = Long.parseLong(String.valueOf(r.param("sealStart")).trim());
        long end = Long.parseLong(String.valueOf(r.param("sealExprie")).trim());
        if (cert == null || blank(r.param("sealName")) || blank(r.param("sealB64")) || end <= begin) {
            return fail(1, "印章信息不全或无效");
        }
        byte[] picture = Base64.getMimeDecoder().decode(r.param("sealB64"));
        String sn = String.format("%016X", RANDOM.nextLong() & Long.MAX_VALUE);
        JSONObject p = new JSONObject(true);
        p.put("version", 1);
        p.put("sealVersion", 1);
        p.put("sealSerialNumber", sn);
        p.put("sealIdentifier", "ES");
        p.put("sealType", Integer.parseInt(String.valueOf(r.param("userType")).trim()));
        p.put("sealName", r.param("sealName"));
        p.put("sealIssuer", HOST);
        p.put("sealUser", r.param("userName"));
        p.put("sealHolder", r.param("sealOwner"));
        p.put("sealHolderPhone", r.params.getOrDefault("phone", ""));
        p.put("sealHolderId", "");
        p.put("certBindingType", 1);
        p.put("certBindingName", cert.getSubjectX500Principal().getName());
        p.put("certBindingValue", identity(cert));
        p.put("cert", Base64.getEncoder().encodeToString(cert.getEncoded()));
        p.put("issuerTime", System.currentTimeMillis());
        p.put("beginDate", begin);
        p.put("endDate", end);
        p.put("pictureType", picture.length > 3 && picture[1] == 'P' && picture[2] == 'N' ? "png" : "jpg");
        p.put("picture", Base64.getEncoder().encodeToString(picture));
        p.put("width", size(r.param("sealWidth")));
        p.put("height", size(r.param("sealHeight")));
        byte[] tbSign = p.toJSONString().getBytes(StandardCharsets.UTF_8);
        JSONObject seal = new JSONObject(true);
        seal.put("tbSign", Base64.getEncoder().encodeToString(tbSign));
        seal.put("algorithmIdentifier", "1.2.156.10197.1.501");
        synchronized (SealServer.class) {
            maker();
            Signature s = Signature.getInstance("SM3withSM2", Ca.BC);
            s.initSign(makerKey.getPrivate());
            s.update(tbSign);
            seal.put("sealMakerCert", Base64.getEncoder().encodeToString(makerCert.getEncoded()));
            seal.put("signedData", Base64.getEncoder().encodeToString(s.sign()));
        }
        String b64 = Base64.getEncoder().encodeToString(seal.toJSONString().getBytes(StandardCharsets.UTF_8));
        seals.put(sn, new Seal(sn, b64, cert.getEncoded(), p.getString("sealHolderPhone"), begin, end));
        return ok(new JSONObject().fluentPut("sealB64", b64).fluentPut("sealSN", sn));
    }

    private static Servers.Response cancel(Servers.Request r) {
        if (!loggedIn(r)) {
            return fail(2, "未登录");
        }
        Seal seal = seals.get(String.valueOf(r.param("sealSN")));
        if (seal == null) {
            return fail(1, "印章不存在");
        }
        seal.status = 3;
        return ok(new JSONObject());
    }

    private static Servers.Response status(Servers.Request r) {
        Seal seal = seals.get(String.valueOf(r.param("sealSN")));
        long time = r.param("time") == null || "0".equals(r.param("time")) ? System.currentTimeMillis() : Long.parseLong(r.param("time"));
        int status = seal == null ? 0 : seal.status != 1 ? seal.status : time < seal.begin || time > seal.end ? 4 : 1;
        return ok(new JSONObject().fluentPut("sealStatus", status));
    }

    private static List<String> boundTo(X509Certificate cert) throws Exception {
        List<String> list = new ArrayList<>();
        synchronized (seals) {
            for (Seal s : seals.values()) {
                if (cert != null && s.status == 1 && Arrays.equals(s.cert, cert.getEncoded())) {
                    list.add(s.b64);
                }
            }
        }
        return list;
    }

    private static Servers.Response installCodeByPhone(Servers.Request r) {
        List<String> found = new ArrayList<>();
        synchronized (seals) {
            for (Seal s : seals.values()) {
                if (s.status == 1 && !blank(s.phone) && s.phone.equals(r.param("phone"))) {
                    found.add(s.b64);
                }
            }
        }
        if (found.isEmpty()) {
            return fail(1, "该手机号下没有印章");
        }
        installCodes.put(String.format("%06d", RANDOM.nextInt(1000000)), found);
        return ok(new JSONObject());
    }

    private static Servers.Response installCodeByCert(Servers.Request r) throws Exception {
        Session s = session(r);
        X509Certificate cert = cert(r.param("certB64"));
        if (s == null || s.random == null || !s.random.equals(r.param("random")) || cert == null) {
            return fail(1, "随机数无效");
        }
        s.random = null;
        Signature v = Signature.getInstance("EC".equals(cert.getPublicKey().getAlgorithm()) ? "SM3withSM2" : "SHA1withRSA", Ca.BC);
        v.initVerify(cert.getPublicKey());
        v.update(r.param("random").getBytes(StandardCharsets.UTF_8));
        List<String> found = boundTo(cert);
        if (!v.verify(Base64.getMimeDecoder().decode(String.valueOf(r.param("signData")))) || found.isEmpty()) {
            return fail(1, found.isEmpty() ? "该证书下没有印章" : "签名验证失败");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        installCodes.put(code, found);
        return ok(new JSONObject().fluentPut("installCode", code));
    }

    private static Servers.Response install(Servers.Request r) {
        List<String> found = installCodes.remove(String.valueOf(r.param("installCode")));
        return found == null ? fail(1, "安装码无效") : ok(new JSONObject().fluentPut("seals", found));
    }

    private static Servers.Response addLog(Servers.Request r) {
        if (blank(r.param("opType")) || !seals.containsKey(String.valueOf(r.param("sealSN")))) {
            return fail(1, "日志信息无效");
        }
        logs.add(new LinkedHashMap<>(r.params));
        return ok(new JSONObject());
    }

    private static void maker() throws Exception {
        if (makerKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", Ca.BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            makerKey = g.generateKeyPair();
            X500Name name = new X500Name("CN=Seal maker,O=" + HOST);
            makerCert = Ca.convert(new X509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
                    new Date(System.currentTimeMillis() + 3650L * 86400000L), name, SubjectPublicKeyInfo.getInstance(makerKey.getPublic().getEncoded()))
                    .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(Ca.BC).build(makerKey.getPrivate())));
        }
    }

    private static X509Certificate cert(String b64) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", Ca.BC)
                    .generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** What a seal is bound to: the subject's UID, else the serial number (hex). */
    private static String identity(X509Certificate cert) {
        RDN[] uid = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.UID);
        return uid.length > 0 ? uid[0].getFirst().getValue().toString() : cert.getSerialNumber().toString(16);
    }

    private static int size(String mm) {
        return blank(mm) ? 40 : (int) Double.parseDouble(mm.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static Servers.Response ok(JSONObject json) {
        return Servers.Response.json(json).header("Result-Code", "0");
    }

    private static Servers.Response fail(int code, String msg) {
        return Servers.Response.json(new JSONObject().fluentPut("msg", msg)).header("Result-Code", String.valueOf(code));
    }
}
