/*
 * Static wrappers that build one OkHttp request per server endpoint and enqueue it on the shared
 * client from HttpUtils.getInstance(). Every call returns at once, and the result arrives later in
 * the given MOkCallBack. Most endpoints take URL-encoded form fields; the image, document and file
 * cabinet uploads build multipart bodies, and getUserInfo is the only GET. URLs come from MyUrl
 * constants, except logoff and getUserInfo, which take a ready URL, and uploadFiles, which reads a
 * string resource.
 */
package com.wk.mobilesign.http;

import android.content.Context;
import android.text.TextUtils;

import com.mobilesign.zzq.R;
import com.tellafen.identity.wk.httpNew.HttpUtils;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 发送http请求：每个接口一个方法，结果交给 MOkCallBack（主线程）
 */
public class SendRequest {

    /**
     * enqueue is asynchronous, so the response is not available when this returns; both failures
     * and responses go to myCallBack.
     */
    private static void post(String url, RequestBody body, MOkCallBack myCallBack) {
        HttpUtils.getInstance().newCall(new Request.Builder().url(url).post(body).build()).enqueue(myCallBack);
    }

    /**
     * Shared by uploadImgFiles and uploadFiles; a null passCode, as passed by uploadFiles, omits
     * that part. Every file goes under the same field name "files" with its own file name and a
     * generic binary type, so the server receives them as a repeated field in list order. An empty
     * list with a null passCode leaves no parts, which MultipartBody.Builder.build rejects with
     * IllegalStateException.
     */
    private static RequestBody files(List<File> fileList, String passCode) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (passCode != null) {
            builder.addFormDataPart("passCode", passCode);
        }
        for (File file : fileList) {
            builder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return builder.build();
    }

    // 登录
    public static void Login(String pnoraccount, String userPwd, String deviceCode, String appid, MOkCallBack myCallBack) {
        // FormBody.Builder.add throws NullPointerException on a null value, so every string passed
        // here must be non-null. The same holds for every form-based method below.
        post(MyUrl.LOGIN, new FormBody.Builder().add("pnoraccount", pnoraccount).add("userPwd", userPwd)
                .add("deviceCode", deviceCode).add("appid", appid).build(), myCallBack);
    }

    // 个人注册
    public static void Register(String phoneNumber, String code, String userPwd, MOkCallBack myCallBack) {
        post(MyUrl.REGUSER, new FormBody.Builder().add("phoneNumber", phoneNumber).add("code", code)
                .add("userPwd", userPwd).build(), myCallBack);
    }

    // 企业注册（邮箱）
    public static void regCompany(String companymail, String code, String userPwd, String companyName, MOkCallBack myCallBack) {
        post(MyUrl.REGCOMPANY, new FormBody.Builder().add("companymail", companymail).add("code", code)
                .add("userPwd", userPwd).add("companyName", companyName).build(), myCallBack);
    }

    // 注册或绑定已有用户（微信）
    public static void regOrBind(String phoneNumber, String code, String userPwd, String wxid, String appid, MOkCallBack myCallBack) {
        // wxid ties the new or existing account to the WeChat identity, alongside the phone code
        // and password.
        post(MyUrl.REGORBIND, new FormBody.Builder().add("phoneNumber", phoneNumber).add("code", code)
                .add("userPwd", userPwd).add("wxid", wxid).add("appid", appid).build(), myCallBack);
    }

    // 微信登录：code 为微信授权返回的 code
    public static void wxLogin(String code, String appid, MOkCallBack myCallBack) {
        // Sends only the authorization code and appid; no password or phone number is involved.
        post(MyUrl.WXLOGIN, new FormBody.Builder().add("code", code).add("appid", appid).build(), myCallBack);
    }

    // 获取短信验证码
    public static void CODES(String phoneNumber, String deviceCode, String appid, String validate, MOkCallBack myCallBack) {
        // The body is built by codesForm, which getPicCODES shares.
        post(MyUrl.CODES, codesForm(phoneNumber, deviceCode, appid, validate), myCallBack);
    }

    // 获取图片验证码（与短信验证码同一接口）
    public static void getPicCODES(String phoneNumber, String deviceCode, String appid, String validate, MOkCallBack myCallBack) {
        // Posts the same URL and the same form as CODES, so the two calls differ only in the
        // argument values the caller supplies.
        post(MyUrl.CODES, codesForm(phoneNumber, deviceCode, appid, validate), myCallBack);
    }

