/*
 * Static helpers for a mobile signing app, centred on keeping server-side certificate and seal
 * records and the device's local signing certificates in step. syncCertAndSeal is the main path:
 * it fetches the user's seal list, finds a matching local certificate or recovers or enrolls one,
 * renews it if expired, stores its CN under "commonCert", binds server seals to it, may create a
 * default personal seal, and rebuilds the "authSealSN" set of certCN--sealSN--authCode entries.
 * signPdf and filterSealList read those same preferences later, so they only reflect what the last
 * sync wrote. The remaining methods are file, URI, bitmap, toast, receiver and view helpers,
 * sharing only the one cached Toast.
 */
package com.wk.mobilesignaar.utils.check;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.wk.mobilesignaar.bean.BindCertBean;
import com.wk.mobilesign.bean.GetCertCNByPhoneBean;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.PDFSealModel;
import com.wk.mobilesign.bean.SealDetailBean;
import com.wk.mobilesign.bean.SealDetailByCertCnBean;
import com.wk.mobilesign.bean.SealDetailByUserBean;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.check.http.HttpUtil;
import com.wk.mobilesign.utils.check.model.CertRequest;
import com.wk.mobilesign.utils.check.model.CertResult;
import com.wk.mobilesign.utils.check.model.SealRequest;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一系列新接口逻辑的工具类
 */
public class SyncUtils {

    public final static boolean GS = true;
    private final static boolean SYNC = true;
    /**
     * Gates the body of example(); since it holds true, the default-seal step runs whenever that
     * method is called.
     */
    private final static boolean EXAMPLE = true;
    /**
     * Asset name copied by copyNewPdf; copyAssetsFile skips the copy when the target already holds
     * more than 10 bytes.
     */
    private final static String NEW_PDF_NAME = "new.pdf";
    //授权印章记录的字段分隔符
    private final static String SPLITTER = "--";
    //例子pdf
    private final static String[] ASSETS_FILE_ARRAY = new String[]{"事前审批单.pdf", "借款协议.pdf"};
    /**
     * One Toast shared by every showShortToast call, built from the application context on first
     * use and then reused, so a new message replaces the text of the current toast instead of
     * queueing a second one.
     */
    private static Toast mToast = null;

    //登录account：手机号或账号；userPwd：密码；deviceCode 手机序列号；appid
    public static synchronized LoginBean login(Context context, String account, String userPwd, String deviceCode, String appid) throws Exception {
        // Posts the four form fields to the login URL resolved through the context-bound MyUrl
        // instance, then maps the JSON reply onto LoginBean. Being static synchronized, it holds
        // the class lock, so it also cannot run at the same time as autoLogin. Network and parse
        // failures propagate to the caller.
        Map<String, String> params = new HashMap<>();
        params.put("pnoraccount", account);
        params.put("userPwd", userPwd);
        params.put("deviceCode", deviceCode);
        params.put("appid", appid);
        String response = HttpUtil.httpClientPost(com.wk.mobilesignaar.http.MyUrl.getInstance(context).login(), params);
        return JSON.parseObject(response, LoginBean.class);
    }

    //自动登录
    public static synchronized LoginBean autoLogin(String passCode) throws Exception {
        // Same flow as login but sends only the stored passCode to a fixed URL constant; it shares
        // the class lock with login, so the two never overlap.
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        String response = HttpUtil.httpClientPost(MyUrl.LOGINPASSCODE, params);
        return JSON.parseObject(response, LoginBean.class);
    }

    /**
     * 签章证书同步
     *
     * @param context
     * @param isCompany
     * @param passCode
     * @param deviceSN
     * @throws Exception
     */
    public static void syncCertAndSeal(@NonNull Context context, boolean isCompany, String passCode, String deviceSN) throws Exception {
        //1：实名认证
        String userIdentity = SPUtils.getString("userIdentity", "0");
        // Only users whose stored "userIdentity" is "1" are synced; with the default "0" the
        // method returns before any network call.
        if (!"1".equals(userIdentity)) return;
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        String response = HttpUtil.httpClientPost(MyUrl.GETSEALDETAILLIST, params);
        SealDetailBean sealDetailResp = JSON.parseObject(response, SealDetailBean.class);
        // A non-zero status aborts with the server message, except for the one literal message
        // handled in the else branch, which enrolls a new certificate from the user profile and
        // then asks for the seal list again.
        if (0 != sealDetailResp.getStatus()) {
            if (!"证书不存在".equals(sealDetailResp.getMsg())) {
                throw new Exception(sealDetailResp.getMsg());
            } else {//证书不存在（没有签章证书）
                Map<String, String> paramsUser = new HashMap<>();
                paramsUser.put("passCode", passCode);
                // The profile comes from a GET request, unlike the POSTs used elsewhere here; its
                // ID card, phone, names and company mail fill the certificate request.
                String resp = HttpUtil.httpClientGet(MyUrl.GETUSERINFO, paramsUser);
                UserInfoBean userInfoResp = JSON.parseObject(resp, UserInfoBean.class);
                if (0 != userInfoResp.getStatus()) {
                    throw new Exception(userInfoResp.getMsg());
                }
                CertRequest certRequest = new CertRequest();
                certRequest.setIdcard(userInfoResp.getData().getIdCard());
                // For companies the mobile field carries the ID card number and mobileOrEmail
                // carries the company mail, which newCertBind then sends under the "email" key
                // because isCo is true and authSeal is false.
                certRequest.setMobile(isCompany ? userInfoResp.getData().getIdCard() : userInfoResp.getData().getPhoneNumber());
                certRequest.setName(isCompany ? userInfoResp.getData().getCompanyName() : userInfoResp.getData().getName());
                certRequest.setCo(isCompany);
                certRequest.setAuthSeal(false);
                certRequest.setMobileOrEmail(isCompany ? userInfoResp.getData().getCompanymail() : userInfoResp.getData().getPhoneNumber());
                // The CertResult is not kept here; after the provider reset, the CN-matching loop
                // below finds the new certificate again in the local list.
                SyncUtils.newCertApplyBind(context.getApplicationContext(), certRequest);
                ProviderManager providerManager = CertUtil.getProviderManager(context);
                providerManager.reset();
                // The second seal-list request has no fallback: any non-zero status now ends the
                // sync with the server message.
                response = HttpUtil.httpClientPost(MyUrl.GETSEALDETAILLIST, params);
                sealDetailResp = JSON.parseObject(response, SealDetailBean.class);
                if (0 != sealDetailResp.getStatus()) {
                    throw new Exception(sealDetailResp.getMsg());
                }
            }
        }
        //服务器返回证书（图章）列表
        List<SealDetailBean.DataBean.CertListBean> certListBeans = sealDetailResp.getData().getCertList();
        //获取本地证书
        Cert cert = null;
        // getLocalSignCertList resets the provider first, so certificates enrolled earlier in this
        // call are included.
        List<Cert> certList = getLocalSignCertList(context);
        //判断针对所有图章都能签的公用证书
        for (SealDetailBean.DataBean.CertListBean certListBean : certListBeans) {
            for (Cert cert2 : certList) {
                if (certListBean.getCertCn().equals(getCertCn(cert2))) {
                    cert = cert2;
                    break;
                }
            }
        }
        //cert == null说明本机不存在图章证书
        if (cert == null) {
            //（判断图章证书不存在的情况下）再读取登录证书cn
            List<String> certCNList = getLoginCertCN();
            // getLoginCertCN returns either no entry or exactly one, so this chooses between
            // recovering the server's known login certificate and enrolling a brand new one.
            if (certCNList.size() == 1) {
                //恢复登录证书
                Log.e("wk", "恢复登录证书");
                // Companies recover with the company name and use the ID card number as the phone
                // value; individuals use their own name and mobile.
                cert = regainCertApply(context, isCompany ? certListBeans.get(0).getCompanyName() : certListBeans.get(0).getName(), certListBeans.get(0).getIdcard(),
                        isCompany ? certListBeans.get(0).getIdcard() : certListBeans.get(0).getMobile(), certCNList.get(0));
                Map<String, String> params2 = new HashMap<>();
                params2.put("passCode", passCode);
                params2.put("phoneDeviceSN", deviceSN);
                // After recovery the new certificate's Base64 and CN are posted back with the
                // device SN so the server record points at this device; a non-zero status aborts
                // the sync.
                params2.put("certCn", cert.getSubjectItem(7, 0));
                params2.put("signCertB64", cert.getCertB64());
                String updateCertB64Response = HttpUtil.httpClientPost(MyUrl.UPDATECERTB64, params2);
                MainBean mainBean = JSON.parseObject(updateCertB64Response, MainBean.class);
                if (0 != mainBean.getStatus()) {
                    throw new Exception(mainBean.getMsg());
                }
                Log.e("wk", "updateCertB64Response==" + updateCertB64Response);
            } else {
                //新办登录证书
                Log.e("wk", "新办登录证书");
                // A fresh enrollment takes its identity fields from the first server entry;
                // companies use the email from that entry as mobileOrEmail.
                CertRequest certRequest = new CertRequest();
                certRequest.setIdcard(certListBeans.get(0).getIdcard());
                certRequest.setMobile(isCompany ? certListBeans.get(0).getIdcard() : certListBeans.get(0).getMobile());
                certRequest.setName(isCompany ? certListBeans.get(0).getCompanyName() : certListBeans.get(0).getName());
                certRequest.setCo(isCompany);
                certRequest.setAuthSeal(false);
                certRequest.setMobileOrEmail(isCompany ? certListBeans.get(0).getEmail() : certListBeans.get(0).getMobile());
                cert = SyncUtils.newCertApplyBind(context.getApplicationContext(), certRequest).getCert();
            }
        }
        // Expiry compares the certificate's notAfter milliseconds with the current clock.
        // postponeCertApply wraps its failures in RuntimeException, so a failed renewal leaves
        // this method as an unchecked exception rather than a plain Exception.
        if (cert.getNotAfter().getTime() < System.currentTimeMillis()) {//证书已过期
            Log.e("wk", "证书延期");
            postponeCertApply(context, cert,
                    isCompany ? certListBeans.get(0).getCompanyName() : certListBeans.get(0).getName(),
                    certListBeans.get(0).getIdcard(),
                    isCompany ? certListBeans.get(0).getIdcard() : certListBeans.get(0).getMobile());
        }
        // The provider is reset again so that a certificate renewed just above is seen in its
        // current state by later reads.
        ProviderManager providerManager = CertUtil.getProviderManager(context);
        providerManager.reset();
        Log.e("wk", "登录证书==" + cert.getSubjectItem(7, 0));
        Log.e("wk", "登录证书有效期==" + cert.getNotBeforeDateString() + "至" + cert.getNotAfterDateString());
        //保存cert
        SPUtils.setString("commonCert", getCertCn(cert));
        //noSyncSeal✓：不同步图章
        if (SPUtils.getInt("noSyncSeal", 0) == 1) {
            SPUtils.setSet("authSealSN", new HashSet<String>());
            return;
        }
        //用登录证书绑定图章证书
        newSealApplyBindLoop(context.getApplicationContext(), passCode, deviceSN, cert, isCompany);
        //个人添加默认印章
        example(context.getApplicationContext(), passCode, deviceSN, cert, isCompany);
        //同步个人授权图章
        if (!isCompany)
            newAuthSealApplyBindLoop(context.getApplicationContext(), passCode, deviceSN, certListBeans.get(0).getMobile());
        else
            SPUtils.setSet("authSealSN", new HashSet<String>());
    }

