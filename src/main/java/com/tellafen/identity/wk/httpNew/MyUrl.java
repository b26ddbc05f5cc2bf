/*
 * Holds the endpoint addresses the client calls. They are built by string concatenation from three
 * roots: a server base plus a v1 interface path, the same base plus a v2 path for WeChat login and
 * binding, and a separate service root for purchase and payment actions. Every field is a plain
 * static string, and the initializers run in textual order when the class is first initialized.
 * Each derived address is therefore fixed at that moment and does not follow later changes to the
 * roots.
 */
package com.tellafen.identity.wk.httpNew;

/**
 * Every member is public and static but not final, so any code can reassign one. Reassigning a
 * root does not rebuild the addresses already concatenated from it; those keep the old prefix
 * until they are reassigned themselves.
 */
public class MyUrl {
    /**
     * Root for the purchase constants near the bottom. It ends with a slash, so action names are
     * appended directly, and it is independent of BaseIP. Changing the main server root leaves the
     * purchase addresses untouched.
     */
    public static String ONLINE_URL = "http://online.example:9001/Service/interface/";
    /**
     * Server root shared by both interface versions. Changing it at runtime would leave BaseUrl,
     * BaseUrl3 and every endpoint built from them pointing at the old value, because they were
     * computed when the class was initialized.
     */
    public static String BaseIP = "http://sign.example:84/yizhengqian/";