    /**
     * Builds the four fields in a fixed order: phoneNumber, deviceCode, appid, validate.
     */
    private static RequestBody codesForm(String phoneNumber, String deviceCode, String appid, String validate) {
        return new FormBody.Builder().add("phoneNumber", phoneNumber).add("deviceCode", deviceCode)
                .add("appid", appid).add("validate", validate).build();
    }

    // 获取邮件验证码
    public static void getMailCodes(String email, String deviceCode, MOkCallBack myCallBack) {
        // Unlike the phone code request, no appid or validate field is sent.
        post(MyUrl.GETMAILCODES, new FormBody.Builder().add("email", email).add("deviceCode", deviceCode).build(), myCallBack);
    }

    // 校验验证码（手机或邮箱）
    public static void verifyCode(String phoneNumber, String code, String email, MOkCallBack myCallBack) {
        // Both phoneNumber and email are always sent, so a caller verifying through one channel
        // must still supply a non-null value for the other.
        post(MyUrl.VERIFYCODE, new FormBody.Builder().add("phoneNumber", phoneNumber).add("code", code)
                .add("email", email).build(), myCallBack);
    }

    // 找回密码
    public static void findBackPwd(String phoneNumber, String code, String userPwd, String email, String appid, MOkCallBack myCallBack) {
        // As in verifyCode, phone and email are both always present, plus appid.
        post(MyUrl.FINDBACKPWD, new FormBody.Builder().add("phoneNumber", phoneNumber).add("code", code)
                .add("userPwd", userPwd).add("email", email).add("appid", appid).build(), myCallBack);
    }

    // 修改密码
    public static void changePwd(String oldPwd, String newPwd, String passCode, String phoneNumber, String email, String appid, MOkCallBack myCallBack) {
        // passCode is sent together with the old and new passwords and the contact fields, all six
        // as plain form values.
        post(MyUrl.CHANGEPWD, new FormBody.Builder().add("oldPwd", oldPwd).add("newPwd", newPwd).add("passCode", passCode)
                .add("phoneNumber", phoneNumber).add("email", email).add("appid", appid).build(), myCallBack);
    }

    // 解绑微信
    public static void unBindWx(String passCode, MOkCallBack myCallBack) {
        post(MyUrl.UNBINDWX, new FormBody.Builder().add("passCode", passCode).build(), myCallBack);
    }

    // 注销账号，url 已带 passCode
    public static void logoff(String url, MOkCallBack myCallBack) {
        // An empty FormBody gives the POST the body OkHttp requires; all parameters travel in the
        // URL.
        post(url, new FormBody.Builder().build(), myCallBack);
    }

    // 获取用户信息，url 已带 passCode
    public static void getUserInfo(String url, MOkCallBack myCallBack) {
        // No method is set on the builder, so OkHttp sends a GET.
        HttpUtils.getInstance().newCall(new Request.Builder().url(url).build()).enqueue(myCallBack);
    }

    // 用户信息维护（实名信息）
    public static void updateUser(String passCode, String phoneNumber, String idCard, String name, String userIdentity,
                                  String checkRealId, String companymail, String iscompany, String companyName,
                                  String appid, String dataOriginal, MOkCallBack myCallBack) {
        // Sends eleven form fields in a fixed order; flags such as checkRealId and iscompany
        // travel as strings.
        post(MyUrl.UPDATEUSER, new FormBody.Builder().add("passCode", passCode).add("phoneNumber", phoneNumber)
                .add("idCard", idCard).add("name", name).add("userIdentity", userIdentity).add("checkRealId", checkRealId)
                .add("companymail", companymail).add("iscompany", iscompany).add("companyName", companyName)
                .add("appid", appid).add("dataOriginal", dataOriginal).build(), myCallBack);
    }

    // 绑定证书
    public static void bindingCertCnByPassCode(String passCode, String signCertB64, String deviceType, String authSeal,
                                               String phoneDeviceSN, MOkCallBack myCallBack) {
        // The certificate goes as the text field signCertB64, so it must already be encoded as a
        // string.
        post(MyUrl.BINDINGCERTCNBYPASSCODE, new FormBody.Builder().add("passCode", passCode).add("signCertB64", signCertB64)
                .add("deviceType", deviceType).add("authSeal", authSeal).add("phoneDeviceSN", phoneDeviceSN).build(), myCallBack);
    }

    // 印章授权的使用记录
    public static void getSealAuthLog(String passCode, String sealSN, String sealId, String toUserId, String sealAuthId, MOkCallBack myCallBack) {
        // All five identifiers are always sent, whichever of them the caller actually has.
        post(MyUrl.GETSEALAUTHLOG, new FormBody.Builder().add("passCode", passCode).add("sealSN", sealSN).add("sealId", sealId)
                .add("toUserId", toUserId).add("sealAuthId", sealAuthId).build(), myCallBack);
    }