    //本地签章证书
    private static List<Cert> getLocalSignCertList(Context context) throws Exception {
        // Reads the provider's sign certificates by index after a reset, so the list order follows
        // the provider's indices and includes devices added since the previous read.
        List<Cert> certList = new ArrayList<>();
        ProviderManager providerManager = CertUtil.getProviderManager(context);
        providerManager.reset();
        int signCertCount = providerManager.getSignCertCount();
        for (int i = 0; i < signCertCount; i++) {
            certList.add(CertUtil.getProviderManager(context).getSignCert(i));
        }
        return certList;
    }

    /**
     * The subject item at (7, 0) is the value compared against the server's certCn everywhere in
     * this class and stored as "commonCert".
     */
    public static String getCertCn(Cert cert) {
        return cert.getSubjectItem(7, 0);
    }

    //1是企业
    public static boolean isCo(String userType) {
        // Only "1" yields true; "0", null and any other value fall through to false.
        if ("1".equals(userType)) {
            return true;
        }
        if ("0".equals(userType)) {
            return false;
        }
        return false;
    }

    //"3"以外都视为企业
    private static boolean judgeCo(String userType) {
        // Defaults the other way from isCo: only "3" yields false, while null, "0" or "1" yield
        // true, so isCo("0") is false but judgeCo("0") is true.
        if ("3".equals(userType)) {
            return false;
        }
        return true;
    }

    //新办证书并绑定
    private static CertResult newCertApplyBind(Context context, CertRequest certRequest) throws Exception {
        // Enrolls into a new device first and then binds; newCertBind reads the device's sign
        // certificate at index 0, so enrollment must have installed it before binding.
        return newCertBind(newCertApply(context, certRequest), certRequest);
    }

    /**
     * 用登录证书绑定印章
     *
     * @param context
     * @param passCode 登录passCode
     * @param deviceSN 设备SN
     * @param loginCert 登录证书
     * @param isCompany
     * @throws Exception e
     */
    private static void newSealApplyBindLoop(@NonNull Context context, String passCode, String deviceSN, Cert loginCert, boolean isCompany) throws Exception {
        // Asks the server for the seals recorded against this certificate's CN and creates and
        // binds each one locally. The first failure stops the loop and propagates, leaving any
        // seals already created in place.
        String certCN = loginCert.getSubjectItem(7, 0);
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        params.put("certCn", certCN);
        String response = HttpUtil.httpClientPost(MyUrl.GETSEALDETAILBYCERTCN, params);
        SealDetailByCertCnBean sealDetailByCertCnBean = JSON.parseObject(response, SealDetailByCertCnBean.class);
        if (0 != sealDetailByCertCnBean.getStatus()) {
            throw new Exception(sealDetailByCertCnBean.getMsg());
        }
        for (SealDetailByCertCnBean.DataBean dataBean : sealDetailByCertCnBean.getData()) {
            // The server's picPath holds a URL-encoded Base64 image; newSealApplyBind encodes it
            // again when saving, so fetch and save use the same form.
            String sealBase64 = URLDecoder.decode(dataBean.getPicPath(), "UTF-8");//解码
            SealRequest sealRequest = new SealRequest(isCompany);
            sealRequest.setCertB64(loginCert.getCertB64());
            sealRequest.setPassCode(passCode);
            sealRequest.setSealB64(sealBase64);
            sealRequest.setSealName(dataBean.getSealName());
            sealRequest.setSealType(dataBean.getSealType());
            sealRequest.setSealId(dataBean.getSealId());
            sealRequest.setDeviceSN(deviceSN);
            newSealApplyBind(context, sealRequest);
        }
    }

