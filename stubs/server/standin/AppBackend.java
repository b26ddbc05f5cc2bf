/*
 * Part of the servers' stand-in: the rest of the app's backend (signing.example:20080/zhengzhaoqian,
 * com.wk.mobilesign.http.MyUrl and the aar's MyUrl on ms_baseIp) on Backend's users, codes, passCodes and
 * seals, and the two log services. Endpoints and the app lines that call them:
 *   interface/v1/autologin        SyncUtils.autoLogin (SplashActivity.autoLogin)
 *   interface/v1/regCompany       SendRequest.regCompany (RegisterCompanylActivity)
 *   interface/v1/updateUser       SendRequest.updateUser (IDReceive/NewCertActivity, IDReceive/IdentityReceiveActivity .updateUser)
 *   interface/v1/user/getUserInfo SendRequest.getUserInfo (MineFragment.getUserInfo/refreshIdentity, FileFragment.getUserInfo),
 *                                 SyncUtils.syncCertAndSeal
 *   interface/v2/user/unBindWx    SendRequest.unBindWx (SafetyActivity.unBindWX)
 *   interface/v1/logoff           SendRequest.logoff (SafetyActivity.logoff)
 *   interface/v1/bindingCertCnByPassCode  SendRequest.bindingCertCnByPassCode (IDReceive/NewCertActivity,
 *                                 IDReceive/IdentityReceiveActivity .bindingCertCn)
 *   interface/v1/bindingCertCn    SyncUtils.newCertBind
 *   interface/v1/updateCertb64    SyncUtils.syncCertAndSeal
 *   interface/v1/mseal/getLoginCertCN, getCertCNByPhone   SyncUtils.getLoginCertCN, .getCertCNByPhone
 *   interface/v1/mseal/getSealDetailList, getSealDetailByCertCn   SyncUtils.syncCertAndSeal, .newSealApplyBindLoop
 *   interface/v1/addLog, getLogList   SendRequest.addLog (ShareActivity.addLog), .getLogList (News Whole/ThisWeek/
 *                                 ThisYear/EarlierFragment: type 1 all, 2 this week, 3 this year, 4 before this year)
 *   interface/v1/filebank/qryFileBanklist, uploadFileBank, renameFile, delBankfile   SendRequest's file bank calls
 *                                 (FileFragment.displayBankFileData, uploadFileBank, the qianzhang receiver, renameBankFile, deleteBankFile)
 *   interface/v1/filebank/downloadfile  aar SendRequest.downloadfile (the file's bytes)
 *   interface/v1/cvt/pic          SendRequest.uploadImgFiles (MainActivity.uploadFile): the pictures as one PDF,
 *                                 data.pdfPath under BaseIP, fetched by MainActivity.downloadFile (upload/*)
 *   d2p/upload, d2p/download      SendRequest.uploadFiles (ms_d2pUrl; ShareActivity.convertFile): a .docx as a PDF
 *                                 of its paragraphs, {code 1, message name}; fetched at the d2pUrl setting + name
 *   oa-log.example/oa-service/oa/oaLog/add          SendRequest.addLog(content) (CrashHandler)
 *   logs.example:88/appsLogsController/public/add.do  aar SendRequest.addlog
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static standin.Backend.HOST;
import static standin.Backend.V1;
import static standin.Backend.V2;
import static standin.Backend.blank;
import static standin.Backend.ok;
import static standin.Backend.status;
import static standin.Backend.user;

public final class AppBackend {
    private static final String RELOGIN = "登录已失效，请重新登录";

    /** A certificate bound to a user: the login certificate, or one made to hold a seal authorised to them (authSeal). */
    static final class BoundCert {
        Backend.User owner;
        String certCn;
        String certB64;
        boolean authSeal;
        /** When certB64 last changed: seals saved before were made for an earlier certificate. */
        long since;
    }

    /** One entry of the message log. */
    static final class Log {
        Backend.User owner;
        final JSONObject item = new JSONObject(true);
    }

    /** A file in the user's file bank. */
    static final class BankFile {
        final String id = String.valueOf(Backend.IDS.incrementAndGet());
        Backend.User owner;
        String fileShowName;
        String fileHash;
        byte[] data;
    }

    private static final List<BoundCert> CERTS = new CopyOnWriteArrayList<>();
    private static final List<Log> LOGS = new CopyOnWriteArrayList<>();
    private static final List<BankFile> BANK = new CopyOnWriteArrayList<>();
    /** PDFs made by cvt/pic and d2p, by name, until fetched. */
    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();
    /** What the crash and app log services were sent. */
    private static final List<Map<String, String>> SERVICE_LOGS = new CopyOnWriteArrayList<>();

    private AppBackend() {
    }

    static void register() {
        Servers.route(HOST, V1 + "autologin", r -> user(r) == null ? status(1, RELOGIN) : ok(Backend.session(user(r))));
        Servers.route(HOST, V1 + "regCompany", AppBackend::regCompany);
        Servers.route(HOST, V1 + "updateUser", AppBackend::updateUser);
        Servers.route(HOST, V1 + "user/getUserInfo", AppBackend::getUserInfo);
        Servers.route(HOST, V2 + "user/unBindWx", r -> {
            if (user(r) == null) {
                return status(1, RELOGIN);
            }
            user(r).wxid = "";
            return ok(null);
        });
        Servers.route(HOST, V1 + "logoff", AppBackend::logoff);
        Servers.route(HOST, V1 + "bindingCertCnByPassCode", r -> bind(user(r), r, false));
        Servers.route(HOST, V1 + "bindingCertCn", r -> bind(Backend.USERS.get(blank(r.param("phoneNumber"))
                ? String.valueOf(r.param("email")) : r.param("phoneNumber")), r, "1".equals(r.param("authSeal"))));
        Servers.route(HOST, V1 + "updateCertb64", AppBackend::updateCertB64);
        Servers.route(HOST, V1 + "mseal/getLoginCertCN", r -> certCN(user(r)));
        Servers.route(HOST, V1 + "mseal/getCertCNByPhone", r -> user(r) == null ? status(1, RELOGIN)
                : certCN(Backend.USERS.get(String.valueOf(r.param("username")))));
        Servers.route(HOST, V1 + "mseal/getSealDetailList", AppBackend::getSealDetailList);
        Servers.route(HOST, V1 + "mseal/getSealDetailByCertCn", AppBackend::getSealDetailByCertCn);
        Servers.route(HOST, V1 + "addLog", AppBackend::addLog);
        Servers.route(HOST, V1 + "getLogList", AppBackend::getLogList);
        Servers.route(HOST, V1 + "filebank/qryFileBanklist", AppBackend::qryFileBanklist);
        Servers.route(HOST, V1 + "filebank/uploadFileBank", AppBackend::uploadFileBank);
        Servers.route(HOST, V1 + "filebank/renameFile", r -> {
            BankFile file = bankFile(r, r.param("id"));
            if (file == null || blank(r.param("fileShowName"))) {
                return status(1, "文件不存在");
            }
            file.fileShowName = r.param("fileShowName");
            return ok(null);
        });
        Servers.route(HOST, V1 + "filebank/delBankfile", r -> {
            int deleted = 0;
            for (String id : String.valueOf(r.param("id")).split(",")) {
                deleted += BANK.remove(bankFile(r, id.trim())) ? 1 : 0;
            }
            return deleted == 0 ? status(1, "文件不存在") : ok(null);
        });
        Servers.route(HOST, V1 + "filebank/downloadfile", r -> bankFile(r, r.param("id")) == null
                ? Servers.Response.status(404, "文件不存在") : Servers.Response.bytes(bankFile(r, r.param("id")).data, "application/pdf"));
        Servers.route(HOST, V1 + "cvt/pic", AppBackend::imgToPdf);
        Servers.route(HOST, "/zhengzhaoqian/upload/*", r -> made(r.path.substring(r.path.lastIndexOf('/') + 1)));
        Servers.route(HOST, "/zhengzhaoqian/d2p/upload", AppBackend::docToPdf);
        Servers.route(HOST, "/zhengzhaoqian/d2p/download", r -> made(String.valueOf(r.param("file"))));
        Servers.route("oa-log.example", "/oa-service/oa/oaLog/add", AppBackend::serviceLog);
        Servers.route("logs.example:88", "/appsLogsController/public/add.do", AppBackend::serviceLog);
    }

    private static Servers.Response regCompany(Servers.Request r) {
        String email = r.param("companymail");
        if (!Backend.checkCode(email, r.param("code"))) {
            return status(1, "验证码错误");
        }
        if (Backend.USERS.containsKey(email)) {
            return status(1, "该邮箱已注册");
        }
        Backend.User user = new Backend.User();
        user.email = email;
        user.password = r.param("userPwd");
        user.userId = String.valueOf(Backend.IDS.incrementAndGet());
        user.iscompany = "1";
        user.companyName = String.valueOf(r.param("companyName"));
        Backend.USERS.put(email, user);
        Backend.CODES.remove(email);
        return ok(null);
    }

    /** The result of an identity check: who the user is, and whether they passed (userIdentity "1"). */
    private static Servers.Response updateUser(Servers.Request r) {
        Backend.User user = user(r);
        if (user == null) {
            return status(1, RELOGIN);
        }
        user.userIdentity = "1".equals(r.param("userIdentity")) ? "1" : "0";
        user.iscompany = "1".equals(r.param("iscompany")) ? "1" : "0";
        user.name = blank(r.param("name")) ? user.name : r.param("name");
        user.idCard = blank(r.param("idCard")) ? user.idCard : r.param("idCard");
        user.companyName = blank(r.param("companyName")) ? user.companyName : r.param("companyName");
        user.email = blank(r.param("companymail")) ? user.email : r.param("companymail");
        return ok(null);
    }

    private static Servers.Response getUserInfo(Servers.Request r) {
        Backend.User user = user(r);
        if (user == null) {
            return status(1, RELOGIN);
        }
        JSONObject data = new JSONObject(true);
        data.put("realAuthId", "1".equals(user.userIdentity) ? user.userId : "");
        data.put("userIdentity", Integer.parseInt(user.userIdentity));
        data.put("name", user.name);
        data.put("idCard", user.idCard);
        data.put("phoneNumber", user.phone);
        data.put("companyName", user.companyName);
        data.put("companymail", user.email);
        return ok(data);
    }

    /** Deletes the account: its log-ins end, and the phone number or address may register again. */
    private static Servers.Response logoff(Servers.Request r) {
        Backend.User user = user(r);
        if (user == null) {
            return status(1, RELOGIN);
        }
        Backend.USERS.values().remove(user);
        Backend.PASS_CODES.values().removeIf(u -> u == user);
        CERTS.removeIf(c -> c.owner == user);
        return ok(null);
    }

    private static X509Certificate cert(String b64) {
        try {
            return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509", Ca.BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The certificate's user identifier (UID), which the app reads as getSubjectItem(7, 0). */
    private static String uid(X509Certificate cert) {
        org.bouncycastle.asn1.x500.RDN[] uid = org.bouncycastle.asn1.x500.X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())
                .getRDNs(org.bouncycastle.asn1.x500.style.BCStyle.UID);
        return uid.length > 0 ? uid[0].getFirst().getValue().toString() : "";
    }

    private static Servers.Response bind(Backend.User user, Servers.Request r, boolean authSeal) {
        X509Certificate cert = cert(String.valueOf(r.param("signCertB64")));
        if (user == null || cert == null) {
            return status(1, user == null ? "用户不存在" : "证书无效");
        }
        BoundCert bound = new BoundCert();
        bound.owner = user;
        bound.certCn = uid(cert);
        bound.certB64 = r.param("signCertB64");
        bound.authSeal = authSeal;
        bound.since = System.currentTimeMillis();
        CERTS.removeIf(c -> c.owner == user && c.certCn.equals(bound.certCn));
        CERTS.add(bound);
        return ok(new JSONObject(true).fluentPut("certCn", bound.certCn));
    }

    private static BoundCert loginCert(Backend.User user) {
        for (BoundCert c : CERTS) {
            if (c.owner == user && !c.authSeal) {
                return c;
            }
        }
        return null;
    }

    /** A regained certificate replaces the one bound under its certCn. */
    private static Servers.Response updateCertB64(Servers.Request r) {
        X509Certificate cert = cert(String.valueOf(r.param("signCertB64")));
        for (BoundCert c : CERTS) {
            if (c.owner == user(r) && cert != null && c.certCn.equals(r.param("certCn")) && c.certCn.equals(uid(cert))) {
                c.certB64 = r.param("signCertB64");
                c.since = System.currentTimeMillis();
                return ok(null);
            }
        }
        return status(1, user(r) == null ? RELOGIN : "证书不存在");
    }

    private static Servers.Response certCN(Backend.User user) {
        BoundCert c = user == null ? null : loginCert(user);
        return ok(new JSONObject(true).fluentPut("certCN", c == null ? "" : c.certCn));
    }

    /** The user's login certificates with who they were issued to; "证书不存在" when there is none. */
    private static Servers.Response getSealDetailList(Servers.Request r) {
        Backend.User user = user(r);
        if (user == null) {
            return status(1, RELOGIN);
        }
        JSONArray list = new JSONArray();
        for (BoundCert c : CERTS) {
            if (c.owner == user && !c.authSeal) {
                list.add(new JSONObject(true).fluentPut("certCn", c.certCn).fluentPut("name", user.name)
                        .fluentPut("companyName", user.companyName).fluentPut("idcard", user.idCard)
                        .fluentPut("mobile", user.phone).fluentPut("email", user.email));
            }
        }
        return list.isEmpty() ? status(1, "证书不存在") : ok(new JSONObject(true).fluentPut("certList", list));
    }

    /** The user's own seals under certCn made for its earlier certificate and not yet made again for the present one. */
    private static Servers.Response getSealDetailByCertCn(Servers.Request r) {
        Backend.User user = user(r);
        if (user == null) {
            return status(1, RELOGIN);
        }
        String certCn = String.valueOf(r.param("certCn"));
        long since = Long.MAX_VALUE;
        for (BoundCert c : CERTS) {
            since = c.owner == user && c.certCn.equals(certCn) ? c.since : since;
        }
        JSONArray list = new JSONArray();
        for (Backend.Seal seal : Backend.SEALS) {
            boolean remade = false;
            for (Backend.Seal again : Backend.SEALS) {
                remade |= again.owner == user && certCn.equals(again.certCn) && again.createDate >= since
                        && again.sealName.equals(seal.sealName);
            }
            if (seal.owner == user && certCn.equals(seal.certCn) && blank(seal.sealAuthId) && seal.createDate < since && !remade) {
                list.add(new JSONObject(true).fluentPut("picPath", seal.picPath).fluentPut("sealName", seal.sealName)
                        .fluentPut("sealType", seal.sealType).fluentPut("sealId", seal.id));
            }
        }
        return ok(list);
    }

    private static Servers.Response addLog(Servers.Request r) {
        if (user(r) == null) {
            return status(1, RELOGIN);
        }
        Log log = new Log();
        log.owner = user(r);
        for (String key : new String[]{"type", "content", "fileType", "filePath", "addressOrDeviceInfo"}) {
            log.item.put(key, r.params.getOrDefault(key, ""));
        }
        log.item.put("createTime", System.currentTimeMillis());
        LOGS.add(log);
        return ok(null);
    }

    /** The user's log, newest first, of the period type names (1 all, 2 this week, 3 this year, 4 before this year). */
    private static Servers.Response getLogList(Servers.Request r) {
        if (user(r) == null) {
            return status(1, RELOGIN);
        }
        Calendar week = Calendar.getInstance();
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Calendar year = Calendar.getInstance();
        year.set(Calendar.DAY_OF_YEAR, 1);
        for (Calendar c : new Calendar[]{week, year}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        String type = String.valueOf(r.param("type"));
        List<JSONObject> logs = new ArrayList<>();
        for (Log log : LOGS) {
            long time = log.item.getLongValue("createTime");
            boolean in = "1".equals(type) || "2".equals(type) && time >= week.getTimeInMillis()
                    || "3".equals(type) && time >= year.getTimeInMillis() || "4".equals(type) && time < year.getTimeInMillis();
            if (log.owner == user(r) && in) {
                logs.add(0, log.item);
            }
        }
        return ok(new JSONObject(true).fluentPut("logs", page(logs, r)));
    }

    /** pageNum counts from 1 (0 is taken as the first page too). */
    private static <T> List<T> page(List<T> list, Servers.Request r) {
        int size = Integer.parseInt(String.valueOf(r.param("pageSize")));
        int from = Math.min(list.size(), Math.max(0, Integer.parseInt(String.valueOf(r.param("pageNum"))) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static BankFile bankFile(Servers.Request r, String id) {
        for (BankFile file : BANK) {
            if (file.owner == user(r) && file.id.equals(id)) {
                return file;
            }
        }
        return null;
    }

    private static Servers.Response qryFileBanklist(Servers.Request r) {
        if (user(r) == null) {
            return status(1, RELOGIN);
        }
        List<JSONObject> files = new ArrayList<>();
        for (BankFile file : BANK) {
            if (file.owner == user(r)) {
                files.add(new JSONObject(true).fluentPut("id", file.id).fluentPut("fileShowName", file.fileShowName)
                        .fluentPut("fileHash", file.fileHash));
            }
        }
        return ok(page(files, r));
    }

    /**
     * Keeps the sent file (fileBankFile) as a new file, or as the new content of file id; without a file it only
     * opens a log for file id. Answers the file's id in data and the log's id in returnJson.
     */
    private static Servers.Response uploadFileBank(Servers.Request r) throws Exception {
        if (user(r) == null) {
            return status(1, RELOGIN);
        }
        BankFile file = bankFile(r, r.param("id"));
        byte[] data = r.files.get("fileBankFile");
        if (data != null) {
            if (file == null) {
                file = new BankFile();
                file.owner = user(r);
                file.fileShowName = r.fileNames.get("fileBankFile").replaceAll("\\.pdf$", "");
                BANK.add(file);
            }
            file.data = data;
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            file.fileHash = md5.toString();
        }
        String logId = blank(r.param("fileBankLogId")) ? String.valueOf(Backend.IDS.incrementAndGet()) : r.param("fileBankLogId");
        JSONObject json = new JSONObject(true);
        json.put("status", 0);
        json.put("msg", "成功");
        json.put("data", new JSONObject(true).fluentPut("id", file == null ? "" : file.id));
        json.put("returnJson", new JSONObject(true).fluentPut("fileBankLogId", logId).toJSONString());
        return Servers.Response.json(json.toJSONString());
    }

    private static Servers.Response made(String name) {
        byte[] pdf = MADE.get(name);
        return pdf == null ? Servers.Response.status(404, "文件不存在") : Servers.Response.bytes(pdf, "application/pdf");
    }

    private static String keep(PDDocument document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        String name = UUID.randomUUID().toString().replace("-", "") + ".pdf";
        MADE.put(name, out.toByteArray());
        return name;
    }

    /** Each picture sent (files) on a page of its own size. */
    private static Servers.Response imgToPdf(Servers.Request r) throws Exception {
        if (user(r) == null) {
            return status(1, RELOGIN);
        }
        PDDocument document = new PDDocument();
        for (Map.Entry<String, byte[]> part : r.files.entrySet()) {
            PDImageXObject image;
            try {
                image = PDImageXObject.createFromByteArray(document, part.getValue(), r.fileNames.get(part.getKey()));
            } catch (Exception e) {
                document.close();
                return status(1, "图片无法识别");
            }
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(image, 0, 0);
            }
        }
        if (document.getNumberOfPages() == 0) {
            document.close();
            return status(1, "没有图片");
        }
        return ok(new JSONObject(true).fluentPut("pdfPath", "upload/" + keep(document)));
    }

    /** A Word (.docx) file sent as files: its paragraphs, one line each, on A4 pages; code 0 for what is no .docx. */
    private static Servers.Response docToPdf(Servers.Request r) throws Exception {
        List<String> paragraphs = null;
        byte[] doc = r.files.get("files");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(doc == null ? new byte[0] : doc))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if ("word/document.xml".equals(entry.getName())) {
                    paragraphs = new ArrayList<>();
                    Matcher p = Pattern.compile("<w:p[ >].*?</w:p>").matcher(new String(Servers.readAll(zip), "UTF-8"));
                    while (p.find()) {
                        StringBuilder text = new StringBuilder();
                        Matcher t = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>").matcher(p.group());
                        while (t.find()) {
                            text.append(t.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
                        }
                        paragraphs.add(text.toString());
                    }
                }
            }
        } catch (Exception e) {
            paragraphs = null;
        }
        if (paragraphs == null) {
            return Servers.Response.json(new JSONObject(true).fluentPut("code", 0).fluentPut("message", "文件无法转换"));
        }
        PDDocument document = new PDDocument();
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDPageContentStream content = null;
        float y = 0;
        for (String paragraph : paragraphs) {
            if (content == null || y < 60) {
                if (content != null) {
                    content.endText();
                    content.close();
                }
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                content = new PDPageContentStream(document, page);
                content.beginText();
                content.setFont(font, 12);
                content.newLineAtOffset(50, PDRectangle.A4.getHeight() - 60);
                y = PDRectangle.A4.getHeight() - 60;
            }
            StringBuilder line = new StringBuilder();
            for (char c : paragraph.toCharArray()) {
                // the standard font has no glyphs beyond Latin-1
                line.append(c >= 32 && c < 127 || c >= 160 && c < 256 ? c : '?');
            }
            content.showText(line.toString());
            content.newLineAtOffset(0, -18);
            y -= 18;
        }
        if (content == null) {
            document.addPage(new PDPage(PDRectangle.A4));
        } else {
            content.endText();
            content.close();
        }
        return Servers.Response.json(new JSONObject(true).fluentPut("code", 1).fluentPut("message", keep(document)));
    }

    private static Servers.Response serviceLog(Servers.Request r) {
        SERVICE_LOGS.add(new java.util.LinkedHashMap<>(r.params));
        return Servers.Response.json(new JSONObject(true).fluentPut("status", 0).fluentPut("msg", "成功"));
    }
}
