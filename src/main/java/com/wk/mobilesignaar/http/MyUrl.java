/*
 * Supplies the addresses of the server endpoints the app calls. One lazily created instance reads
 * four base addresses from string resources once and keeps them. Nearly every endpoint method
 * builds its address fresh on each call as baseIp, then the interface/v1/ prefix, then a path.
 * getSettings leaves out that prefix, and ADDLOG ignores baseIp and returns a fixed address. The
 * request helpers in SendRequest get the instance with a Context and ask it for the address of
 * each call.
 */
package com.wk.mobilesignaar.http;

import android.content.Context;

import com.wk.mobilesignaar.R;

/**
 * 需要访问的网络地址
 */
public class MyUrl {

	/**
	 * The single shared instance; it stays null until the first getInstance call.
	 */
	private static MyUrl MYURL;

	/**
	 * Creates the instance on the first call only, so the resources read through that first
	 * Context fix every address for the life of the process; a Context passed on any later call is
	 * not used.
	 */
	public static MyUrl getInstance(Context context) {
		if (MYURL == null) {
			MYURL = new MyUrl(context);
		}

		return MYURL;
	}

	/**
	 * Set once from resources in the constructor and never changed afterwards; onlineUrl, d2pUrl
	 * and certListQuery are handed out as they are, while baseIp is the start of most endpoint
	 * addresses.
	 */
	private String onlineUrl;
	private String baseIp;
	private String d2pUrl;
	private String certListQuery;

	/**
	 * Path prefix placed between baseIp and each endpoint path; the joins add no separator, so
	 * baseIp needs its own trailing slash.
	 */
	private static final String INTERFACE = "interface/v1/";

	/**
	 * Only reads strings from the Context's resources and does not keep the Context itself.
	 */
	private MyUrl(Context context) {
		// 各种关联在线域名和IP
		onlineUrl = context.getString(R.string.ms_onlineUrl);
		baseIp = context.getString(R.string.ms_baseIp);
		d2pUrl = context.getString(R.string.ms_d2pUrl);
		certListQuery = context.getString(R.string.ms_certListQuery);

	}

	public String getOnlineUrl() {
		return onlineUrl;
	}

	public String getBaseIp() {
		return baseIp;
	}

	public String getD2pUrl() {
		return d2pUrl;
	}

	public String getCertListQuery() {
		return certListQuery;
	}

	// （扫码签名）获取签名结果
	public String getSignResult() {
		// Plain concatenation, e.g. with baseIp "<host>/" this gives
		// "<host>/interface/v1/getSignResult".
		return baseIp + INTERFACE + "getSignResult";
	}

	// 扫码签名
	public String qrCodeSign() {
		return baseIp + INTERFACE + "qrCodeSign";
	}

	// （扫码登录）登陆
	public String opType0Login() {
		return baseIp + INTERFACE + "opType0Login";
	}

	// 批量登录签名
	public String opType10BatchSign() {
		return baseIp + INTERFACE + "opType10BatchSign";
	}

	// 扫码签章
	public String qrCodeSeal() {
		return baseIp + INTERFACE + "qrCodeSeal";
	}

	// 获取签章授权1 文件相关
	public String getSealAuth1() {
		return baseIp + INTERFACE + "mseal/getSealAuth1";
	}

	// 保存印章hash值
	public String saveSealHash() {
		return baseIp + INTERFACE + "saveSealHash";
	}
	
	// 获取印章hash值
	public String getSealHash() {
		return baseIp + INTERFACE + "getSealHash";
	}

	// 签章文件操作，保存 签章授权使用记录
	public String saveSealAuthLog() {
		return baseIp + INTERFACE + "mseal/saveSealAuthLog";
	}

	// 用户公章请求绘制
	public String imgToSeal() {
		// The path here is cvt/seal, which does not match the method name.
		return baseIp + INTERFACE + "cvt/seal";
	}

	// 登录
	public String login() {
		return baseIp + INTERFACE + "login";
	}

	// 自动登录
	public String autologin() {
		return baseIp + INTERFACE + "autologin";
	}

	// 更新用户信息
	public String updateUser() {
		return baseIp + INTERFACE + "updateUser";
	}

	// 获取用户实名信息
	public String getUserInfo() {
		return baseIp + INTERFACE + "user/getUserInfo";
	}

