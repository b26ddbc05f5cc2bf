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
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail, as its owner would read it. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, User> PASS_CODES = new ConcurrentHashMap<>();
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

    private static boolean checkCode(String account, String code) {
        return account != null && code != null && code.equals(CODES.get(account));
    }

    private static Servers.Response sendCode(String account, boolean valid) {
        if (!valid) {
            return status(1, "手机号或邮箱格式不正确");
        }
        CODES.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok(null);
    }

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
        user.userId = String.valueOf(USERS.size() + 1);
        USERS.put(phone, user);
        CODES.remove(phone);
        return ok(null);
    }

    private static Servers.Response login(Servers.Request r) {
        User user = USERS.get(r.param("pnoraccount"));
        if (user == null || !user.password.equals(r.param("userPwd"))) {
            return status(1, "用户名或密码错误");
        }
        return ok(session(user));
    }

    /** A new passCode for the user, with what the log-in answers carry. */
    private static JSONObject session(User user) {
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
            user.userId = String.valueOf(USERS.size() + 1);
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