    //获取授权印章办理证书、印章、绑定
    private static void newAuthSealApplyBindLoop(@NonNull Context context, String passCode, String deviceSN, String phone) throws Exception {
        // Requests page 1 with a page size of 10000, so the whole authorization list is expected
        // in one reply; entries past that count are not read.
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        params.put("deviceSN", deviceSN);
        params.put("pageNum", "1");
        params.put("pageSize", "10000");
        String response = HttpUtil.httpClientGet(MyUrl.GETSEALAUTH1, params);
        GetSealAuthListBean sealAuthListBean = JSON.parseObject(response, GetSealAuthListBean.class);
        if (0 != sealAuthListBean.getStatus()) {
            throw new Exception(sealAuthListBean.getMsg());
        }
        List<Cert> certList = getLocalSignCertList(context);
        // Each entry is stored as certCN--sealSN--authCode using SPLITTER; signPdf and
        // filterSealList split on the same separator, so none of the three parts may contain "--".
        Set<String> authList = new HashSet<>();//certCN--sealSN--authCode
        for (GetSealAuthListBean.DataBean.SealAuthListBean authListBean : sealAuthListBean.getData().getSealAuthList()) {
            //本地已有的授权证书
            Cert loginCert = null;
            // Only the first detail whose CN matches a local certificate is recorded: once
            // loginCert is set the null check skips every remaining detail. For details [X, Y],
            // both local, only X with its seal SN is added.
            for (GetSealAuthListBean.DataBean.SealAuthListBean.SealDetailAuthListBean authListBean1 : authListBean.getSealDetailAuthList()) {
                for (Cert filCert : certList) {
                    if (loginCert == null) {
                        if (authListBean1.getCertCn().equals(getCertCn(filCert))) {
                            authList.add(getCertCn(filCert) + SPLITTER + authListBean1.getSealSn() + SPLITTER + authListBean.getAuthCode());
                            loginCert = filCert;
                            break;
                        }
                    }
                }
            }
            //不存在本地的授权证书
            if (loginCert == null) {
                List<String> listCN = getCertCNByPhone(authListBean.getCompanyMail());
                // Exactly one CN means the server knows a company certificate, which is either
                // already on the device or recovered; an empty result leads to a new enrollment in
                // the else branch.
                if (listCN.size() == 1) {
                    Cert tempCert = null;
                    boolean hasCN2 = false;
                    boolean hasCompanyCert = false;
                    // Every local certificate with that CN records all detail entries carrying the
                    // same CN; tempCert keeps the last matching certificate for the seal creation
                    // below.
                    for (int i = 0; i < certList.size(); i++) {
                        //本地存在授权企业证书
                        if (listCN.get(0).equals(certList.get(i).getSubjectItem(7, 0))) {
                            Log.e("wk", "存在授权企业证书");
                            tempCert = certList.get(i);
                            for (int k = 0; k < authListBean.getSealDetailAuthList().size(); k++) {
                                if (listCN.get(0).equals(authListBean.getSealDetailAuthList().get(k).getCertCn())) {
                                    authList.add(listCN.get(0) + SPLITTER + authListBean.getSealDetailAuthList().get(k).getSealSn() + SPLITTER + authListBean.getAuthCode());
                                    hasCN2 = true;
                                }
                            }
                            hasCompanyCert = true;
                        }
                    }
                    if (!hasCompanyCert) {
                        Log.e("wk", "恢复授权企业证书");
                        // Recovery uses the caller's phone rather than a value from the record;
                        // the recovered certificate is then paired with matching details or given
                        // a new seal.
                        Cert regainCert = regainCertApply(context, authListBean.getCompanyName(), authListBean.getIdcard(), phone, listCN.get(0));
                        boolean hasCN = false;
                        for (int f = 0; f < authListBean.getSealDetailAuthList().size(); f++) {
                            if (listCN.get(0).equals(authListBean.getSealDetailAuthList().get(f).getCertCn())) {
                                Log.e("wk", "++++++++++");
                                authList.add(getCertCn(regainCert) + SPLITTER + authListBean.getSealDetailAuthList().get(f).getSealSn() + SPLITTER + authListBean.getAuthCode());
                                hasCN = true;
                            }
                        }
                        // No detail refers to the recovered CN, so a seal is built from the
                        // record's own picture and bound with its sealAuthId, and the new serial
                        // number is recorded.
                        if (!hasCN) {
                            Log.e("wk", "**********");
                            String sealBase64 = URLDecoder.decode(authListBean.getPicPath(), "UTF-8");//解码
                            SealRequest sealRequest = new SealRequest(false);
                            sealRequest.setCertB64(regainCert.getCertB64());
                            sealRequest.setPassCode(passCode);
                            sealRequest.setSealB64(sealBase64);
                            sealRequest.setSealName(authListBean.getSealName());
                            sealRequest.setSealType(authListBean.getSealType());
                            sealRequest.setSealId(authListBean.getSealId());
                            sealRequest.setDeviceSN(deviceSN);
                            sealRequest.setSealAuthId(authListBean.getSealAuthId());
                            String sealSN = newSealApplyBind(context, sealRequest);
                            Log.e("wk", "（恢复）新办授权签章并绑定sealSN==" + sealSN);
                            authList.add(getCertCn(regainCert) + SPLITTER + sealSN + SPLITTER + authListBean.getAuthCode());
                        }
                    } else {
                        // The company certificate is local but no detail names it, so a seal is
                        // created on that certificate in the same way as for a recovered one.
                        if (!hasCN2) {
                            Log.e("wk", "**********2");
                            String sealBase64 = URLDecoder.decode(authListBean.getPicPath(), "UTF-8");//解码
                            SealRequest sealRequest = new SealRequest(false);
                            sealRequest.setCertB64(tempCert.getCertB64());
                            sealRequest.setPassCode(passCode);
                            sealRequest.setSealB64(sealBase64);
                            sealRequest.setSealName(authListBean.getSealName());
                            sealRequest.setSealType(authListBean.getSealType());
                            sealRequest.setSealId(authListBean.getSealId());
                            sealRequest.setDeviceSN(deviceSN);
                            sealRequest.setSealAuthId(authListBean.getSealAuthId());
                            String sealSN = newSealApplyBind(context, sealRequest);
                            Log.e("wk", "（2）新办授权签章并绑定sealSN==" + sealSN);
                            authList.add(getCertCn(tempCert) + SPLITTER + sealSN + SPLITTER + authListBean.getAuthCode());
                        }
                    }
                } else {
                    Log.e("wk", "新办授权企业证书并绑定");
                    // A new company certificate is enrolled with authSeal true; newCertBind
                    // therefore sends the phone under "phoneNumber" rather than "email".
                    CertRequest certRequest = new CertRequest();
                    certRequest.setName(authListBean.getCompanyName());
                    certRequest.setIdcard(authListBean.getIdcard());
                    certRequest.setMobile(authListBean.getIdcard());
                    certRequest.setCo(true);
                    certRequest.setAuthSeal(true);
                    certRequest.setMobileOrEmail(phone);
                    Cert authCert = SyncUtils.newCertApplyBind(context, certRequest).getCert();
                    String sealBase64 = URLDecoder.decode(authListBean.getPicPath(), "UTF-8");//解码
                    SealRequest sealRequest = new SealRequest(false);
                    sealRequest.setCertB64(authCert.getCertB64());
                    sealRequest.setPassCode(passCode);
                    sealRequest.setSealB64(sealBase64);
                    sealRequest.setSealName(authListBean.getSealName());
                    sealRequest.setSealType(authListBean.getSealType());
                    sealRequest.setSealId(authListBean.getSealId());
                    sealRequest.setDeviceSN(deviceSN);
                    sealRequest.setSealAuthId(authListBean.getSealAuthId());
                    String sealSN = newSealApplyBind(context, sealRequest);
                    Log.e("wk", "（新办）新办授权签章并绑定sealSN==" + sealSN);
                    authList.add(getCertCn(authCert) + SPLITTER + sealSN + SPLITTER + authListBean.getAuthCode());
                }
                // The local list is reloaded after this record may have added a certificate, so
                // later records naming the same CN match it instead of enrolling again.
                certList = getLocalSignCertList(context);
            }
        }
        // The set replaces the stored value only when the whole loop finishes; an exception
        // anywhere above leaves the previous "authSealSN" untouched.
        SPUtils.setSet("authSealSN", authList);
    }

    //获取登录证书CN
    private static List<String> getLoginCertCN() throws Exception {
        // passCode and deviceId come from preferences rather than parameters, so they must be
        // stored before this call. The list ends up empty when the server returns an empty CN and
        // otherwise holds exactly one CN.
        List<String> listCN = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("passCode", SPUtils.getString("passCode", ""));
        params.put("phoneID", SPUtils.getString("deviceId", ""));
        String response = HttpUtil.httpClientPost(MyUrl.GETLOGINCERTCN, params);
        Log.e("wk", "getLoginCertCNResponse==" + response);
        GetCertCNByPhoneBean cNByPhoneBean = JSON.parseObject(response, GetCertCNByPhoneBean.class);
        if (!TextUtils.isEmpty(cNByPhoneBean.getData().getCertCN())) {
            listCN.clear();
            listCN.add(cNByPhoneBean.getData().getCertCN());
        }
        return listCN;
    }

