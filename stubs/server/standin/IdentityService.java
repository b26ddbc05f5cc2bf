/*
 * Part of the servers' stand-in: the identity service at identity.example (the interface_url_base
 * resource, http://identity.example/webService/interface). The shipped config (is_use_one_api=1)
 * selects the one-API scheme; OCR, manual review and its company step always use their own
 * scheme. It holds a small register of persons (ID number, name, mobile, bank cards with their
 * reserved mobile), companies (credit code, name, legal person, account, bank) and apps (appid and
 * key) and checks what is sent against it. Pictures carry what they show as JSON in a JPEG comment
 * (COM) segment: an ID card its printed fields, a face {"face": ID number}.
 *
 * POST /  (form: data = url-encoded JSON, api) -> {status, data = url-encoded JSON, sign, dataSignature}
 *   api=prepare  SMS code for verifyType 107/109: IdentityOkActivity.java:189 (GetCode)
 *   api=verify   102 ID + live photo: ConfirmLivingPhotoActivity.java:191 (authPersonByNew);
 *                107 phone, 109 bank card: IdentityOkActivity.java:296 (authPerson);
 *                300 legal person, 301 company account (pays a random amount):
 *                ConfirmLivingPhotoActivity.java:430, 561, IdentityOkActivity.java:429, 558
 *   api=check    the amount paid: MoneyAuthActivity.java:332, MoneyActivity.java:244 (submitH5)
 *   api=bank     bank list: CompanyDataAuthActivity.java:914 (GetBankListNew)
 *   api=area     provinces and cities: CompanyDataAuthActivity.java:1012 (GetBankArea)
 *   api=search   result of an order: SecondVerifyManager.java:81, SecondVerifyCorpManager.java:78
 * POST /i/v1/ocr  (form: encrypt, appid, sign = MD5(data + key), data) -> {status, encrypt=1,
 *                 data = DES(url-encoded JSON, key), sign}: TakeIDCardPhotoActivity.java:963 (recognizeCard)
 * POST /webService/rgAuth/getRandom    digits to read in the review video: ManualAuditActivity.java:145, 148
 * POST /webService/rgAuth/uploadVideo  (multipart id, video): CheckVideoActivity.java:102, 109
 * POST /webService/interface  (JSON, values url-encoded: data = DES(..., interface key), appId,
 *                 interfaceCode, codeType, macValue = HmacSHA256(app key, data)) interfaceCode 50001,
 *                 company manual review: CheckVideoActivity.java:179, 188 (authCompany)
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class IdentityService {
    static final String HOST = "identity.example";
    /** DES key of the interfaceCode messages, as the app holds it (CheckVideoActivity). */
    private static final String INTERFACE_DES_KEY = "aGViY2E=";
    private static final byte[] SERVICE_SECRET = new byte[32];
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Person {
        final String idcard, name, mobile;
        final Map<String, String> bankCards = new ConcurrentHashMap<>(); // card number -> reserved mobile

        Person(String idcard, String name, String mobile) {
            this.idcard = idcard;
            this.name = name;
            this.mobile = mobile;
        }
    }

    static final class Company {
        final String uscc, name, legalPerson, accountName, accountNum, bankCode;

        Company(String uscc, String name, String legalPerson, String accountName, String accountNum, String bankCode) {
            this.uscc = uscc;
            this.name = name;
            this.legalPerson = legalPerson;
            this.accountName = accountName;
            this.accountNum = accountNum;
            this.bankCode = bankCode;
        }
    }

    /** An order: an SMS code, a verification, a payment or a manual review. */
    static final class Order {
        String verifyType, mobile, code, name = "", idcard = "", amount, paidTo;
        Company company;
        boolean passed;
        int tries;
    }

    private static final Map<String, Person> PERSONS = new ConcurrentHashMap<>();
    private static final Map<String, Company> COMPANIES = new ConcurrentHashMap<>();
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Map<String, String> PAID = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> REVIEWS = new ConcurrentHashMap<>();
    private static final String BANKS = "[{\"code\":\"102\",\"name\":\"中国工商银行\"},{\"code\":\"103\",\"name\":\"中国农业银行\"},"
            + "{\"code\":\"104\",\"name\":\"中国银行\"},{\"code\":\"105\",\"name\":\"中国建设银行\"}]";
    private static final String AREAS = "[{\"name\":\"北京市\",\"cities\":[{\"name\":\"北京市\"}]},"
            + "{\"name\":\"广东省\",\"cities\":[{\"name\":\"广州市\"},{\"name\":\"深圳市\"}]}]";

    private IdentityService() {
    }

    static void register() {
        RANDOM.nextBytes(SERVICE_SECRET);
        APPS.put("YOUR_APP_ID", "YOUR_APP_MAC_KEY");
        Person zhang = new Person("110101199003071234", "张三", "13800138000");
        zhang.bankCards.put("6222020200012345678", "13800138000");
        Person li = new Person("310101198805052345", "李四", "13900139000");
        li.bankCards.put("6217000010012345678", "13900139000");
        PERSONS.put(zhang.idcard, zhang);
        PERSONS.put(li.idcard, li);
        COMPANIES.put("91110000MA01ABCD1X", new Company("91110000MA01ABCD1X", "示例科技有限公司", "张三",
                "示例科技有限公司", "110060149018000123456", "102"));
        Servers.route(HOST, "/", IdentityService::oneApi);
        Servers.route(HOST, "/i/v1/ocr", IdentityService::ocr);
        Servers.route(HOST, "/webService/rgAuth/getRandom", IdentityService::getRandom);
        Servers.route(HOST, "/webService/rgAuth/uploadVideo", IdentityService::uploadVideo);
        Servers.route(HOST, "/webService/interface", IdentityService::interfaceCode);
    }

    /** The SMS code last sent to this mobile, as its owner reads it. */
    public static String smsSentTo(String mobile) {
        return SMS.get(mobile);
    }

    /** The amount last paid into this account, as the company's bank statement shows it. */
    public static String paidTo(String accountNum) {
        return PAID.get(accountNum);
    }

    // ------------------------------------------------------------------ one API

    private static Servers.Response oneApi(Servers.Request r) throws Exception {
        JSONObject in = JSON.parseObject(URLDecoder.decode(r.param("data"), "utf-8"));
        JSONObject out;
        switch (String.valueOf(r.param("api"))) {
            case "prepare":
                out = prepare(in);
                break;
            case "verify":
                out = verify(in);
                break;
            case "check":
                out = check(in);
                break;
            case "search":
                out = search(in);
                break;
            case "bank":
                out = result(1, "成功").fluentPut("payType", "2").fluentPut("bankList", JSON.parseArray(BANKS));
                break;
            case "area":
                out = result(1, "成功").fluentPut("areaTree", new JSONObject().fluentPut("provinces", JSON.parseArray(AREAS)));
                break;
            default:
                return Servers.Response.json(result(0, "未知接口：" + r.param("api")));
        }
        String data = URLEncoder.encode(out.toJSONString(), "utf-8");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SERVICE_SECRET, "HmacSHA256"));
        return Servers.Response.json(result(1, "成功").fluentPut("data", data).fluentPut("sign", md5(data))
                .fluentPut("dataSignature", Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)))));
    }

    private static JSONObject prepare(JSONObject in) {
        String mobile = in.getString("mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            return result(0, "手机号码格式不正确");
        }
        Order order = new Order();
        order.verifyType = in.getString("verifyType");
        order.mobile = mobile;
        order.code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile, order.code);
        return result(1, "验证码已发送").fluentPut("order", newOrder(order));
    }

    private static JSONObject verify(JSONObject in) {
        String type = String.valueOf(in.getString("verifyType"));
        if (type.equals("300") || type.equals("301")) {
            return verifyCompany(type, in);
        }
        Order order = new Order();
        if (type.equals("107") || type.equals("109")) {
            Order sms = ORDERS.get(String.valueOf(in.getString("order")));
            if (sms == null || sms.code == null || !type.equals(sms.verifyType)) {
                return result(0, "请先获取验证码");
            }
            if (sms.tries++ >= 5 || !sms.code.equals(in.getString("verifyCode"))) {
                return result(0, "验证码错误");
            }
            sms.code = null;
            order.mobile = sms.mobile;
        }
        order.verifyType = type;
        order.name = String.valueOf(in.getString("name"));
        order.idcard = String.valueOf(in.getString("idcard"));
        String id = newOrder(order);
        Person person = PERSONS.get(order.idcard);
        String failure = null;
        if (person == null || !person.name.equals(order.name)) {
            failure = "姓名与身份证号不一致";
        } else if (in.containsKey("idcardInfoB64") && !person.idcard.equals(carried(in.getString("idcardInfoB64")).getString("idNumber"))) {
            failure = "身份证照片与身份证号不一致";
        } else if (type.equals("102")) {
            String face = carried(in.getString("liveB64")).getString("face");
            failure = face == null ? "live detect fail" : face.equals(person.idcard) ? null : "人脸比对不一致";
        } else if (type.equals("107")) {
            failure = person.mobile.equals(order.mobile) ? null : "手机号与身份信息不一致";
        } else if (type.equals("109")) {
            failure = order.mobile.equals(person.bankCards.get(in.getString("accountNo"))) ? null : "银行卡信息不一致";
        } else {
            failure = "不支持的认证类型";
        }
        order.passed = failure == null;
        return result(order.passed ? 1 : 0, order.passed ? "认证成功" : failure)
                .fluentPut("order", id).fluentPut("verifyType", type).fluentPut("name", order.name).fluentPut("idcard", order.idcard);
    }

    private static JSONObject verifyCompany(String type, JSONObject in) {
        Order person = ORDERS.get(String.valueOf(in.getString("personOrder")));
        Company company = COMPANIES.get(String.valueOf(in.getString("uscc")));
        Order order = new Order();
        order.verifyType = type;
        order.company = company;
        String failure = null;
        if (person == null || !person.passed) {
            failure = "个人认证未通过";
        } else if (company == null || !company.name.equals(in.getString("coName"))) {
            failure = "企业名称与统一社会信用代码不一致";
        } else if (type.equals("300")) {
            failure = company.legalPerson.equals(person.name) ? null : "认证人不是企业的法定代表人";
        } else if (!company.accountNum.equals(in.getString("accountNum")) || !company.accountName.equals(in.getString("accountName"))
                || !company.bankCode.equals(in.getString("bankCreate"))) {
            failure = "对公账户信息不一致";
        } else if (isEmpty(in.getString("bankProvince")) || isEmpty(in.getString("bankCity"))) {
            failure = "请选择开户省市";
        }
        if (person != null) {
            order.name = person.name;
            order.idcard = person.idcard;
        }
        String id = newOrder(order);
        if (failure != null) {
            return result(0, failure).fluentPut("order", id);
        }
        if (type.equals("300")) {
            order.passed = true;
            return result(1, "企业认证成功").fluentPut("order", id);
        }
        order.amount = String.format("0.%02d", 1 + RANDOM.nextInt(99));
        order.paidTo = company.accountNum;
        PAID.put(company.accountNum, order.amount);
        return result(1, "打款成功，待进行金额验证").fluentPut("order", id);
    }

    private static JSONObject check(JSONObject in) {
        Order order = ORDERS.get(String.valueOf(in.getString("order")));
        if (order == null || order.amount == null) {
            return result(0, "订单不存在");
        }
        if (order.passed) {
            return result(0, "已验证");
        }
        if (order.tries >= 3) {
            return result(2, "金额错误次数过多，请重新认证");
        }
        if (!order.amount.equals(in.getString("money"))) {
            order.tries++;
            return result(2, "打款金额不正确");
        }
        order.passed = true;
        Company c = order.company;
        return result(1, "认证成功").fluentPut("coName", c.name).fluentPut("uscc", c.uscc).fluentPut("accountNum", c.accountNum)
                .fluentPut("accountName", c.accountName).fluentPut("name", order.name).fluentPut("idcard", order.idcard);
    }

    private static JSONObject search(JSONObject in) {
        String id = String.valueOf(in.getString("order"));
        Order order = ORDERS.get(id);
        JSONObject review = REVIEWS.get(id);
        if (review != null) {
            return result(3, "待人工审核").fluentPut("json", new JSONObject().fluentPut("returnCode", "1001")
                    .fluentPut("returnMessage", "待人工审核").toJSONString());
        }
        if (order == null || order.name.isEmpty()) {
            return result(2, "订单不存在");
        }
        String status;
        switch (order.verifyType) {
            case "102":
                status = order.passed ? "110" : "111";
                break;
            case "300":
                status = order.passed ? "011" : "012";
                break;
            case "301":
                status = order.passed ? "001" : order.amount != null && order.tries < 3 ? "003" : "002";
                break;
            default:
                status = order.passed ? "010" : "011";
        }
        return result(1, "成功").fluentPut("verifyType", order.verifyType).fluentPut("verifyStatus", status)
                .fluentPut("name", order.name).fluentPut("idcard", order.idcard);
    }

    // ------------------------------------------------------------------ OCR

    private static Servers.Response ocr(Servers.Request r) throws Exception {
        String key = APPS.get(String.valueOf(r.param("appid")));
        String data = r.param("data");
        if (key == null || data == null || !md5(data + key).equals(r.param("sign"))) {
            return Servers.Response.json(result(0, "验签失败"));
        }
        if ("1".equals(r.param("encrypt"))) {
            data = des(Cipher.DECRYPT_MODE, data, key);
        }
        JSONObject in = JSON.parseObject(URLDecoder.decode(data, "utf-8"));
        JSONObject text = carried(in.getString("ocr"));
        int side = in.getIntValue("type");
        String[] fields = side == 1 ? new String[]{"name", "idNumber", "name", "num"}
                : side == 2 ? new String[]{"signDate", "expiryDate", "start", "end"}
                : new String[]{"bankCardNumber", "bankCardNumber", "num", "num"};
        JSONObject out;
        if (isEmpty(text.getString(fields[0])) || isEmpty(text.getString(fields[1]))) {
            out = result(0, "未识别到证件信息，请重新拍摄");
        } else {
            out = result(1, "识别成功").fluentPut(fields[2], text.getString(fields[0])).fluentPut(fields[3], text.getString(fields[1]));
        }
        String reply = des(Cipher.ENCRYPT_MODE, URLEncoder.encode(out.toJSONString(), "utf-8"), key);
        return Servers.Response.json(result(1, "成功").fluentPut("encrypt", "1").fluentPut("data", reply)
                .fluentPut("sign", md5(reply + key)));
    }

    // ------------------------------------------------------------------ manual review

    private static Servers.Response getRandom(Servers.Request r) throws Exception {
        if (!"10100".equals(r.param("verifyModel")) || !APPS.containsKey(String.valueOf(r.param("appId")))) {
            return answer(returnCode("0001", "参数错误"));
        }
        if (isEmpty(r.param("fullName")) || isEmpty(r.param("cardNumber")) || isEmpty(r.param("picData"))
                || !String.valueOf(r.param("mobile")).matches("1[3-9]\\d{9}")) {
            return answer(returnCode("0002", "认证信息不完整"));
        }
        JSONObject review = new JSONObject(true);
        for (String name : new String[]{"fullName", "cardNumber", "mobile", "zjPicData", "picData"}) {
            review.put(name, r.param(name));
        }
        review.put("readNum", String.format("%06d", RANDOM.nextInt(1000000)));
        String id = "RG" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        REVIEWS.put(id, review);
        return answer(new JSONObject().fluentPut("readNum", review.getString("readNum")).fluentPut("id", id));
    }

    private static Servers.Response uploadVideo(Servers.Request r) throws Exception {
        JSONObject review = REVIEWS.get(String.valueOf(r.param("id")));
        byte[] video = r.files.get("video");
        if (review == null || video == null || video.length == 0) {
            return answer(returnCode("0003", review == null ? "审核记录不存在" : "视频为空"));
        }
        review.put("videoLength", video.length);
        return answer(new JSONObject().fluentPut("secondVerifyCode", r.param("id")));
    }

    private static Servers.Response interfaceCode(Servers.Request r) throws Exception {
        JSONObject in = JSON.parseObject(r.bodyText());
        for (String name : in.keySet()) {
            in.put(name, URLDecoder.decode(in.getString(name), "utf-8"));
        }
        String key = APPS.get(String.valueOf(in.getString("appId")));
        String data = in.getString("data");
        if (key == null || data == null || !"SHA256".equals(in.getString("codeType"))
                || !hmac(key, data).equals(in.getString("macValue"))) {
            return answer(returnCode("9998", "报文校验失败"));
        }
        JSONObject payload = JSON.parseObject(des(Cipher.DECRYPT_MODE, data, INTERFACE_DES_KEY));
        for (String name : payload.keySet()) {
            payload.put(name, URLDecoder.decode(payload.getString(name), "utf-8"));
        }
        JSONObject out;
        JSONObject review = REVIEWS.get(String.valueOf(payload.getString("secondVerifyCode")));
        if (!"50001".equals(in.getString("interfaceCode"))) {
            out = returnCode("9999", "不支持的接口");
        } else if (review == null || !review.containsKey("videoLength")) {
            out = returnCode("0003", "人工审核视频未上传");
        } else if (isEmpty(payload.getString("corpname")) || isEmpty(payload.getString("uscc"))) {
            out = returnCode("0002", "企业信息不完整");
        } else {
            String id = "RC" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            REVIEWS.put(id, new JSONObject(payload).fluentPut("review", review));
            out = returnCode("1002", "已提交人工审核").fluentPut("secondVerifyCode", id);
        }
        String reply = des(Cipher.ENCRYPT_MODE, URLEncoder.encode(out.toJSONString(), "utf-8"), INTERFACE_DES_KEY);
        return answer(new JSONObject().fluentPut("data", reply).fluentPut("macValue", hmac(key, reply)));
    }

    // ------------------------------------------------------------------ encodings

    /** These replies are read url-decoded (HttpUtil, wk.http.HttpUtils), so their values go url-encoded. */
    private static Servers.Response answer(JSONObject json) throws Exception {
        JSONObject encoded = new JSONObject(true);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            encoded.put(e.getKey(), URLEncoder.encode(String.valueOf(e.getValue()), "utf-8"));
        }
        return Servers.Response.json(encoded.toJSONString());
    }

    private static JSONObject result(int status, String msg) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg);
    }

    private static JSONObject returnCode(String code, String message) {
        return new JSONObject(true).fluentPut("returnCode", code).fluentPut("returnMessage", message);
    }

    private static String newOrder(Order order) {
        String id = Long.toHexString(System.nanoTime()) + Integer.toHexString(RANDOM.nextInt());
        ORDERS.put(id, order);
        return id;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String des(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The JSON a picture (Base64 JPEG) carries in its comment segment; empty when none. */
    static JSONObject carried(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            for (int pos = 2; pos + 4 <= b.length && (b[pos] & 0xff) == 0xFF && (b[pos + 1] & 0xff) != 0xDA; ) {
                int len = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
                if ((b[pos + 1] & 0xff) == 0xFE) {
                    return JSON.parseObject(new String(b, pos + 4, len - 2, StandardCharsets.UTF_8));
                }
                pos += 2 + len;
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }
}