    /**
     * Version 1 prefix used by most constants below. For example, LOGIN becomes BaseIP followed by
     * interface/v1/login. Paths such as mseal/getSealDetailList or filebank/uploadFileBank add a
     * sub-folder after the trailing slash. Some entries end in .do, and they are appended the same
     * way.
     */
    public static String BaseUrl = BaseIP + "interface/v1/";
    //获取注册验证码
    public static String CODES = BaseUrl + "codes";
    //获取邮件激活码
    public static String GETMAILCODES = BaseUrl + "getMailCodes";
    //注册个人用户
    public static String REGUSER = BaseUrl + "regUser";
    //注册企业用户
    public static String REGCOMPANY = BaseUrl + "regCompany";
    //登录接口
    public static String LOGIN = BaseUrl + "login";
    //用户通行码登录
    public static String LOGINPASSCODE = BaseUrl + "autologin";
    //获取找回密码的验证码
    public static String VERIFYCODE = BaseUrl + "verifyCode";
    //找回密码接口
    public static String FINDBACKPWD = BaseUrl + "findBackPwd";
    //更新用户信息
    public static String UPDATEUSER = BaseUrl + "updateUser";
    //获取用户信息.接口
    public static String GETUSERINFO = BaseUrl + "user/getUserInfo";
    //设置通行码
    public static String BINDINGCERTCN = BaseUrl + "bindingCertCn";
    //修改通行码
    public static String BINDINGCERTCNBYPASSCODE = BaseUrl + "bindingCertCnByPassCode";
    //添加日志记录
    public static String ADDLOG = BaseUrl + "addLog";
    //获取日志记录
    public static String GETLOGLIST = BaseUrl + "getLogList";
    //获取签章证书详情
    public static String GETSEALDETAILLIST = BaseUrl + "mseal/getSealDetailList";
    //通过登录账号查询证书信息
    public static String GETSEALDETAILBYUSER = BaseUrl + "mseal/getSealDetailByUser";
    //通过证书DN获取签章证书详情
    public static String GETSEALDETAILBYCERTCN = BaseUrl + "mseal/getSealDetailByCertCn";
    //授权
    public static String SAVESEALAUTHLOG = BaseUrl + "mseal/saveSealAuthLog";
    //印章授权情况查询
    public static String GETSEALAUTH = BaseUrl + "mseal/getSealAuth";
    //查询我的印章
    public static String GETSEALAUTH1 = BaseUrl + "mseal/getSealAuth1";
    //查询授权给他人的印章情况
    public static String GETSEALAUTH2 = BaseUrl + "mseal/getSealAuth2";
    //查询已授权印章
    public static String GETVALIDAUTHSEAL = BaseUrl + "mseal/getValidAuthSeal";
    //授权证书
    public static String SEALAUTH = BaseUrl + "mseal/sealAuth";
    //印章使用记录查询
    public static String GETSEALUSERECORD = BaseUrl + "mseal/getSealUseRecord";
    //查询公司联系人
    public static String GETCONTEXTPERSON = BaseUrl + "mseal/getContextPerson";
    //电子签章
    public static String SAVESEAL = BaseUrl + "mseal/saveSeal.do";
    //授权管理=查询授权情况
    public static String GETMYSEALAUTH = BaseUrl + "mseal/getMySealAuth.do";
    //授权管理=查询用章日志
    public static String GETSEALAUTHLOG = BaseUrl + "mseal/getSealAuthLog.do";
    //图片转PDF
    public static String imgToPdf = BaseUrl + "cvt/pic";
    //按序列号查询签章数量
    public static String GETSEALCOUNTBYSN = BaseUrl + "mseal/getSealCountBySn";
    //修改密码接口
    public static String CHANGEPWD = BaseUrl + "users";
    //修改PIN码接口
    public static String UPDATEPIN = BaseUrl + "updatePin";
    //个人授权接口
    public static String UPDATESEALAUTHSTATUS = BaseUrl + "mseal/updateSealAuthStatus";
    //通过手机号查询证书信息
    public static String GETCERTCNBYPHONE = BaseUrl + "mseal/getCertCNByPhone";
    //通过登录账号查询证书信息
    public static String GETLOGINCERTCN = BaseUrl + "mseal/getLoginCertCN";
    //更新用户证书
    public static String UPDATECERTB64 = BaseUrl + "updateCertb64";
    //通过通行码绑定恢复的证书
    public static String BINDINGRECOVERCERTCNBYPASSCODE = BaseUrl + "bindingRecoverCertCnByPassCode";
    //二维码读取
    public static String QRCODESIGN = BaseUrl + "qrCodeSign";
    //请求文件列表
    public static String QRYFILEBANKLIST = BaseUrl + "filebank/qryFileBanklist";
    //文件上传
    public static String UPLOADFILEBANK = BaseUrl + "filebank/uploadFileBank";
    //删除文件
    public static String DELBANKFILE = BaseUrl + "filebank/delBankfile";
    //文件下载
    public static String DOWNLOADFILE = BaseUrl + "filebank/downloadfile";
    //重命名文件
    public static String RENAMEFILE = BaseUrl + "filebank/renameFile";
    //分享功能
    public static String SHAREFILE = BaseUrl + "filebank/shareFile";
    //请求分享文件
    public static String GETSHAREFILE = BaseUrl + "filebank/getShareFile";
    //请求分享未读消息记录数
    public static String GETSHAREUNREADCOUNT = BaseUrl + "filebank/getShareUnReadCount";
    //设置已读
    public static String SETREAD = BaseUrl + "filebank/setRead";
    //下载模版，获取文件列表
    public static String GETTEMPLATEBYKIND = BaseUrl + "template/getTemplateByKind";
    //下载模版，下载文件
    public static String DOWNLOADTEMPLATE = BaseUrl + "template/download";
    //获取分享ID
    public static String GETSHAREID = BaseUrl + "shareFile/share";
    //分享文件到单位
    public static String TOSHARE = BaseUrl + "shareFile/toShare";
    //通过分享得到的url下载文件
    public static String DOWNLOADSHAREURLFILE = BaseUrl + "shareFile/download";
    //分享文件给朋友
    public static String SHAREFILETOFRIEND = BaseUrl + "shareFile/shareFileToFriend";
    //分享文件解密页面调用
    public static String CHECKFILEAUTH = BaseUrl + "shareFile/checkFileAuth";
    //注销接口
    public static String LOGOFF = BaseUrl + "logoff";
    //查询图片记录数
    public static String SEALIMAGEQUERY = BaseUrl + "sealImage/query";
    //更新图片记录数
    public static String UPDATEIMAGESEALCOUNT = BaseUrl + "sealImage/updateImageSealCount";
    //获取二维码
    public static String GETQRCODE = BaseUrl + "promotion/getQRCode";
    //按分组查询好友
    public static String QUERYFRIENDBYGROUP = BaseUrl + "friend/queryFriendByGroup";
    //查询分组
    public static String QUERYFRIENDGROUP = BaseUrl + "friend/queryFriendGroup";
    //新增分组接口
    public static String ADDFRIENDGROUP = BaseUrl + "friend/addFriendGroup";
    //修改分组接口
    public static String UPDATEFRIENDGROUP = BaseUrl + "friend/updateFriendGroup";
    //删除分组接口
    public static String DELETEFRIENDGROUP = BaseUrl + "friend/deleteFriendGroup";
    //排序分组接口
    public static String ORDERFRIENDGROUP = BaseUrl + "friend/orderFriendGroup";
    //新增好友接口
    public static String ADDFRIEND = BaseUrl + "friend/addFriend";
    //修改好友
    public static String UPDATEFRIEND = BaseUrl + "friend/updateFriend";
    //删除好友
    public static String DELETEFRIEND = BaseUrl + "friend/deleteFriend";