    //手机号获取证书
    private static List<String> getCertCNByPhone(String phone) throws Exception {
        // Same lookup as getLoginCertCN plus a username field; callers pass the record's company
        // mail here, and the result again has zero or one entries.
        List<String> listCN = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("passCode", SPUtils.getString("passCode", ""));
        params.put("phoneID", SPUtils.getString("deviceId", ""));
        params.put("username", phone);
        String response = HttpUtil.httpClientPost(MyUrl.GETCERTCNBYPHONE, params);
        Log.e("wk", "getCertCNResponse==" + response);
        GetCertCNByPhoneBean cNByPhoneBean = JSON.parseObject(response, GetCertCNByPhoneBean.class);
        if (!TextUtils.isEmpty(cNByPhoneBean.getData().getCertCN())) {
            listCN.clear();
            listCN.add(cNByPhoneBean.getData().getCertCN());
        }
        return listCN;
    }

    //新建证书，返回证书申请
    private static Device newCertApply(Context context, CertRequest certRequest) throws Exception {
        // The date-number suffix gives devices created for the same name separate labels as long
        // as the timestamps differ; the device lives in memory storage in BKS format.
        String time = WKUtils.GetStringDateOnlyNumber();
        Device device = CertUtil.getProviderManager(context.getApplicationContext()).createFileDevice(certRequest.getName() + time, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        OnlineEnroll enroll = new OnlineEnroll(context.getApplicationContext(), MyUrl.ONLINE_URL);
        RequestForm rf = new RequestForm();
        rf.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
        rf.SetStringItem("DivID", "个人");
        rf.SetStringItem("UserName", certRequest.getName());
        rf.SetStringItem("OperatorName", certRequest.getName());
        rf.SetStringItem("OperatorPhone", certRequest.getMobile());
        rf.SetStringItem("IdentityCard", certRequest.getIdcard());
        rf.SetStringItem("appopenmoney", "0");
        rf.SetStringItem("TOKENTYPE", "1");
        // requestNew builds the enrollment request from the form and doNew installs the issued
        // certificate into the opened device, which is why the device is returned for newCertBind
        // to read.
        String requestNew = enroll.requestNew(rf);
        enroll.doNew(requestNew, device, WKUtils.GetUniversalCodeUtils(), certRequest.getName(), false);
        return device;
    }

    //恢复证书
    private static Cert regainCertApply(Context context, String name, String idCard, String phone, String loginCertCN) throws Exception {
        // Mirrors newCertApply but sends the known CN and uses the regain calls, returning the
        // sign certificate at index 0 of the fresh device.
        String time = WKUtils.GetStringDateOnlyNumber();
        Device device = CertUtil.getProviderManager(context.getApplicationContext()).createFileDevice(name + time, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        OnlineEnroll enroll = new OnlineEnroll(context.getApplicationContext(), MyUrl.ONLINE_URL);
        RequestForm rf = new RequestForm();
        rf.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
        rf.SetStringItem("DivID", "个人");
        rf.SetStringItem("certCN", loginCertCN);
        rf.SetStringItem("UserName", name);//用户名
        rf.SetStringItem("OperatorName", name);//已验证的姓名
        rf.SetStringItem("IdentityCard", idCard);
        rf.SetStringItem("OperatorPhone", phone);
        rf.SetStringItem("TOKENTYPE", "1");
        String requestNew = enroll.requestRegain(rf);
        enroll.doRegain(requestNew, device, WKUtils.GetUniversalCodeUtils(), name, false);
        Log.e("wk", "恢复证书cn==" + device.getSignCert(0).getSubjectItem(7, 0));
        return device.getSignCert(0);
    }

    //证书延期
    private static void postponeCertApply(Context context, Cert cert, String name, String idCard, String phone) {
        try {
            Device device = cert.getContainer().getDevice();
            device.open();
            device.login("123456");
            String s = WKUtils.GetUniversalCodeUtils();

            // A fresh universal code is signed with SM3WithSM2 by the expiring certificate; the
            // code and its signature travel together so the renewal request is backed by the
            // current key.
            String signData = cert.createSigner("SM3WithSM2").signB64(s.getBytes());

            OnlineEnroll enroll = new OnlineEnroll(context.getApplicationContext(), MyUrl.ONLINE_URL);
            RequestForm rf = new RequestForm();
            rf.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
            rf.SetStringItem("DivID", "个人");
            rf.SetStringItem("UserName", name);//用户名
            rf.SetStringItem("OperatorName", name);//已验证的姓名
            rf.SetStringItem("IdentityCard", idCard);
            rf.SetStringItem("OperatorPhone", phone);
            rf.SetStringItem("TOKENTYPE", "1");
            rf.SetStringItem("originalData", s);
            rf.SetStringItem("SignData", signData);
            rf.SetStringItem("certCN", cert.getSubjectItem(7, 0));
            rf.SetStringItem("signCert", cert.getCertB64());

            String requestNew = enroll.requestPostpone(rf);
            // doPostpone writes the renewed certificate back into the existing container rather
            // than a new device, so the caller's cert reference stays usable.
            enroll.doPostpone(requestNew, s, cert.getContainer(), cert.getSubjectItem(7, 0), false);
        } catch (Exception e) {
            Log.e("wkException", "证书延期：" + e.toString());
            // Any failure is logged and rethrown unchecked, so callers see a RuntimeException with
            // the original as its cause.
            throw new RuntimeException(e);
        }
    }

    //服务端绑定证书
    private static CertResult newCertBind(Device device, CertRequest certRequest) throws Exception {
        String phoneDeviceSN = SPUtils.getString("deviceId", "");
        Cert cert = device.getSignCert(0);
        Map<String, String> params = new HashMap<>();
        // Only a company certificate that is not an authorization certificate sends "email"; every
        // other combination sends "phoneNumber". For isCo true and authSeal true the key is
        // "phoneNumber".
        params.put((certRequest.isCo() && !certRequest.isAuthSeal()) ? "email" : "phoneNumber", certRequest.getMobileOrEmail());
        params.put("signCertB64", cert.getCertB64());
        params.put("deviceType", device.getDeviceInfo().getDeviceName());
        params.put("authSeal", certRequest.isAuthSeal() ? "1" : "0");
        // The device SN comes from the "deviceId" preference, the same value getLoginCertCN sends
        // as phoneID.
        params.put("phoneDeviceSN", phoneDeviceSN);
        String response = HttpUtil.httpClientPost(MyUrl.BINDINGCERTCN, params);
        BindCertBean bindCertBean = JSON.parseObject(response, BindCertBean.class);
        // A non-zero bind status throws, so a successfully enrolled but unbound device is left on
        // the phone with no CertResult returned.
        if (0 != bindCertBean.getStatus()) {
            throw new Exception(bindCertBean.getMsg());
        }
        CertResult certResult = CertResult.Ok();
        certResult.setCert(cert);
        return certResult;
    }

    //印章新办并绑定
    private static String newSealApplyBind(Context context, SealRequest sealRequest) throws Exception {
        // Creates the seal locally through GetSealByCertUtils, checks its "code" is "0", then
        // saves the returned serial number, picture and bound CN on the server. The CN sent is the
        // created seal's certBindingValue, not a value from the request. The catch prints and
        // rethrows the same exception.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("certB64", sealRequest.getCertB64());
            jsonObject.put("sealB64", sealRequest.getSealB64());
            jsonObject.put("sealName", sealRequest.getSealName());
            jsonObject.put("userType", sealRequest.isCo() ? 1 : 0);
            String result = new GetSealByCertUtils(context).CreateSeal(jsonObject.toString());
            org.json.JSONObject dataJson = new org.json.JSONObject(result);
            if (!dataJson.getString("code").equals("0")) {
                throw new Exception("新办签章失败");
            }
            // The returned picture is URL-encoded before posting; fetch paths URL-decode picPath,
            // so both sides agree on the form.
            String picture = URLEncoder.encode(dataJson.getString("picture"), "UTF-8");
            String sealSN = dataJson.getString("sealSerialNumber");
            String sealBase64 = dataJson.getString("sealBase64");
            String certCN = dataJson.getString("certBindingValue");
            String sealName = dataJson.getString("sealName");
            Map<String, String> params = new HashMap<>();
            params.put("passCode", sealRequest.getPassCode());
            params.put("sealId", sealRequest.getSealId());
            params.put("sealName", sealName);
            params.put("picPath", picture);
            params.put("sealType.id", sealRequest.getSealType());
            params.put("sealSN", sealSN);
            params.put("sealBase64", sealBase64);
            params.put("deviceSN", sealRequest.getDeviceSN());
            params.put("certCN", certCN);
            // sealAuthId stays as set on the request; the plain seal paths never set it, while the
            // authorization paths do.
            params.put("sealAuthId", sealRequest.getSealAuthId());
            String response = HttpUtil.httpClientPost(MyUrl.SAVESEAL, params);
            MainBean mainBean = JSON.parseObject(response, MainBean.class);
            if (0 != mainBean.getStatus()) {
                throw new Exception(mainBean.getMsg());
            }
            return sealSN;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    //每项以delimiter分割后取index位置的值，再以splitBean连接
    private static String getSplitStr(Collection<String> authList, @NonNull String splitBean, @NonNull String delimiter, int index) {
        // Splits each entry on delimiter, takes the part at index and joins them with splitBean,
        // then strips the final separator. For {"c1--s1--a", "c2--s2--b"} with ",", "--" and index
        // 1 the result is "s1,s2", in the collection's iteration order. Entries without the
        // delimiter are skipped.
        String result = "";
        if (authList == null || authList.size() == 0) return result;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterators = authList.iterator();
        while (iterators.hasNext()) {
            String str = iterators.next();
            if (str.contains(delimiter)) {
                stringBuilder.append(str.split(delimiter)[index]);
                stringBuilder.append(splitBean);
            }
        }
        String temp = stringBuilder.toString();
        result = temp.substring(0, temp.length() - splitBean.length());
        return result;
    }

    private static String getSplitStr(Collection<String> authList, @NonNull String splitBean) {
        // Joins every element with splitBean and drops the trailing separator, so ["a", "b"] with
        // "," gives "a,b"; a null or empty collection gives "".
        String result = "";
        if (authList == null || authList.size() == 0) return result;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterators = authList.iterator();
        while (iterators.hasNext()) {
            String str = iterators.next();
            stringBuilder.append(str);
            stringBuilder.append(splitBean);
        }
        String temp = stringBuilder.toString();
        result = temp.substring(0, temp.length() - splitBean.length());
        return result;
    }

    //MD5加密(32位小写)
    public static String StringToMd5(String data) {
        // Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, padding single
        // digits, so byte 0x0a becomes "0a" and the result is 32 characters. Any exception,
        // including a null argument, returns "".
        StringBuffer buffer = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes("UTF-8"));
            byte[] bytes = md5.digest();
            buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    buffer.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    //MD5加密(32位小写)
    public static String md5(String str) {
        // Same 32-character lowercase hex MD5 as StringToMd5, but it encodes with the platform
        // default charset and only catches NoSuchAlgorithmException, so a null argument throws.
        // signPdf uses this one for authorization codes.
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
            String pwd = "";
            for (byte b : digest) {
                int i = b & 0xFF;
                String s = Integer.toHexString(i);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                pwd = pwd + s;
            }
            return pwd;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 用登录证书绑定的印章智能化签章
     *
     * @param path 文件路径
     * @return 返回的签章JSON字符串
     */
    public static String signPdf(Context context, String path, String name) throws Exception {
        // Builds only the JSON parameters for signing; no PDF is read here. The certificate and
        // the authorized seals come from preferences written by the last syncCertAndSeal.
        String commonCert = SPUtils.getString("commonCert", "");
        String isCompany = SPUtils.getString("isCompany", "");
        //0：个人，1：企业
        final String userType = isCompany;
        String writevisible = "0";
        //个人签章显示手写签名，企业签章不能设置true
        if (userType.equals("0"))
            writevisible = "1";
        Set<String> authListCache = SPUtils.getSet("authSealSN");
        org.json.JSONObject resultJsonObject = new org.json.JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            resultJsonObject.put("path", path);
            resultJsonObject.put("fileName", name);
            resultJsonObject.put("page", "");
            resultJsonObject.put("usertype", userType);
            resultJsonObject.put("readonly", "0");
            resultJsonObject.put("signtype", "0");
            resultJsonObject.put("writevisible", writevisible);
            resultJsonObject.put("signvisible", "1");
            resultJsonObject.put("signposition", "");
            //签章宽高
            resultJsonObject.put("signrect", "150:150");
            resultJsonObject.put("psigncertg", commonCert);

            // Each cached certCN--sealSN--authCode entry becomes one Osignlist object. Entries
            // without SPLITTER are skipped, and an entry with only two parts gets an empty pwd;
            // for "c--s--abc" the object is certG "c", sealSN "s", pwd md5("abc").
            for (String str : authListCache) {
                if (str.contains(SPLITTER)) {
                    String[] signInfo = str.split(SPLITTER);
                    String certCN = signInfo[0];
                    String sealSN = signInfo[1];
                    String authCode = "";
                    if (signInfo.length > 2) {
                        authCode = signInfo[2];
                    }
                    //对授权码再次MD5
                    if (!TextUtils.isEmpty(authCode)) {
                        authCode = md5(authCode);
                    }
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("certG", certCN);
                    jsonObject.put("sealSN", sealSN);
                    jsonObject.put("pwd", authCode);
                    jsonArray.put(jsonObject);
                }
            }
            resultJsonObject.put("Osignlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("json转换失败");
        }
        return resultJsonObject.toString();
    }

    /**
     * 同步后企业印章和个人印章的筛选
     *
     * @param sealAuthListBean
     * @param authSealCache 同步时保存的授权印章记录（certCN--sealSN--authCode）
     * @return
     */
    public static List<PDFSealModel> filterSealList(GetSealAuthListBean sealAuthListBean, Set<String> authSealCache) {
        //1：检查是否授权过当前登录证书所拥有的印章
        String sealSN = getSplitStr(authSealCache, ",", SPLITTER, 1);
        String certGN = getSplitStr(authSealCache, ",", SPLITTER, 0);
        //2：获取印章仓库的印章
        List<IPDFSeal> sealList;
        sealList = PDFApplication.getSealList();
        List<IPDFSeal> certIPDFSealList = new ArrayList<>();
        List<IPDFSeal> mIPDFSealList = new ArrayList<>();
        //3：匹配符合条件的印章
        if (certGN.contains(",")) {
            String[] strings = certGN.split(",");
            for (int i = 0; i < strings.length; i++) {
                for (IPDFSeal ipdfSeal : sealList) {
                    try {
                        if (ipdfSeal.getBindingCert().getCertGivenName().equals(strings[i])) {
                            certIPDFSealList.add(ipdfSeal);
                        }
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //本地印章证书CN和服务端获取绑定印章的证书CN对比匹配
        else {
            for (IPDFSeal ipdfSeal : sealList) {
                try {
                    if (ipdfSeal.getBindingCert().getCertGivenName().equals(certGN)) {
                        certIPDFSealList.add(ipdfSeal);
                    }
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }
        //本地印章sn和服务端获取绑定印章sn对比匹配
        if (!sealSN.equals("")) {
            if (sealSN.contains(",")) {
                String[] strings = sealSN.split(",");
                for (int i = 0; i < strings.length; i++) {
                    for (IPDFSeal ipdfSeal : certIPDFSealList) {
                        if (ipdfSeal.getSerialNumber().equals(strings[i])) {
                            mIPDFSealList.add(ipdfSeal);
                        }
                    }
                }
            } else {
                for (IPDFSeal ipdfSeal : certIPDFSealList) {
                    if (ipdfSeal.getSerialNumber().equals(sealSN)) {
                        mIPDFSealList.add(ipdfSeal);
                    }
                }
            }
        } else {
            mIPDFSealList.addAll(certIPDFSealList);
        }
        // Cache entries that share a CN, such as c--s1 and c--s2, give "c,c" and add each matching
        // seal twice; the HashSet removes those repeats but loses order, which the final sort
        // restores.
        Set<IPDFSeal> uniqueSeals = new HashSet<>(mIPDFSealList);
        mIPDFSealList.clear();
        mIPDFSealList.addAll(uniqueSeals);
        //4：封装数据
        List<PDFSealModel> pdfSealModelList = new ArrayList<>();
        //同步的印章的本地印章列表
        for (IPDFSeal ipdfSeal : mIPDFSealList) {
            //服务端数据
            for (GetSealAuthListBean.DataBean.SealAuthListBean sealAuthListBeans : sealAuthListBean.getData().getSealAuthList()) {
                boolean hasLocal = false;
                for (GetSealAuthListBean.DataBean.SealAuthListBean.SealDetailAuthListBean sealDetailAuthListBean : sealAuthListBeans.getSealDetailAuthList()) {
                    if (sealDetailAuthListBean.getSealSn().equals(ipdfSeal.getSerialNumber())) {
                        PDFSealModel pdfSealModel = new PDFSealModel();
                        pdfSealModel.setIpdfSeal(ipdfSeal);
                        pdfSealModel.setSealId(sealAuthListBeans.getSealId());
                        pdfSealModel.setCompanyName(sealAuthListBeans.getCompanyName());
                        pdfSealModel.setAuthStart(WKUtils.GetStringDate(sealAuthListBeans.getAuthStart()));
                        pdfSealModel.setAuthEnd(WKUtils.GetStringDate(sealAuthListBeans.getAuthEnd()));
                        pdfSealModel.setCreateDate(WKUtils.GetStringDate(sealAuthListBeans.getCreateDate()));
                        pdfSealModelList.add(pdfSealModel);
                        hasLocal = true;
                    }
                }
                // The log fires per server record that lacks the seal, not once per seal, so a
                // seal found in one record of three logs twice.
                if (!hasLocal) {
                    Log.e("检验", "" + ipdfSeal.getSerialNumber());
                }
            }
        }
        //格式化新增的排在最前面
        Collections.sort(pdfSealModelList, new Comparator<PDFSealModel>() {
            @Override
            public int compare(PDFSealModel lhs, PDFSealModel rhs) {
                return rhs.getCreateDate().compareTo(lhs.getCreateDate());
            }
        });
        return pdfSealModelList;
    }

    /**
     * 获取缓存路径
     *
     * @param context
     * @return
     */
    public static String getCachePath(Context context) {
        // Uses the external cache when external storage is mounted and falls back to the internal
        // cache otherwise, so the returned root can change between calls.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    public static String getDocCachePath(Context context) {
        // Creates the "doc" folder under the cache root on demand and returns its path whether or
        // not mkdirs succeeded.
        String path = getCachePath(context) + "/doc";
        File dirPath = new File(path);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return path;
    }

    /**
     * Copies the whole file through channel transfer. File and IO errors are only printed, so the
     * caller cannot tell a failed copy; both streams are closed in all cases.
     */
    public static void copyFile(File file, File temp) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(file);
            fo = new FileOutputStream(temp);
            FileChannel in = fi.getChannel();//得到文件通道
            FileChannel out = fo.getChannel();// 得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，将输入通道的数据传输到输出通道中
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //关闭流操作
            closeIO(fo, fi);
        }
    }

    /**
     * 获取文件名
     *
     * @param filePath 文件路径
     * @return
     */
    public static String getFileName(String filePath) {
        // Returns the part after the last separator, so "/a/b.pdf" gives "b.pdf"; a path without a
        // separator comes back unchanged and null or empty gives "".
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int i = filePath.lastIndexOf(File.separator);
        return i != -1 ? filePath.substring(i + 1) : filePath;
    }

    /**
     * A dot before the last separator is not an extension: "/a.d/b" gives "b", "/a/b.pdf" gives
     * "b" and "b.tar.gz" gives "b.tar".
     */
    public static String getFileNameWithoutExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int i = filePath.lastIndexOf('.');
        int j = filePath.lastIndexOf(File.separator);
        if (j == -1) {
            return i == -1 ? filePath : filePath.substring(0, i);
        } else if (i == -1) {
            return filePath.substring(j + 1);
        } else {
            return j < i ? filePath.substring(j + 1, i) : filePath.substring(j + 1);
        }
    }

    /**
     * 从Uri解析文件名
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        // For content URIs it reads "_display_name" from the first row; for file URIs it returns
        // the whole path rather than just the name. Any other scheme, including none, returns "".
        String fileName = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            fileName = uri.getPath();
        }
        return fileName;
    }

    /**
     * 获取扩展名
     *
     * @param fileName
     * @return
     */
    public static String getExtensionName(String fileName) {
        // The dot must exist and not be the last character, so "x.pdf" gives "pdf", "a." gives ""
        // and ".bashrc" gives "bashrc" because a dot at index 0 still counts.
        String fileExtensionName = "";
        if (!TextUtils.isEmpty(fileName)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                fileExtensionName = fileName.substring(dot + 1);
            }
        }
        return fileExtensionName;
    }

    /**
     * 随机文件名称
     *
     * @param defaultFileName 默认文件名
     * @return
     */
    public static String getRandomFileName(String defaultFileName) {
        // Drops the directory, inserts a date-number stamp in brackets and keeps the extension, so
        // "/d/report.pdf" becomes "report(<stamp>).pdf"; a name without extension ends in a bare
        // ".".
        String fileName = SyncUtils.getFileNameWithoutExtension(defaultFileName);
        String extensionName = SyncUtils.getExtensionName(defaultFileName);
        fileName = fileName + "("
                + WKUtils.GetStringDateOnlyNumber() + ")." + extensionName;
        return fileName;
    }

    //关闭Io
    public static void closeIO(Closeable... closeables) {
        // Closes in argument order, skips nulls and prints IOExceptions so one failing close does
        // not stop the rest; callers pass the output stream before the input stream.
        if (closeables == null)
            return;
        if (closeables.length <= 0) return;
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用短时间的Toast
     *
     * @param context
     * @param text
     */
    public static void showShortToast(Context context, String text) {
        // Toast creation and show must happen on a thread with a Looper, normally the main thread;
        // the method itself adds no synchronization around the shared field.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 注册只接收本应用广播的接收者：API 33 起不导出，之前由清单中的签名级权限把关
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the platform flag keeps the receiver unexported; below that, senders need
        // the permission named from the package, so package x.y requires
        // x.y.permission.OWN_BROADCAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.OWN_BROADCAST", null);
        }
    }

    /**
     * 设置listview的最大显示行数
     *
     * @param listView
     * @param max
     */
    public static void setHeight(ListView listView, int max) {
        // Measures at most max rows with unspecified specs and adds one divider between each pair
        // of counted rows. With 5 rows of 40px, max 3 and 2px dividers the height is 3*40 + 2*2 =
        // 124. No adapter leaves the layout untouched.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < max; i++) {
            if (i >= listAdapter.getCount())
                break;
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            if (listAdapter.getCount() == i + 1 && i < max)
                break;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (Math.min(listAdapter.getCount(), max) - 1));
        listView.setLayoutParams(params);
    }

    public static Uri saveSharedStream(Context context, Uri shared) throws Exception {
        // A null stream returns null before anything is written. The display name falls back to
        // the current millisecond count, and new File(fileName).getName() keeps only the last name
        // component so the copy stays inside the cache "share" folder.
        InputStream is = context.getContentResolver().openInputStream(shared);
        if (is == null) return null;
        String fileName = queryFileName(context.getContentResolver(), shared, Long.toString(System.currentTimeMillis()));
        File file = new File(getCachePath(context) + File.separator + "share", new File(fileName).getName());
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        file.createNewFile();
        FileOutputStream os = null;
        try {
            // An existing file of the same name is overwritten; bytes are copied in 1024-byte
            // chunks and both streams are closed even when reading fails.
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } finally {
            closeIO(os, is);
        }
        return Uri.fromFile(file);
    }

    public static String queryFileName(ContentResolver resolver, Uri uri, String def) {
        // The scheme check is case-sensitive, unlike getFileNameFromUri; file URIs return only the
        // last path segment and unknown schemes return def.
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        } else if ("content".equals(uri.getScheme())) {
            String name = null;
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
                cursor.close();
            }
            return name != null ? name : def;
        }
        return def;
    }

    /**
     * 获取文件路径
     */
    public static String getAttachmentPath(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        String picturePath = null;
        // Before API 19 the path is read from the DATA column, third in the projection, which is
        // why index 2 is used.
        if (Build.VERSION.SDK_INT < 19) {
            String[] projection = {
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
            };
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        picturePath = cursor.getString(2);
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            String authority;
            Uri contentUri;
            // Document URIs are decoded by authority; URIs from other document providers leave the
            // path null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                authority = uri.getAuthority();
                String docId;
                if ("com.android.externalstorage.documents".equals(authority)) {
                    docId = DocumentsContract.getDocumentId(uri);
                    // External-storage ids look like "primary:Download/a.pdf", which becomes the
                    // external storage directory plus "/Download/a.pdf"; non-primary volumes give
                    // null.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        picturePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    docId = DocumentsContract.getDocumentId(uri);
                    // Download ids with a "raw:" prefix already hold the path; numeric ids are
                    // looked up in the public downloads table, and anything else yields null
                    // through the caught NumberFormatException.
                    if (docId.startsWith("raw:")) {
                        picturePath = docId.substring(4);
                    } else {
                        try {
                            contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            picturePath = getDataColumn(context, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            picturePath = null;
                        }
                    }
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    // The id's type part picks the media table and the part after the colon is the
                    // row _id; an unknown type leaves contentUri null for the query.
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = null;
                    }
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{
                            split[1]
                    };
                    picturePath = getDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Non-document content URIs are queried for "_data" directly; file URIs return
                // their path.
                picturePath = getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                picturePath = uri.getPath();
            }
        }
        return picturePath;
    }

    /**
     * Returns the "_data" value of the first row or null when there is no row.
     * getColumnIndexOrThrow throws if the provider lacks the column, and the cursor is closed on
     * every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static void openRotation(View view, Integer time) {
        // Rotates from 360 to 180 degrees about the view's centre and fills after, so the view
        // stays turned half way; closeRotation runs 180 back to 360 to undo it. time is unboxed
        // and must be non-null.
        RotateAnimation expandRotate = new RotateAnimation(360f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandRotate.setDuration(time);
        expandRotate.setFillAfter(true);
        view.setAnimation(null);//取消上一次的动态效果，防止再次开始动态效果时出现跳帧现象
        view.startAnimation(expandRotate);
    }

    public static void closeRotation(View view, Integer time) {
        // The reverse of openRotation, ending at 360 degrees, which looks the same as the
        // unrotated view.
        RotateAnimation shrinkRotate = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkRotate.setDuration(time);
        shrinkRotate.setFillAfter(true);
        view.setAnimation(null);//取消上一次的动态效果，防止再次开始动态效果时出现跳帧现象
        view.startAnimation(shrinkRotate);
    }

    /**
     * 个人用户没有默认签章时新建并绑定
     *
     * @param context
     * @param passCode
     * @param deviceSN
     * @param certCN
     * @param isCompany
     */
    public static void example(@NonNull Context context, String passCode, String deviceSN, Cert certCN, boolean isCompany) {
        // The noSyncSeal check is repeated here so a direct call also clears "authSealSN" and
        // returns. All failures inside are caught and printed, so a problem creating the default
        // seal never stops syncCertAndSeal.
        if (EXAMPLE) {
            //noSyncSeal✓：不同步图章
            if (SPUtils.getInt("noSyncSeal", 0) == 1) {
                SPUtils.setSet("authSealSN", new HashSet<String>());
                return;
            }
            try {
                SPUtils.getBoolean("isFirstLogin" + SPUtils.getString("userId", ""), true);
                {
                    // The name comes from "companyName" or "idCardName"; an empty name still
                    // builds the seal name with just the fixed suffix, and genSealBitmap then
                    // draws its sample text.
                    String name = SPUtils.getString((isCompany ? "companyName" : "idCardName"), "");
                    //用户印章
                    List<SealDetailByUserBean.DataBean.SealDetail> listSealDetails = getSealDetailByUser(passCode, getCertCn(certCN));
                    String sealName = name + "的个人签章";
                    boolean isCreate = false;
                    // The default seal counts as existing when any seal fetched for this
                    // certificate's CN has exactly the expected name.
                    for (SealDetailByUserBean.DataBean.SealDetail sealDetail : listSealDetails) {
                        try {
                            if (sealName.equals(sealDetail.getSealName())) {
                                isCreate = true;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    //新建印章，仅非企业个人
                    if (!isCreate || listSealDetails.size() == 0) {
                        if (!isCompany) {
                            // The generated seal image is compressed toward 25 * 1024 = 25600
                            // bytes before Base64 encoding; type and id are empty because the seal
                            // has no server record yet.
                            String sealBase64 = Base64.encodeToString(compressBitmapToBytesBySize(genSealBitmap(context, name), 25 * 1024), Base64.DEFAULT);
                            SealRequest sealRequest = new SealRequest(isCompany);
                            sealRequest.setCertB64(certCN.getCertB64());
                            sealRequest.setPassCode(passCode);
                            sealRequest.setSealB64(sealBase64);
                            sealRequest.setSealName(sealName);
                            sealRequest.setSealType("");
                            sealRequest.setSealId("");
                            sealRequest.setDeviceSN(deviceSN);
                            SyncUtils.newSealApplyBind(context, sealRequest);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the seal details the server holds for this passCode and certificate CN; a non-zero
     * status throws with the server message.
     */
    private static List<SealDetailByUserBean.DataBean.SealDetail> getSealDetailByUser(String passCode, String certCN) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        params.put("certCn", certCN);
        String resp = HttpUtil.httpClientPost(MyUrl.GETSEALDETAILBYUSER, params);
        SealDetailByUserBean sealDetailByUserBean = JSON.parseObject(resp, SealDetailByUserBean.class);
        if (0 != sealDetailByUserBean.getStatus()) {
            throw new Exception(sealDetailByUserBean.getMsg());
        }
        return sealDetailByUserBean.getData().getSealDetailList();
    }

    /**
     * 拷贝新pdf文件到目标路径path下（targetPath携带文件名称）
     *
     * @param context
     * @param targetPath
     * @return 拷贝成功返回true
     */
    public static boolean copyNewPdf(@NonNull Context context, String targetPath) {
        // Copies the bundled template to targetPath, returning true also when a target over 10
        // bytes already exists.
        return copyAssetsFile(context, NEW_PDF_NAME, targetPath);
    }

    /**
     * 拷贝示例pdf文件到本地文件目录下
     *
     * @param context
     */
    public static void examplePDF(@NonNull Context context) {
        // Copies each sample asset into a folder under external storage root; the per-file results
        // are not checked.
        String dir = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/";
        for (String assetsFile : ASSETS_FILE_ARRAY) {
            copyAssetsFile(context, assetsFile, dir + assetsFile);
        }
    }

    /**
     * 拷贝assets文件到目标路径path下（targetPath携带文件名称）
     *
     * @param context
     * @param assetsFile assets中的文件名
     * @param targetPath 目标路径
     * @return 拷贝成功返回true
     */
    public static boolean copyAssetsFile(@NonNull Context context, String assetsFile, String targetPath) {
        try {
            // A missing target gets its parent folders and an empty file; an existing file over 10
            // bytes is treated as already copied and true is returned without opening the asset.
            // An existing file of 10 bytes or less, such as a 0-byte leftover, is overwritten.
            File checkFile = new File(targetPath);
            if (!checkFile.exists()) {
                checkFile.getParentFile().mkdirs();
                if (!checkFile.createNewFile())
                    return false;
            } else if (checkFile.length() > 10) {
                return true;
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = context.getAssets().open(assetsFile);
                fileOutputStream = new FileOutputStream(checkFile);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.flush();
            } finally {
                closeIO(fileOutputStream, inputStream);
            }
            return true;
        } catch (IOException e) {
            // IOExceptions from file creation, asset opening or writing return false after
            // printing the trace.
            e.printStackTrace();
            return false;
        }
    }

    public static String bitmap2B64(Bitmap bitmap) {
        // Encodes the bitmap as PNG and then Base64 with default flags, which inserts line breaks;
        // a null bitmap returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存bitmap为png文件
     *
     * @param context
     * @param bitmap
     * @param path    文件路径（携带文件名称）
     * @return 保存的文件
     */
    public static File saveBitmapToPNG(Context context, Bitmap bitmap, String path) throws IOException {
        // Creates missing parent folders, writes the bitmap as PNG and closes the stream, then
        // returns the File for the given path.
        File file = new File(path);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        closeIO(fileOutputStream);
        return file;
    }

    /**
     * 生成文本印章
     *
     * @return
     */
    private static Bitmap genSealBitmap(Context act, String user_name) {
        // Names longer than four characters get the rectangular stamp; shorter ones are padded to
        // exactly four characters for the square stamp, so "AB" becomes "AB之印". An empty name uses
        // a four-character sample text and a four-character name is used as is.
        if (user_name.length() > 4) {
            return genRectSealBitmap(act, user_name);
        }
        String sealName = user_name;
        if (TextUtils.isEmpty(user_name)) {
            sealName = "示例印章";
        } else if (user_name.length() == 1) {
            sealName = user_name + "之印章";
        } else if (user_name.length() == 2) {
            sealName = user_name + "之印";
        } else if (user_name.length() == 3) {
            sealName = user_name + "印";
        }
        return genSquareSealBitmap(act, sealName);
    }

    // 绘制长方形印章
    private static Bitmap genRectSealBitmap(Context act, String sealName) {
        Resources resources = act.getResources();
        float density = resources.getDisplayMetrics().density;
        Bitmap bitmap_template = BitmapFactory.decodeResource(resources, com.mobilesign.zzq.R.drawable.seal_frame_rect);
        // Resource bitmaps are decoded immutable, so the frame is copied into a mutable bitmap
        // before the Canvas draws on it; a missing config falls back to ARGB_8888.
        Bitmap bitmap = bitmap_template.copy(bitmap_template.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap_template.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xd8, 0x1e, 0x06));
        paint.setTextSize((int) (22 * density));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        Rect bounds = new Rect();
        paint.getTextBounds(sealName, 0, sealName.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        // Centres the text: x = (width - textWidth) / 2 and baseline y = (height + textHeight) /
        // 2, so a 300px frame with 200px text starts at x = 50.
        canvas.drawText(sealName, (bitmap.getWidth() - textWidth) / 2, (bitmap.getHeight() + textHeight) / 2, paint);
        return bitmap;
    }

    // 绘制正方形印章
    private static Bitmap genSquareSealBitmap(Context act, String sealName) {
        // Needs at least four characters or substring throws; every path through genSealBitmap
        // that reaches here supplies four. The first two go in the right column and the last two
        // in the left, each column top then bottom.
        String cuserName1 = sealName.substring(0, 1);
        String cuserName2 = sealName.substring(1, 2);
        String cuserName3 = sealName.substring(2, 3);
        String cuserName4 = sealName.substring(3, 4);
        Resources resources = act.getResources();
        float density = resources.getDisplayMetrics().density;
        Bitmap bitmap_template = BitmapFactory.decodeResource(resources, com.mobilesign.zzq.R.drawable.seal_frame_rect2);
        Bitmap bitmap = bitmap_template.copy(bitmap_template.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap_template.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xd8, 0x1e, 0x06));
        paint.setTextSize((int) (30 * density));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        Rect bounds = new Rect();
        paint.getTextBounds(cuserName1, 0, cuserName1.length(), bounds);
        // The first character sits right of centre with its baseline 5px above the centre line.
        canvas.drawText(cuserName1, (bitmap.getWidth() / 2 + 5), (bitmap.getHeight() / 2 - 5), paint);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.rgb(0xd8, 0x1e, 0x06));
        paint2.setTextSize((int) (30 * density));
        paint2.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds2 = new Rect();
        paint2.getTextBounds(cuserName2, 0, cuserName2.length(), bounds2);
        // The second character stays in the right column, its baseline one glyph height plus 5px
        // below the centre.
        canvas.drawText(cuserName2, (bitmap.getWidth() / 2 + 5), (bitmap.getHeight() / 2 + bounds2.height() + 5), paint2);

        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(Color.rgb(0xd8, 0x1e, 0x06));
        paint3.setTextSize((int) (30 * density));
        paint3.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds3 = new Rect();
        paint3.getTextBounds(cuserName3, 0, cuserName3.length(), bounds3);
        // The third character starts one glyph height plus 5px left of centre, using the glyph
        // height as its width.
        canvas.drawText(cuserName3, (bitmap.getWidth() / 2 - bounds3.height() - 5), (bitmap.getHeight() / 2 - 5), paint3);

        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setColor(Color.rgb(0xd8, 0x1e, 0x06));
        paint4.setTextSize((int) (30 * density));
        paint4.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds4 = new Rect();
        paint4.getTextBounds(cuserName4, 0, cuserName4.length(), bounds4);
        // The fourth character reuses the third's height for x, so both left-column characters
        // share one x position.
        canvas.drawText(cuserName4, (bitmap.getWidth() / 2 - bounds3.height() - 5), (bitmap.getHeight() / 2 + bounds4.height() + 5), paint4);
        return bitmap;
    }

    /**
     * 正则表达式匹配
     *
     * @param regex 正则表达式
     * @param data  需要匹配的数据流
     * @return true:匹配，false:不匹配
     */
    private static boolean matchesRegex(String regex, String data) {
        // matches() requires the whole string to fit the pattern, not just a part of it; the
        // pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(data).matches();
    }

    /**
     * 用户名校验
     *
     * @param userName
     * @return true:合法，false:非法
     */
    public static boolean isUserName(String userName) {
        // Accepts one or more ASCII letters, digits, underscores or CJK unified ideographs from
        // U+4E00 to U+9FA5, so "ab_1" passes while "" and "a b" fail.
        String REG = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
        return SyncUtils.matchesRegex(REG, userName);
    }

    /**
     * 获取bitmap占据内存大小
     *
     * @param bm
     * @return
     */

    public static int getBitmapSize(Bitmap bm) {
        // From API 19 the allocation size is reported, which can exceed the pixel data when a
        // bitmap was reused; API 12 to 18 report the byte count, and older versions compute row
        // bytes times height.
        if (Build.VERSION.SDK_INT >= 19) {  //api >= 19,4.4
            return bm.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= 12) {   //api >= 12,3.1
            return bm.getByteCount();
        }
        return bm.getRowBytes() * bm.getHeight();
    }

    /**
     * 图片压缩方法实现
     *
     * @param bitmap  压缩前的原图片
     * @param desBytesize 压缩后的大小
     * @return 压缩后的文件
     */
    private static byte[] compressBitmapToBytesBySize(Bitmap bitmap, int desBytesize) {
        // Starts at quality 100 and halves it with integer division, giving 100, 50, 25, 12, 6, 3,
        // 1, 0, until the output is at most desBytesize; at 0 the loop stops and returns the last
        // result even if it is still larger.
        int quality = 100;
        byte[] b = compressBitmapToBytes(bitmap, quality);
        while (b.length > desBytesize && quality > 0) {
            quality = quality / 2;
            b = compressBitmapToBytes(bitmap, quality);
        }
        return b;
    }

    /**
     * 根据图片质量进行压缩
     *
     * @param bitmap 压缩前的原图
     * @param quality    压缩质量
     * @return 压缩后的字节数组
     */
    private static byte[] compressBitmapToBytes(Bitmap bitmap, int quality) {
        // Each call compresses the whole bitmap again into a new in-memory PNG.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, bao);
        return bao.toByteArray();
    }
}
