/*
 * Part of the servers' stand-in: the app's backend (signing.example:20080/zhengzhaoqian, the
 * ms_baseIp resource and com.wk.mobilesign.http.MyUrl). Users, SMS/mail codes and log-in passCodes
 * are kept in memory. Endpoints and the app lines that call them:
 *   interface/v1/codes         SendRequest.CODES (FindPasswordActivity.getCode, Register3Activity.getCode, RegisterPersonalActivity)
 *   interface/v1/getMailCodes  SendRequest.getMailCodes (FindPasswordCompanyActivity, RegisterCompanylActivity)
 *   interface/v1/regUser       SendRequest.Register (RegisterPersonalActivity)
 *   interface/v1/login         SendRequest.Login (RegisterSuccess3Activity, RegisterSuccessActivity), SyncUtils.login (LoginActivity)
 *   interface/v1/verifyCode    SendRequest.verifyCode (FindPasswordActivity.checkCode, FindPasswordCompanyActivity)
 *   interface/v1/findBackPwd   SendRequest.findBackPwd (ConfirmPasswordActivity)
 *   interface/v1/users         SendRequest.changePwd (ModifyPwdActivity.modifyPwd)
 *   interface/v1/mseal/saveSealAuthLog   HttpUtil.httpClientPost (FileFragment.saveSealAuthLog),
 *                                        aar SendRequest.saveSealAuthLog (SealLeftFragment, SealRightFragment)
 *   interface/v1/mseal/getSealAuthLog.do SendRequest.getSealAuthLog (AuthorizationUseActivity.getSealAuthLog)
 *   interface/v2/wx/login          SendRequest.wxLogin (WXEntryActivity.wxLogin)
 *   interface/v2/user/regOrBind    SendRequest.regOrBind (Register3Activity.register, .wxBind)
 * WeChat's side: wxCode(wxid) hands out the one-time code WeChat would give the app for that user.
 * Seal management and scan (com.wk.mobilesignaar, http/SendRequest and MyUrl on ms_baseIp):
 *   interface/v1/getSignResult         SendRequest.getSignResult (ToScanActivity.getSignResult)
 *   interface/v1/opType0Login          SendRequest.opType0Login (SignActivity.serverCertSign)
 *   interface/v1/opType10BatchSign     SendRequest.opType10BatchSign(New) (SignActivity.serverCertSign)
 *   interface/v1/qrCodeSign            SendRequest.qrCodeSign (SignActivity.sign)
 *   interface/v1/saveSealHash          SendRequest.saveSealHash (SealLeftFragment, SealRightFragment .saveSealHash)
 *   interface/v1/getSealHash           SendRequest.getSealHash (SealLeftFragment, SealRightFragment .getSealHash)
 *   interface/v1/qrCodeSeal            SendRequest.qrCodeSeal (SealLeftFragment, SealRightFragment .seal/.seals/.signHash, Seal1Activity.seal)
 *   interface/v1/saveSealResult        SendRequest.saveSealResult (SealLeftFragment, SealRightFragment .saveSealResult)
 *   interface/v1/uploadPDF             SendRequest.fayuanUploadPDF (SignFaYuanActivity.fayuanUploadPDF)
 *   interface/v1/cvt/seal              SendRequest.uploadImgFile2template (SealConvertActivity.convert)
 *   interface/v1/mseal/saveSeal.do     SendRequest.saveSeal (NewSealActivity.saveSeal, SealCompareActivity.saveSeal)
 *   interface/v1/mseal/getSealDetailByUser  SendRequest.getSealDetailByUser (SealAddActivity.getSealDetailByUser)
 *   interface/v1/mseal/sealAuth        SendRequest.sealAuth (SealAddActivity.sealAuth)
 *   interface/v1/mseal/getSealAuth1    GET SendRequest.getSealUseRecord (SealRightFragment.displaySealRight,
 *                                      BeAuthorizedSealFragment.sync, Seal1Activity.displaySeal)
 *   interface/v1/mseal/getMySealAuth.do       SendRequest.getMySealAuth (SealAuthorizeFragment.getMySealAuth)
 *   interface/v1/mseal/updateSealAuthStatus   SendRequest.updateSealAuthStatus (SealAuthorizeFragment.updateSealAuthStatus)
 *   interface/v1/mseal/getSealCountBySn       SendRequest.getSealCountBySn (SealManageFragment.getSealCountBySn)
 *   interface/v1/sealImage/addImage, query, delete   SendRequest.addImage (SealCompareActivity.yzqAddImage),
 *                                      CreatePicActivity.addSeal (NewSealActivity.newSealImage's upPicUrl),
 *                                      .queryImage, .deleteImage (SignatureFragment), yzqSealRecycleDialog (PDF screen),
 *                                      app SendRequest.sealImageQuery (FileFragment)
 *   sys/settings/getSettings           SendRequest.getSettings (SplashActivity.initData): the settings i.Setting keeps (showReg, showWX,
 *                                      appmark, allowRealName, d2pUrl, projectid, writingRec)
 * The web side that opens a service (serviceNo) for a QR code or a push: openService, service.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class Backend {
    static final String HOST = "signing.example:20080";
    static final String V1 = "/zhengzhaoqian/interface/v1/";
    static final String V2 = "/zhengzhaoqian/interface/v2/";

    static final class User {
        String phone = "";
        String email = "";
        String password;
        String userId;
        String name = "";
        String idCard = "";
        String iscompany = "0";
        String companyName = "";
        String userIdentity = "0";
        String wxid = "";
    }

    /** One use of a seal on a signed file. */
    static final class SealUse {
        String sealSN;
        String sealFileName;
        long createDate;
    }

    /** Accounts by phone number or e-mail. */
    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail, as its owner would read it. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    static final Map<String, User> PASS_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<SealUse> SEAL_USES = new CopyOnWriteArrayList<>();
    /** Codes WeChat has handed out, each to the wxid of the user who authorised. */
    private static final Map<String, String> WX_CODES = new ConcurrentHashMap<>();

    private Backend() {
    }

    /** The code last sent by SMS or mail to this phone number or address. */
    public static String codeSentTo(String phoneOrEmail) {
        return CODES.get(phoneOrEmail);
    }

    /** The one-time code WeChat gives the app after the WeChat user wxid agrees to log in. */
    public static String wxCode(String wxid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        WX_CODES.put(code, wxid);
        return code;
    }

    static void register() {
        Servers.route(HOST, "/zhengzhaoqian/sys/settings/getSettings", Backend::getSettings);
        Servers.route(HOST, V1 + "getSignResult", r -> openService(r) == null ? status(1, "业务不存在或已完成") : ok(openService(r).info));
        Servers.route(HOST, V1 + "opType0Login", r -> user(r) == null ? status(1, "登录已失效，请重新登录") : finish(r, 0, "login " + user(r).userId));
        Servers.route(HOST, V1 + "opType10BatchSign", Backend::opType10BatchSign);
        Servers.route(HOST, V1 + "qrCodeSign", Backend::qrCodeSign);
        Servers.route(HOST, V1 + "saveSealHash", Backend::saveSealHash);
        Servers.route(HOST, V1 + "getSealHash", Backend::getSealHash);
        Servers.route(HOST, V1 + "qrCodeSeal", Backend::qrCodeSeal);
        Servers.route(HOST, V1 + "saveSealResult", Backend::saveSealResult);
        Servers.route(HOST, V1 + "uploadPDF", r -> r.files.containsKey("pdf") && new String(r.files.get("pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF")
                ? finish(r, -1, "pdf " + r.files.get("pdf").length) : status(1, "文件不是PDF"));
        Servers.route(HOST, V1 + "cvt/seal", Backend::imgToSeal);
        Servers.route(HOST, V1 + "mseal/saveSeal.do", Backend::saveSeal);
        Servers.route(HOST, V1 + "mseal/getSealDetailByUser", Backend::getSealDetailByUser);
        Servers.route(HOST, V1 + "mseal/sealAuth", Backend::sealAuth);
        Servers.route(HOST, V1 + "mseal/getSealAuth1", Backend::getSealAuth1);
        Servers.route(HOST, V1 + "mseal/getMySealAuth.do", Backend::getMySealAuth);
        Servers.route(HOST, V1 + "mseal/updateSealAuthStatus", Backend::updateSealAuthStatus);
        Servers.route(HOST, V1 + "mseal/getSealCountBySn", Backend::getSealCountBySn);
        Servers.route(HOST, V1 + "sealImage/addImage", Backend::addImage);
        Servers.route(HOST, V1 + "sealImage/query", Backend::queryImage);
        Servers.route(HOST, V1 + "sealImage/delete", r -> user(r) != null && IMAGES.removeIf(i -> i.owner == user(r) && i.id.equals(r.param("id")))
                ? ok(null) : status(1, "图片不存在"));
        Servers.route(HOST, V1 + "codes", r -> sendCode(r.param("phoneNumber"), r.param("phoneNumber").matches("1[3-9]\\d{9}")));
        Servers.route(HOST, V1 + "getMailCodes", r -> sendCode(r.param("email"), r.param("email").contains("@")));
        Servers.route(HOST, V1 + "regUser", Backend::regUser);
        Servers.route(HOST, V1 + "login", Backend::login);
        Servers.route(HOST, V1 + "verifyCode", r -> checkCode(account(r), r.param("code"))
                ? ok(null) : status(1, "验证码错误"));
        Servers.route(HOST, V1 + "findBackPwd", Backend::findBackPwd);
        Servers.route(HOST, V1 + "users", Backend::changePwd);
        Servers.route(HOST, V1 + "mseal/saveSealAuthLog", Backend::saveSealAuthLog);
        Servers.route(HOST, V1 + "mseal/getSealAuthLog.do", Backend::getSealAuthLog);
        Servers.route(HOST, V2 + "wx/login", Backend::wxLogin);
        Servers.route(HOST, V2 + "user/regOrBind", Backend::regOrBind);
    }

    static Servers.Response ok(Object data) {
        JSONObject json = new JSONObject(true);
        json.put("status", 0);
        json.put("msg", "成功");
        if (data != null) {
            json.put("data", data);
        }
        return Servers.Response.json(json.toJSONString());
    }

    static Servers.Response status(int status, String msg) {
        JSONObject json = new JSONObject(true);
        json.put("status", status);
        json.put("msg", msg);
        return Servers.Response.json(json.toJSONString());
    }

    /** The user a passCode was issued to, or null. */
    static User user(Servers.Request r) {
        String passCode = r.param("passCode");
        return passCode == null ? null : PASS_CODES.get(passCode);
    }

    private static String account(Servers.Request r) {
        String phone = r.param("phoneNumber");
        return phone == null || phone.isEmpty() ? r.param("email") : phone;
    }

    static boolean checkCode(String account, String code) {
        return account != null && code != null && code.equals(CODES.get(account));
    }

    static Servers.Response sendCode(String account, boolean valid) {
        if (!valid) {
            return status(1, "手机号或邮箱格式不正确");
        }
        CODES.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok(null);
    }

    // ---------------- seal management and scan (com.wk.mobilesignaar) ----------------

    static final AtomicInteger IDS = new AtomicInteger(100);

    /** A seal saved by its owner: the seal (id) and its detail, the seal under one certificate (sealSn). */
    static final class Seal {
        final String id = String.valueOf(IDS.incrementAndGet());
        final long createDate = System.currentTimeMillis();
        User owner;
        String sealName;
        String picPath;
        String sealType;
        String sealSn;
        String certCn;
        String sealAuthId;
    }

    /** A seal its owner authorised to the holder of a phone number; status 1 while switched on. */
    static final class SealAuth {
        final String id = String.valueOf(IDS.incrementAndGet());
        final long createDate = System.currentTimeMillis();
        Seal seal;
        String toName;
        String toPhone;
        String authCode;
        long authStart;
        long authEnd;
        int status = 1;
    }

    /** A signature picture kept on the server (sealImage). */
    static final class SealImage {
        final String id = String.valueOf(IDS.incrementAndGet());
        final long createDate = System.currentTimeMillis();
        User owner;
        String b64Image;
        String sealName;
    }

    /**
     * A service the web side opened for a QR code or a push: what it asks of the app (info: opType, appName,
     * originalB64, pdfJson, or pdfUrl and the seal place for a court file), the files to seal, and how it ended.
     */
    public static final class Service {
        public final JSONObject info;
        final List<byte[]> documents;
        X509Certificate sealCert;
        final List<String> hashes = new ArrayList<>();
        /** opType 17: the file now waiting for its seal, one after the other. */
        int current;
        long updateTime;
        /** What the app answered, each signature checked; null while the service is open. */
        public volatile String result;
        public final List<String> signatures = new CopyOnWriteArrayList<>();

        Service(JSONObject info, List<byte[]> documents) {
            this.info = info;
            this.documents = documents;
        }

        int opType() {
            return info.getIntValue("opType");
        }
    }

    static final List<Seal> SEALS = new CopyOnWriteArrayList<>();
    private static final List<SealAuth> SEAL_AUTHS = new CopyOnWriteArrayList<>();
    private static final List<SealImage> IMAGES = new CopyOnWriteArrayList<>();
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    /** Opens a service as the web side does and returns its serviceNo; documents are the files to seal. */
    public static String openService(JSONObject info, byte[]... documents) {
        String serviceNo = UUID.randomUUID().toString().replace("-", "");
        SERVICES.put(serviceNo, new Service(info, Arrays.asList(documents)));
        return serviceNo;
    }

    public static Service service(String serviceNo) {
        return SERVICES.get(serviceNo);
    }

    /** The open service the request names, asked by a logged-in user, or null. */
    private static Service openService(Servers.Request r) {
        Service service = r.param("serviceNo") == null ? null : SERVICES.get(r.param("serviceNo"));
        return user(r) == null || service == null || service.result != null ? null : service;
    }

    private static Servers.Response finish(Servers.Request r, int opType, String result) {
        Service service = openService(r);
        if (service == null || (opType >= 0 && service.opType() != opType)) {
            return status(1, "业务不存在或已完成");
        }
        service.result = result;
        return ok(null);
    }

    /** The settings each app (appid) is run with, as the server's administrator set them. */
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    static {
        SETTINGS.put("showReg", "1");
        SETTINGS.put("showWX", "0");
        SETTINGS.put("appmark", "mobilesign");
        SETTINGS.put("allowRealName", "1");
        SETTINGS.put("d2pUrl", "http://signing.example:20080/zhengzhaoqian/d2p/download?file=");
        SETTINGS.put("projectid", "YOUR_PROJECT_ID");
        SETTINGS.put("writingRec", "0");
    }

    /** The asked keys (comma-separated) with their values; unknown keys are left out. */
    private static Servers.Response getSettings(Servers.Request r) {
        JSONObject data = new JSONObject(true);
        for (String key : String.valueOf(r.param("keys")).split(",")) {
            if (SETTINGS.containsKey(key.trim())) {
                data.put(key.trim(), SETTINGS.get(key.trim()));
            }
        }
        return ok(data);
    }

    private static Servers.Response opType10BatchSign(Servers.Request r) {
        return user(r) == null ? status(1, "登录已失效，请重新登录") : finish(r, 10, "batch " + user(r).userId
                + (r.param("creditCode") == null ? "" : " " + r.param("enterpriseName") + " " + r.param("creditCode") + " " + r.param("role")));
    }

    private static X509Certificate cert(String b64) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", Ca.BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verifies(X509Certificate cert, byte[] data, String signatureB64) {
        try {
            java.security.Signature v = java.security.Signature.getInstance(
                    "EC".equals(cert.getPublicKey().getAlgorithm()) ? "SM3withSM2" : "SHA1withRSA", Ca.BC);
            v.initVerify(cert.getPublicKey());
            v.update(data);
            return v.verify(Base64.getMimeDecoder().decode(signatureB64));
        } catch (Exception e) {
            return false;
        }
    }

    /** Each of the comma-separated originals signed by the certificate (signCertB64), or the app's error report. */
    private static Servers.Response qrCodeSign(Servers.Request r) {
        Service service = openService(r);
        if (service == null) {
            return status(1, "业务不存在或已完成");
        }
        if (r.param("errorCode") != null) {
            service.result = "error " + r.param("errorCode") + " " + r.param("errorMsg");
            return ok(null);
        }
        X509Certificate cert = r.param("signCertB64") == null ? null : cert(r.param("signCertB64"));
        String[] originals = service.info.getString("originalB64").split(",");
        String[] signatures = String.valueOf(r.param("signature")).split(",");
        boolean valid = cert != null && originals.length == signatures.length && r.param("certCn").equals(uid(cert));
        for (int i = 0; valid && i < originals.length; i++) {
            valid = verifies(cert, Base64.getMimeDecoder().decode(originals[i]), signatures[i]);
        }
        if (!valid) {
            return status(1, "签名验证失败");
        }
        service.signatures.addAll(Arrays.asList(signatures));
        service.result = "signed " + r.param("certCn");
        return ok(null);
    }

    private static String uid(X509Certificate cert) {
        org.bouncycastle.asn1.x500.RDN[] uid = org.bouncycastle.asn1.x500.X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())
                .getRDNs(org.bouncycastle.asn1.x500.style.BCStyle.UID);
        return uid.length > 0 ? uid[0].getFirst().getValue().toString() : "";
    }

    /** The seal and certificate the app chose: the files get their digests (SM3 for an SM2 certificate, else SHA-1). */
    private static Servers.Response saveSealHash(Servers.Request r) throws Exception {
        Service service = SERVICES.get(String.valueOf(r.param("serviceNo")));
        X509Certificate cert = cert(String.valueOf(r.param("signatureCertB64")));
        if (service == null || service.result != null || cert == null || service.documents.isEmpty()) {
            return status(1, service == null || service.result != null ? "业务不存在或已完成" : "证书无效");
        }
        service.sealCert = cert;
        service.hashes.clear();
        MessageDigest digest = MessageDigest.getInstance("EC".equals(cert.getPublicKey().getAlgorithm()) ? "SM3" : "SHA-1", Ca.BC);
        for (byte[] document : service.documents) {
            service.hashes.add(Base64.getEncoder().encodeToString(digest.digest(document)));
        }
        service.current = 0;
        service.updateTime = System.currentTimeMillis();
        return ok(null);
    }

    /** "" until the seal is chosen; opType 17 gives the file now waiting ("" once all are sealed), else all, comma-separated. */
    private static Servers.Response getSealHash(Servers.Request r) {
        Service service = SERVICES.get(String.valueOf(r.param("serviceNo")));
        if (service == null) {
            return status(1, "业务不存在");
        }
        String sealhash = service.opType() != 17 ? String.join(",", service.hashes)
                : service.current < service.hashes.size() ? service.hashes.get(service.current) : "";
        JSONObject data = new JSONObject(true);
        data.put("sealhash", sealhash);
        data.put("opType", service.opType());
        data.put("updateTime", service.updateTime);
        return ok(data);
    }

    /** A seal signature whose digest is the file's and whose signer and seal binding check out. */
    private static boolean sealVerifies(String signature, String hash) {
        try {
            if (!Arrays.equals(((Signature) SESignatureParseFactory.getInstance(signature, 0)).getDigest(), Base64.getDecoder().decode(hash))) {
                return false;
            }
            for (ResultDetail detail : SignatureVerifyFactory.getInstance(1, null, null).verifyDetail(signature, "", 2, 256 | 512)) {
                if (detail.getResult() != 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** opType 9 and 17 (the file now waiting): the certificate's signature of the digest; else a seal signature for each file. */
    private static Servers.Response qrCodeSeal(Servers.Request r) {
        Service service = openService(r);
        if (service == null || service.hashes.isEmpty()) {
            return status(1, "业务不存在或已完成");
        }
        List<String> hashes = service.opType() == 17 && service.current < service.hashes.size()
                ? service.hashes.subList(service.current, service.current + 1) : service.hashes;
        String[] signatures = String.valueOf(r.param("signature")).split(",");
        boolean valid = signatures.length == hashes.size();
        for (int i = 0; valid && i < signatures.length; i++) {
            valid = service.opType() == 9 || service.opType() == 17 ? verifies(service.sealCert, Base64.getDecoder().decode(hashes.get(i)), signatures[i])
                    : sealVerifies(signatures[i], hashes.get(i));
        }
        if (!valid) {
            return status(1, "签章验证失败");
        }
        service.signatures.addAll(Arrays.asList(signatures));
        if (service.opType() == 17 && ++service.current < service.hashes.size()) {
            service.updateTime = Math.max(System.currentTimeMillis(), service.updateTime + 1);
        } else {
            service.result = "sealed " + r.param("certCn");
        }
        return ok(null);
    }

    /** opType 18: the seal signature of the original text (originalB64, UTF-8). */
    private static Servers.Response saveSealResult(Servers.Request r) throws Exception {
        Service service = SERVICES.get(String.valueOf(r.param("serviceNo")));
        if (service == null || service.result != null || service.opType() != 18) {
            return status(1, "业务不存在或已完成");
        }
        String text = new String(Base64.getDecoder().decode(service.info.getString("originalB64")), StandardCharsets.UTF_8);
        String sealResult = String.valueOf(r.param("sealResult"));
        if (SignatureVerifyFactory.getInstance(1, null, null).verify(sealResult, text, 1).getResult() != 0) {
            return status(1, "签章验证失败");
        }
        service.signatures.add(sealResult);
        service.result = "sealed text";
        return ok(null);
    }

    /**
     * Draws a seal from a photo: the ink (red for color "0", dark for "1") in that colour on a clear ground, cut to
     * the ink when cut is "1", scaled to sealWidth x sealHeight when given; answers the PNG in Base64.
     */
    private static Servers.Response imgToSeal(Servers.Request r) throws Exception {
        BufferedImage photo = r.files.containsKey("file") ? ImageIO.read(new ByteArrayInputStream(r.files.get("file"))) : null;
        if (photo == null) {
            return status(1, "图片无法识别");
        }
        boolean red = !"1".equals(r.param("color"));
        Color ink = red ? new Color(0xD8, 0x1E, 0x06) : Color.BLACK;
        BufferedImage seal = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int left = photo.getWidth(), top = photo.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                Color c = new Color(photo.getRGB(x, y));
                boolean isInk = red ? c.getRed() - Math.max(c.getGreen(), c.getBlue()) > 60
                        : c.getRed() * 0.299 + c.getGreen() * 0.587 + c.getBlue() * 0.114 < 100;
                if (isInk) {
                    seal.setRGB(x, y, ink.getRGB());
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return status(1, "未识别到印章");
        }
        if ("1".equals(r.param("cut"))) {
            seal = seal.getSubimage(left, top, right - left + 1, bottom - top + 1);
        }
        if (r.param("sealWidth") != null) {
            BufferedImage scaled = new BufferedImage(Integer.parseInt(r.param("sealWidth")), Integer.parseInt(r.param("sealHeight")),
                    BufferedImage.TYPE_INT_ARGB);
            scaled.getGraphics().drawImage(seal.getScaledInstance(scaled.getWidth(), scaled.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
            seal = scaled;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(seal, "png", png);
        JSONObject json = new JSONObject(true);
        json.put("status", 0);
        json.put("msg", "成功");
        json.put("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        return Servers.Response.json(json.toJSONString());
    }

    private static Servers.Response saveSeal(Servers.Request r) {
        if (user(r) == null) {
            return status(1, "登录已失效，请重新登录");
        }
        if (blank(r.param("sealSN")) || blank(r.param("certCN"))) {
            return status(1, "印章信息不完整");
        }
        Seal seal = new Seal();
        seal.owner = user(r);
        seal.sealName = r.param("sealName");
        seal.picPath = r.param("picPath");
        seal.sealType = r.param("sealType.id");
        seal.sealSn = r.param("sealSN");
        seal.certCn = r.param("certCN");
        seal.sealAuthId = r.param("sealAuthId");
        SEALS.add(seal);
        return status(0, "保存成功");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user's seals, those under the certificate certCn when it is given. */
    private static Servers.Response getSealDetailByUser(Servers.Request r) {
        User user = user(r);
        if (user == null) {
            return status(1, "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (Seal seal : SEALS) {
            if (seal.owner == user && (blank(r.param("certCn")) || r.param("certCn").equals(seal.certCn))) {
                JSONObject item = new JSONObject(true);
                item.put("id", seal.id);
                item.put("sealName", seal.sealName);
                item.put("sealSn", seal.sealSn);
                item.put("seal", new JSONObject(true).fluentPut("id", seal.id).fluentPut("picPath", seal.picPath));
                list.add(item);
            }
        }
        return ok(new JSONObject(true).fluentPut("sealDetailList", list));
    }

    private static Servers.Response sealAuth(Servers.Request r) {
        User user = user(r);
        if (user == null) {
            return status(1, "登录已失效，请重新登录");
        }
        Seal seal = null;
        for (Seal s : SEALS) {
            if (s.owner == user && s.id.equals(r.param("seal.id")) && s.id.equals(r.param("tSealDetail.id"))) {
                seal = s;
            }
        }
        if (seal == null) {
            return status(1, "印章不存在");
        }
        SealAuth auth = new SealAuth();
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            auth.authStart = day.parse(r.param("authStart")).getTime();
            auth.authEnd = day.parse(r.param("authEnd")).getTime() + 86400000L - 1;
        } catch (Exception e) {
            return status(1, "授权日期无效");
        }
        auth.seal = seal;
        auth.toName = r.param("toUser.name");
        auth.toPhone = r.param("toUser.phoneNumber");
        auth.authCode = r.param("authCode");
        SEAL_AUTHS.add(auth);
        return status(0, "授权成功");
    }

    private static List<Seal> sealsOf(SealAuth auth) {
        List<Seal> seals = new ArrayList<>();
        for (Seal seal : SEALS) {
            if (auth.id.equals(seal.sealAuthId)) {
                seals.add(seal);
            }
        }
        return seals;
    }

    private static <T> List<T> page(List<T> list, Servers.Request r) {
        int size = Integer.parseInt(r.param("pageSize"));
        int from = Math.min(list.size(), (Integer.parseInt(r.param("pageNum")) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** The authorisations to the user's phone number that are on and not expired, with the seals made for them. */
    private static Servers.Response getSealAuth1(Servers.Request r) {
        User user = user(r);
        if (user == null) {
            return status(1, "登录已失效，请重新登录");
        }
        List<SealAuth> mine = new ArrayList<>();
        for (SealAuth auth : SEAL_AUTHS) {
            if (auth.toPhone.equals(user.phone) && auth.status == 1 && auth.authEnd >= System.currentTimeMillis()) {
                mine.add(auth);
            }
        }
        JSONArray list = new JSONArray();
        for (SealAuth auth : page(mine, r)) {
            User owner = auth.seal.owner;
            JSONObject item = new JSONObject(true);
            item.put("authCode", auth.authCode);
            item.put("companyMail", "1".equals(owner.iscompany) ? owner.email : owner.phone);
            item.put("companyName", owner.companyName);
            item.put("idcard", owner.idCard);
            item.put("picPath", auth.seal.picPath);
            item.put("sealName", auth.seal.sealName);
            item.put("sealType", auth.seal.sealType);
            item.put("sealId", auth.seal.id);
            item.put("sealAuthId", auth.id);
            item.put("authStart", auth.authStart);
            item.put("authEnd", auth.authEnd);
            item.put("createDate", auth.createDate);
            JSONArray details = new JSONArray();
            for (Seal seal : sealsOf(auth)) {
                details.add(new JSONObject(true).fluentPut("certCn", seal.certCn).fluentPut("sealSn", seal.sealSn));
            }
            item.put("sealDetailAuthList", details);
            list.add(item);
        }
        return ok(new JSONObject(true).fluentPut("sealAuthList", list));
    }

    /** The user's authorisations of their seals, newest first. */
    private static Servers.Response getMySealAuth(Servers.Request r) {
        User user = user(r);
        if (user == null) {
            return status(1, "登录已失效，请重新登录");
        }
        List<SealAuth> mine = new ArrayList<>();
        for (SealAuth auth : SEAL_AUTHS) {
            if (auth.seal.owner == user) {
                mine.add(0, auth);
            }
        }
        JSONArray list = new JSONArray();
        for (SealAuth auth : page(mine, r)) {
            String toUserId = "";
            for (User u : USERS.values()) {
                toUserId = auth.toPhone.equals(u.phone) ? u.userId : toUserId;
            }
            List<Seal> seals = sealsOf(auth);
            JSONObject item = new JSONObject(true);
            item.put("id", auth.id);
            item.put("seal", new JSONObject(true).fluentPut("id", auth.seal.id).fluentPut("picPath", auth.seal.picPath));
            item.put("authEnd", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(auth.authEnd));
            item.put("status", auth.status);
            item.put("toUser", new JSONObject(true).fluentPut("id", toUserId).fluentPut("name", auth.toName));
            int useCount = 0;
            for (Seal seal : seals) {
                useCount += uses(seal.sealSn);
            }
            item.put("tSealDetail", new JSONObject(true).fluentPut("sealSn", seals.isEmpty() ? "" : seals.get(0).sealSn)
                    .fluentPut("useCount", useCount));
            list.add(item);
        }
        return ok(list);
    }

    private static int uses(String sealSn) {
        int count = 0;
        for (SealUse use : SEAL_USES) {
            count += use.sealSN.equals(sealSn) ? 1 : 0;
        }
        return count;
    }

    /** How often each seal was used (mseal/saveSealAuthLog), in the order of sealSN "[A, B]", comma-separated. */
    private static Servers.Response getSealCountBySn(Servers.Request r) {
        if (user(r) == null) {
            return status(1, "登录已失效，请重新登录");
        }
        String sns = String.valueOf(r.param("sealSN")).replaceAll("^\\[|\\]$", "");
        List<String> counts = new ArrayList<>();
        for (String sn : sns.split(", ")) {
            counts.add(String.valueOf(uses(sn)));
        }
        JSONObject json = new JSONObject(true);
        json.put("status", 0);
        json.put("msg", "成功");
        json.put("data", String.join(",", counts));
        return Servers.Response.json(json.toJSONString());
    }

    private static Servers.Response updateSealAuthStatus(Servers.Request r) {
        for (SealAuth auth : SEAL_AUTHS) {
            if (auth.id.equals(r.param("id")) && auth.seal.owner == user(r)) {
                auth.status = Integer.parseInt(r.param("status"));
                return status(0, auth.status == 1 ? "授权已开启" : "授权已关闭");
            }
        }
        return status(1, "授权不存在");
    }

    /** b64Image as sent (the app may URL-encode it once more before the form does). */
    private static Servers.Response addImage(Servers.Request r) throws Exception {
        String b64 = String.valueOf(r.param("b64Image"));
        b64 = b64.contains("%") ? URLDecoder.decode(b64, "UTF-8") : b64;
        if (user(r) == null || ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))) == null) {
            return status(1, user(r) == null ? "登录已失效，请重新登录" : "图片无效");
        }
        SealImage image = new SealImage();
        image.owner = user(r);
        image.b64Image = b64.replaceAll("\\s", "");
        image.sealName = r.param("sealName");
        IMAGES.add(image);
        return status(0, "上传成功");
    }

    private static Servers.Response queryImage(Servers.Request r) {
        if (user(r) == null) {
            return status(1, "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (SealImage image : IMAGES) {
            if (image.owner == user(r)) {
                list.add(new JSONObject(true).fluentPut("id", image.id).fluentPut("b64Image", image.b64Image)
                        .fluentPut("sealName", image.sealName).fluentPut("createDate", image.createDate));
            }
        }
        return ok(list);
    }

    // ---------------- /seal management and scan ----------------

    private static Servers.Response regUser(Servers.Request r) {
        String phone = r.param("phoneNumber");
        if (!checkCode(phone, r.param("code"))) {
            return status(1, "验证码错误");
        }
        if (USERS.containsKey(phone)) {
            return status(1, "该手机号已注册");
        }
        User user = new User();
        user.phone = phone;
        user.password = r.param("userPwd");
        user.userId = String.valueOf(IDS.incrementAndGet());
        USERS.put(phone, user);
        CODES.remove(phone);
        return ok(null);
    }

    private static Servers.Response login(Servers.Request r) {
        // LoginActivity sends the account with the app's appmark and the user type "1" after it
        String account = String.valueOf(r.param("pnoraccount"));
        String mark = SETTINGS.get("appmark") + "1";
        User user = USERS.get(account.endsWith(mark) ? account.substring(0, account.length() - mark.length()) : account);
        if (user == null || !user.password.equals(r.param("userPwd"))) {
            return status(1, "用户名或密码错误");
        }
        return ok(session(user));
    }

    /** A new passCode for the user, with what the log-in answers carry. */
    static JSONObject session(User user) {
        String passCode = UUID.randomUUID().toString().replace("-", "");
        PASS_CODES.put(passCode, user);
        JSONObject data = new JSONObject(true);
        data.put("userIdentity", user.userIdentity);
        data.put("userId", user.userId);
        data.put("passCode", passCode);
        data.put("name", user.name);
        data.put("idCard", user.idCard);
        data.put("iscompany", user.iscompany);
        data.put("companyName", user.companyName);
        data.put("wxid", user.wxid);
        data.put("phoneNumber", user.phone);
        return data;
    }

    /** Logs in the user bound to the WeChat account; an unbound one gets status 2 and its wxid. */
    private static Servers.Response wxLogin(Servers.Request r) {
        String wxid = WX_CODES.remove(r.param("code"));
        if (wxid == null) {
            return status(1, "微信授权已失效，请重新登录");
        }
        for (User user : USERS.values()) {
            if (wxid.equals(user.wxid)) {
                return ok(session(user));
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("status", 2);
        json.put("msg", "微信号未绑定手机号");
        JSONObject data = new JSONObject(true);
        data.put("wxid", wxid);
        json.put("data", data);
        return Servers.Response.json(json.toJSONString());
    }

    /** Registers the phone number (wxid empty) or binds it, new or registered, to the WeChat account. */
    private static Servers.Response regOrBind(Servers.Request r) {
        String phone = r.param("phoneNumber");
        String wxid = r.param("wxid");
        if (!checkCode(phone, r.param("code"))) {
            return status(1, "验证码错误");
        }
        User user = USERS.get(phone);
        if (user != null && wxid.isEmpty()) {
            return status(1, "该手机号已注册");
        }
        if (user == null) {
            user = new User();
            user.phone = phone;
            user.password = r.param("userPwd");
            user.userId = String.valueOf(IDS.incrementAndGet());
            USERS.put(phone, user);
        }
        user.wxid = wxid;
        CODES.remove(phone);
        return ok(null);
    }

    private static Servers.Response saveSealAuthLog(Servers.Request r) {
        if (user(r) == null) {
            return status(1, "登录已失效，请重新登录");
        }
        SealUse use = new SealUse();
        use.sealSN = r.param("sealSN");
        use.sealFileName = r.param("sealFileName");
        use.createDate = System.currentTimeMillis();
        SEAL_USES.add(use);
        return ok(null);
    }

    /** The files signed with the seal, oldest first. */
    private static Servers.Response getSealAuthLog(Servers.Request r) {
        if (user(r) == null) {
            return status(1, "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (SealUse use : SEAL_USES) {
            if (use.sealSN.equals(r.param("sealSN"))) {
                JSONObject item = new JSONObject(true);
                item.put("sealFileName", use.sealFileName);
                item.put("createDate", use.createDate);
                list.add(item);
            }
        }
        return ok(list);
    }

    private static Servers.Response findBackPwd(Servers.Request r) {
        String account = account(r);
        if (!checkCode(account, r.param("code"))) {
            return status(1, "验证码错误");
        }
        User user = USERS.get(account);
        if (user == null) {
            return status(1, "用户不存在");
        }
        user.password = r.param("userPwd");
        CODES.remove(account);
        return ok(null);
    }

    private static Servers.Response changePwd(Servers.Request r) {
        User user = user(r);
        if (user == null) {
            return status(1, "登录已失效，请重新登录");
        }
        if (!user.password.equals(r.param("oldPwd"))) {
            return status(1, "原密码错误");
        }
        user.password = r.param("newPwd");
        return ok(null);
    }
}