    // 印章图片查询
    public static void sealImageQuery(String passCode, MOkCallBack myCallBack) {
        post(MyUrl.SEALIMAGEQUERY, new FormBody.Builder().add("passCode", passCode).build(), myCallBack);
    }

    // 图片转 pdf
    public static void uploadImgFiles(String passCode, List<File> fileList, MOkCallBack myCallBack) {
        // Multipart body with the passCode part first, then each image under "files".
        post(MyUrl.imgToPdf, files(fileList, passCode), myCallBack);
    }

    // word 转 pdf
    public static void uploadFiles(Context context, List<File> fileList, MOkCallBack myCallBack) {
        // The URL is read from the ms_d2pUrl string resource rather than MyUrl, and no passCode
        // part is added.
        post(context.getString(R.string.ms_d2pUrl), files(fileList, null), myCallBack);
    }

    // 添加日志
    public static void addLog(String passCode, String type, String content, String fileType, String filePath,
                              String addressOrDeviceInfo, MOkCallBack myCallBack) {
        // Same name as the one-argument overload, but posts to MyUrl.ADDLOG rather than
        // MyUrl.addLog. The constants differ only in case, so which one is used is decided by the
        // argument count.
        post(MyUrl.ADDLOG, new FormBody.Builder().add("passCode", passCode).add("type", type).add("content", content)
                .add("fileType", fileType).add("filePath", filePath).add("addressOrDeviceInfo", addressOrDeviceInfo).build(), myCallBack);
    }

    // 崩溃日志
    public static void addLog(String content, MOkCallBack myCallBack) {
        // Sends only the content field, with no passCode.
        post(MyUrl.addLog, new FormBody.Builder().add("content", content).build(), myCallBack);
    }

    // 获取日志（消息）
    public static void getLogList(String passCode, String type, String pageNum, String pageSize, MOkCallBack myCallBack) {
        // Paging values travel as strings, e.g. pageNum "1" with pageSize "20".
        post(MyUrl.GETLOGLIST, new FormBody.Builder().add("passCode", passCode).add("type", type).add("pageNum", pageNum)
                .add("pageSize", pageSize).build(), myCallBack);
    }

    // 文件柜列表
    public static void qryFileBanklist(String passCode, String pageNum, String pageSize, MOkCallBack myCallBack) {
        // Same string paging as getLogList, without a type filter.
        post(MyUrl.QRYFILEBANKLIST, new FormBody.Builder().add("passCode", passCode).add("pageNum", pageNum)
                .add("pageSize", pageSize).build(), myCallBack);
    }

    // 上传文件到文件柜；id 不为空时更新该文件
    public static void uploadFileBank(String passCode, String fileHash, String filePath, String id, String fileBankLogId,
                                      String fileShowName, MOkCallBack myCallBack) {
        // passCode, fileHash and fileBankLogId are always added, before any optional part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode).addFormDataPart("fileHash", fileHash)
                .addFormDataPart("fileBankLogId", fileBankLogId);
        // An empty or null path sends no file part, so the request carries only the text parts.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // The upload name prefers fileShowName. For example, path "/data/a.pdf" with an empty
            // fileShowName sends "a.pdf", while fileShowName "Contract.pdf" sends that name for
            // the same file.
            builder.addFormDataPart("fileBankFile", TextUtils.isEmpty(fileShowName) ? file.getName() : fileShowName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        if (!TextUtils.isEmpty(id)) {
            // Added last, and left out entirely when id is empty.
            builder.addFormDataPart("id", id);
        }
        post(MyUrl.UPLOADFILEBANK, builder.build(), myCallBack);
    }

    // 删除文件柜文件，ids 逗号分隔
    public static void delBankfile(String passCode, String id, MOkCallBack myCallBack) {
        post(MyUrl.DELBANKFILE, new FormBody.Builder().add("passCode", passCode).add("id", id).build(), myCallBack);
    }

    // 重命名文件柜文件
    public static void renameFile(String passCode, String id, String fileShowName, MOkCallBack myCallBack) {
        // The new display name goes as a plain form field next to the file's id.
        post(MyUrl.RENAMEFILE, new FormBody.Builder().add("passCode", passCode).add("id", id)
                .add("fileShowName", fileShowName).build(), myCallBack);
    }
}