	// 绑定证书cn
	public String bindingCertCn() {
		return baseIp + INTERFACE + "bindingCertCn";
	}

	// 重置passCode第二步 绑定证书cn
	public String bindingCertCnByPassCode() {
		return baseIp + INTERFACE + "bindingCertCnByPassCode";
	}

	// 印章相关 获取印章授权信息
	public String getSealDetailList() {
		return baseIp + INTERFACE + "mseal/getSealDetailList";
	}

	// 移动-签章授权验证用户是否可以签此印章 验证ukey 然后调用spi签章
	public String getSealDetailByUser() {
		return baseIp + INTERFACE + "mseal/getSealDetailByUser";
	}

	// 移动-签章授权验证用户是否可以签此印章 不验证ukey
	public String getSealDetailByCertCn() {
		return baseIp + INTERFACE + "mseal/getSealDetailByCertCn";
	}

	// 授权签章操作
	public String sealAuth() {
		return baseIp + INTERFACE + "mseal/sealAuth";
	}

	// 验证 镇保盾上的联系人信息
	public String getContextPerson() {
		return baseIp + INTERFACE + "mseal/getContextPerson";
	}

	// 保存印章 并扣费
	public String saveSeal() {
		// This path and the next two mseal paths end in .do, while the other mseal paths do not.
		return baseIp + INTERFACE + "mseal/saveSeal.do";
	}

	// 获取全部我的签章信息
	public String getMySealAuth() {
		return baseIp + INTERFACE + "mseal/getMySealAuth.do";
	}

	// 获取签章使用记录
	public String getSealAuthLog() {
		return baseIp + INTERFACE + "mseal/getSealAuthLog.do";
	}

	// 获取签章使用条数（按序号）
	public String getSealCountBySn() {
		return baseIp + INTERFACE + "mseal/getSealCountBySn";
	}

	// 修改印章授权状态
	public String updateSealAuthStatus() {
		return baseIp + INTERFACE + "mseal/updateSealAuthStatus";
	}

	// 测试 根据手机号获取证书
	public String getCertCNByPhone() {
		return baseIp + INTERFACE + "mseal/getCertCNByPhone";
	}

	// 通过公钥获取证书对比用户是否已有证书
	public String getLoginCertCN() {
		return baseIp + INTERFACE + "mseal/getLoginCertCN";
	}

	// 扫码登录后更换认证可更换证书
	public String updateCertb64() {
		return baseIp + INTERFACE + "updateCertb64";
	}

	// 获取系列配置信息
	public String getSettings() {
		// This skips INTERFACE, unlike the other endpoints.
		return baseIp + "sys/settings/getSettings";
	}

	// 下载签名日志文件
	public String downloadLogfile() {
		return baseIp + INTERFACE + "filebank/downloadLogfile";
	}

	// 用户文件柜夹列表查询
	public String qryFileBanklist() {
		return baseIp + INTERFACE + "filebank/qryFileBanklist";
	}

	// 保存文件柜文件
	public String uploadFileBank() {
		return baseIp + INTERFACE + "filebank/uploadFileBank";
	}

	// 文件柜的文件删除（软删除）
	public String delBankfile() {
		return baseIp + INTERFACE + "filebank/delBankfile";
	}

	// 下载柜里的文件
	public String downloadfile() {
		return baseIp + INTERFACE + "filebank/downloadfile";
	}

	// 文件柜的文件重命名
	public String renameFile() {
		return baseIp + INTERFACE + "filebank/renameFile";
	}

	// 上传图片到image表
	public String addImage() {
		return baseIp + INTERFACE + "sealImage/addImage";
	}

	// 查询image表内容
	public String queryImage() {
		return baseIp + INTERFACE + "sealImage/query";
	}

	// 删除image表内容
	public String deleteImage() {
		return baseIp + INTERFACE + "sealImage/delete";
	}

	// 保存签章结果
	public String saveSealResult() {
		return baseIp + INTERFACE + "saveSealResult";
	}
	
	
	//上传签署文件给法院接口
	public String fayuanUploadPDF() {
		return baseIp + INTERFACE + "uploadPDF";
	}

	// 打印日志
	public String ADDLOG() {
		// A complete fixed address that depends neither on baseIp nor on the resources read in the
		// constructor.
		return "http://logs.example:88/appsLogsController/public/add.do";
	}
}