    //消息列表
    public static String NewsList = BaseUrl + "message/getMessageList";
    //处理消息
    public static String HandelNew = BaseUrl + "message/dealMessage";
    //读取消息
    public static String ReadNew = BaseUrl + "message/readMessage";

    //文件索引页数据获取
    public static String FileIndexData = BaseUrl + "filebank/getFileInfo";
    //我的文件页数据获取
    public static String MyFileData = BaseUrl + "filebank/getMyFilePage";
    //我接受的文件页面获取数据
    public static String MyReceiveFileData = BaseUrl + "filebank/getShareFilePage";

    //上传推送信息
    public static String UPDATE_PUSH_INFO = BaseUrl + "cert/updatePushInfo";

    //获取未读消息数量
    public static String UNREAD_MESSAGE_NUM = BaseUrl + "message/getNotReadCount";

    //检查是否请求过密钥
    public static String CHECK_IS_REQUEST_PERMISSION = BaseUrl + "message/getApplyStatus";

    //申请密钥
    public static String REQUEST_PERMISSION = BaseUrl + "message/applyDecryptKey";

    //是否允许分享标识
    public static String SET_FILE_SHARE = BaseUrl + "filebank/setShared";


    //微信登录，绑定解绑接口路径常量
    public static String BaseUrl3 = BaseIP + "interface/v2/";
    /**
     * Version 2 addresses: WXLOGIN resolves to BaseIP plus interface/v2/wx/login. The same host
     * serves both versions, and only the version path segment tells them apart.
     */
    public static String WXLOGIN = BaseUrl3 + "wx/login";
    /**
     * Unbinding sits under user/ in the v2 tree, while the v1 user lookup sits under user/ in the
     * v1 tree; the two share a folder name but not a prefix.
     */
    public static String UNBINDWX = BaseUrl3 + "user/unBindWx";
    /**
     * Like the other two v2 entries, this one is built from BaseUrl3, so its value depends on both
     * BaseIP and the v2 prefix.
     */
    public static String REGORBIND = BaseUrl3 + "user/regOrBind";

    //购买 相关接口
    public static String GETCHARGEPLANBYAPPID = ONLINE_URL + "getChargePlanByAppid.action";
    /**
     * Purchase actions carry the .action suffix and are resolved against ONLINE_URL. This makes
     * them follow that root rather than BaseIP.
     */
    public static String SOFTCERTAPPLY = ONLINE_URL + "softCertApply.action";
    /**
     * The prepay action sits one folder deeper, under wxPayApp/, so it resolves to ONLINE_URL plus
     * wxPayApp/wxPrePayApp.action.
     */
    public static String WXPREPAYAPP = ONLINE_URL + "wxPayApp/wxPrePayApp.action";
    /**
     * The pay-state lookup shares its root with the prepay and certificate apply actions.
     */
    public static String GETPAYSTATE = ONLINE_URL + "getPayState.action";

    //验证passcode是否过期
    public static String checkPassCode = BaseUrl + "checkPassCode";
}
