/*
 * Holds the server endpoint addresses as public static strings. Most of them are built by
 * concatenation from a base address and a version path. The concatenation runs once, when the
 * class is initialized. Because the fields are not final, code can reassign them, but reassigning
 * BaseIP or BaseUrl afterwards does not change the endpoint strings that were already derived from
 * them.
 */
package com.wk.mobilesign.http;

public class MyUrl {

    //缺省地址
    public static String ONLINE_URL = "http://ca-online.example:9001/ca/interface/";

    //live地址
    public static String BaseIP = "http://signing.example:20080/zhengzhaoqian/";
    /**
     * Version 1 prefix; every endpoint from CODES through SEALIMAGEQUERY is built by appending its
     * path to this value.
     */
    public static String BaseUrl = BaseIP + "interface/v1/";

    //文件请求
    public static String CODES = BaseUrl + "codes";//获取验证码
    public static String GETMAILCODES = BaseUrl + "getMailCodes";//获取查询到的验证码
    public static String REGUSER = BaseUrl + "regUser";//个人注册
    public static String REGCOMPANY = BaseUrl + "regCompany";//企业注册
    public static String LOGIN = BaseUrl + "login";//登录接口
    /**
     * Login variant that uses a pass code, at the autologin path.
     */
    public static String LOGINPASSCODE = BaseUrl + "autologin";//登录接口passCode
    public static String VERIFYCODE = BaseUrl + "verifyCode";//验证验证码
    public static String FINDBACKPWD = BaseUrl + "findBackPwd";//找回密码
    public static String UPDATEUSER = BaseUrl + "updateUser";//用户信息维护
    public static String GETUSERINFO = BaseUrl + "user/getUserInfo";//获取用户信息
    public static String BINDINGCERTCN = BaseUrl + "bindingCertCn";// 首次登录自动绑定证书
    /**
     * Pass-code counterpart of BINDINGCERTCN.
     */
    public static String BINDINGCERTCNBYPASSCODE = BaseUrl + "bindingCertCnByPassCode";//首次登录自动绑定证书passCode
    public static String ADDLOG = BaseUrl + "addLog";//添加日志信息
    public static String GETLOGLIST = BaseUrl + "getLogList";//获取日志信息
    public static String GETSEALDETAILLIST = BaseUrl + "mseal/getSealDetailList";//获取印章列表
    public static String GETSEALDETAILBYUSER = BaseUrl + "mseal/getSealDetailByUser";//获取个人签章列表
    public static String GETSEALDETAILBYCERTCN = BaseUrl + "mseal/getSealDetailByCertCn";//获取印章列表
    public static String SAVESEALAUTHLOG = BaseUrl + "mseal/saveSealAuthLog";//授权印章
    public static String GETSEALAUTH = BaseUrl + "mseal/getSealAuth";//获取用章权限列表
    /**
     * GETSEALAUTH, GETSEALAUTH1 and GETSEALAUTH2 are separate endpoints: the plain list, the paged
     * list and the newer list respectively.
     */
    public static String GETSEALAUTH1 = BaseUrl + "mseal/getSealAuth1";//获取用章权限列表(分页)
    public static String GETSEALAUTH2 = BaseUrl + "mseal/getSealAuth2";//获取用章权限列表(新版)
    public static String GETVALIDAUTHSEAL = BaseUrl + "mseal/getValidAuthSeal";//获取有效授权印章
    public static String SEALAUTH = BaseUrl + "mseal/sealAuth";//用章授权
    public static String GETSEALUSERECORD = BaseUrl + "mseal/getSealUseRecord";//获取用章记录
    public static String GETCONTEXTPERSON = BaseUrl + "mseal/getContextPerson";//获取联系人
    /**
     * This endpoint and the next two keep a .do suffix in their path, unlike the other mseal
     * endpoints.
     */
    public static String SAVESEAL = BaseUrl + "mseal/saveSeal.do";//印章请求
    public static String GETMYSEALAUTH = BaseUrl + "mseal/getMySealAuth.do";//可用章授权
    public static String GETSEALAUTHLOG = BaseUrl + "mseal/getSealAuthLog.do";//查看我被授权的印章
    public static String imgToPdf = BaseUrl + "cvt/pic";//图片转pdf
    public static String GETSEALCOUNTBYSN = BaseUrl + "mseal/getSealCountBySn";//根据印章名称或证书序列号获取印章数量
    /**
     * The password change goes to the users path, not to a name that matches the constant.
     */
    public static String CHANGEPWD = BaseUrl + "users";//修改密码
    public static String UPDATESEALAUTHSTATUS = BaseUrl + "mseal/updateSealAuthStatus";//更新用章授权状态
    public static String GETCERTCNBYPHONE = BaseUrl + "mseal/getCertCNByPhone";//根据手机号获取印章使用情况
    public static String GETLOGINCERTCN = BaseUrl + "mseal/getLoginCertCN";//获取登录用户绑定印章的详情
    public static String UPDATECERTB64 = BaseUrl + "updateCertb64";//更新证书此/换证书
    public static String QRCODESIGN = BaseUrl + "qrCodeSign";//通过扫描二维码获取印章进行签署
    public static String QRYFILEBANKLIST = BaseUrl + "filebank/qryFileBanklist";//获取文件列表查询
    public static String UPLOADFILEBANK = BaseUrl + "filebank/uploadFileBank";//上传文件
    public static String DELBANKFILE = BaseUrl + "filebank/delBankfile";//删除文件
    public static String DOWNLOADFILE = BaseUrl + "filebank/downloadfile";//下载文件
    public static String RENAMEFILE = BaseUrl + "filebank/renameFile";//重命名
    public static String LOGOFF = BaseUrl + "logoff";//账号注销
    public static String SEALIMAGEQUERY = BaseUrl + "sealImage/query";//获取印章图片查询

    //wk文件请求
    public static String BaseUrl3 = BaseIP + "interface/v2/";
    /**
     * The three endpoints below use the version 2 prefix, BaseUrl3, which is also built from
     * BaseIP.
     */
    public static String WXLOGIN = BaseUrl3 + "wx/login";//微信登录
    public static String UNBINDWX = BaseUrl3 + "user/unBindWx";//解绑微信
    public static String REGORBIND = BaseUrl3 + "user/regOrBind";//注册或绑定已有用户

    /**
     * A complete address of its own, not derived from BaseIP, so changing the base address does
     * not affect it.
     */
    public static String addLog = "http://oa-log.example/oa-service/oa/oaLog/add";
}
