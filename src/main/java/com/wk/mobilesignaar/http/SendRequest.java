/*
 * Sends the app's requests to the signing server, with one static helper per server call. Each
 * helper packs its arguments into a form body, or a multipart body when a file is sent. It then
 * looks up the endpoint address from the MyUrl instance and passes both, with the caller's
 * MOkCallBack, to OkHttpUtils.MyPost, so the reply reaches the caller only through that callback.
 * The helpers keep no state of their own, so they can be called in any order, though several share
 * one endpoint and differ only in the fields they send. Two file-bank helpers instead return a
 * ready download address with a query string, and getSealUseRecord sends a GET to an address the
 * caller supplies.
 */
package com.wk.mobilesignaar.http;

import android.content.Context;
import android.text.TextUtils;

import com.tellafen.identity.wk.httpNew.OkHttpUtils;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发送http请求
 */
// 网络连接的参数都不用手动添加,直接写上传入参数就好

public class SendRequest {

	// 获取签名结果
	public static void getSignResult(Context context, String passCode, String serviceNo, MOkCallBack myCallBack) {
		// The string keys given to add are the field names the server receives, so changing one
		// changes the request itself, not just local code; the result comes back through
		// myCallBack.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("serviceNo", serviceNo).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSignResult(), myCallBack);
	}

	// 扫码签名（传加密证书）
	public static void qrCodeSign(Context context, String serviceNo, String passCode, String certCn, String signature,
								  String bakkey, String encryptCertB64, MOkCallBack myCallBack) {
		// This overload sends bakkey and encryptCertB64 with the signature. All four qrCodeSign
		// overloads post to the same qrCodeSign address and differ only in their parameter lists
		// of 4, 5, 6 and 7 Strings, so a new overload with one of those counts of String
		// parameters would not compile.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode)
				.add("certCn", certCn).add("signature", signature).add("bakkey", bakkey)
				.add("encryptCertB64", encryptCertB64).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), myCallBack);
	}

    // 扫码签名（传签名证书）
    public static void qrCodeSign(Context context, String serviceNo, String passCode, String certCn, String signature,
                                  String signCertB64, MOkCallBack myCallBack) {
        // Sends signCertB64 in place of bakkey and encryptCertB64; a call with five String
        // arguments picks this overload.
        RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode)
                .add("certCn", certCn).add("signature", signature).add("signCertB64", signCertB64).build();

        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), myCallBack);
    }

	// （扫码登录）登陆
	public static void opType0Login(Context context, String serviceNo, String passCode, MOkCallBack myCallBack) {
		// serviceNo and passCode make up the whole request; the address is the only difference
		// from opType10BatchSign.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).opType0Login(), myCallBack);
	}

	// （扫码登录）批量登录签名
	public static void opType10BatchSign(Context context, String serviceNo, String passCode, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).opType10BatchSign(), myCallBack);
	}

	// （扫码登录）+集团id信息 批量登录签名
	public static void opType10BatchSignNew(Context context, String serviceNo, String passCode , String enterpriseName , String creditCode , String role, MOkCallBack myCallBack) {
		// Posts to the same opType10BatchSign address as the helper above, adding enterpriseName,
		// creditCode and role to the two shared fields.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode).add("enterpriseName", enterpriseName).add("creditCode", creditCode).add("role", role).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).opType10BatchSign(), myCallBack);
	}

	// （扫码签章）签章
	public static void qrCodeSeal(Context context, String serviceNo, String passCode, String certCn, String signature,
			MOkCallBack myCallBack) {
		// Sends the same first four fields as the qrCodeSign overloads but posts them to the
		// qrCodeSeal address.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode)
				.add("certCn", certCn).add("signature", signature).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSeal(), myCallBack);
	}

	// GET 请求获取印章使用记录
	public static void getSealUseRecord(String url, MOkCallBack myCallBack) {
		// Unlike the other helpers, this takes the full address from the caller and sends a GET
		// with no body; MyUrl is not used.
		OkHttpUtils.MyGet(url, myCallBack);
	}

	// 印章hash协议 保存印章hash值
	public static void saveSealHash(Context context, String serviceNo, String sealB64, String sealhash, String signatureCertB64, MOkCallBack myCallBack) {
		// Sends the seal image, its hash and the signing certificate under one serviceNo;
		// getSealHash below sends only that serviceNo to ask for the stored value.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("sealB64", sealB64).add("sealhash", sealhash).add("signatureCertB64", signatureCertB64).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealHash(), myCallBack);
	}

	// 印章hash协议 获取印章hash值
	public static void getSealHash(Context context, String serviceNo, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealHash(), myCallBack);
	}

	// 签章文件操作，保存 签章授权使用记录
	public static void saveSealAuthLog(Context context, String passCode, String userid, String sealSN,
			String sealFileName, MOkCallBack myCallBack) {
		// The user id goes out under the literal field name user.id; dotted names in this class,
		// such as sealType.id, seal.id, toUser.name and tSealDetail.id, are sent exactly as
		// written.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("user.id", userid)
				.add("sealSN", sealSN).add("sealFileName", sealFileName).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealAuthLog(), myCallBack);
	}

	// 体验全流程，预注册获取证书链接
	public static void certListQuery(Context context, String username, MOkCallBack myCallBack) {
		// The address comes straight from the certListQuery resource rather than from baseIp, and
		// isEncode is always sent as "1".
		RequestBody requestBody = new FormBody.Builder().add("isEncode", "1").add("username", username).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getCertListQuery(), myCallBack);
	}

	/**
	 * 用户公章请求绘制
	 * 
	 * @param context
	 * @param file
	 * @param color
	 * @param cut
	 * @param yzqAddImage
	 * @param myCallBack
	 */
	public static void uploadImgFile2template(Context context, File file, String color, String cut, String yzqAddImage,
			MOkCallBack myCallBack) {
		// A multipart form is used so the image file can travel as a binary part beside the plain
		// text fields.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		builder.addFormDataPart("file", file.getName(), requestBody);
		builder.addFormDataPart("color", color);
		builder.addFormDataPart("cut", cut);
		// equals is called on yzqAddImage, so it must not be null; only the value "1" adds the
		// size and limit fields, and any other value sends just file, color and cut.
		if (yzqAddImage.equals("1")) {
			// 将2下参数给定，在线取后是正方形的
			builder.addFormDataPart("sealWidth", "630");
			builder.addFormDataPart("sealHeight", "630");

			// 在线取中上创建用户公章 去除边框 参数这行给定，会将上传的非白色背景修改为白色
			builder.addFormDataPart("limitSize", "30");
		}

		RequestBody body = builder.build();

		OkHttpUtils.MyPost(body, MyUrl.getInstance(context).imgToSeal(), myCallBack);
	}

	/**
	 * 更新用户信息 获取实名信息可用
	 * 
	 * @param context
	 * @param passCode
	 * @param phoneNumber
	 * @param idCard
	 * @param name
	 * @param userIdentity
	 * @param checkRealId
	 * @param companymail
	 * @param iscompany
	 * @param appid
	 * @param myCallBack
	 */
	public static void updateUser(Context context, String passCode, String phoneNumber, String idCard, String name,
			String userIdentity, String checkRealId, String companymail, String iscompany, String appid,
			MOkCallBack myCallBack) {
		// All nine values are added as form fields with no filtering, so every parameter is part
		// of each request.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("phoneNumber", phoneNumber)
				.add("idCard", idCard).add("name", name).add("userIdentity", userIdentity)
				.add("checkRealId", checkRealId).add("companymail", companymail).add("iscompany", iscompany)
				.add("appid", appid).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).updateUser(), myCallBack);
	}

	/**
	 * 绑定证书cn
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param email
	 * @param signCertB64
	 * @param deviceType
	 * @param authSeal
	 * @param phoneDeviceSN
	 * @param myCallBack
	 */
	public static void bindingCertCn(Context context, String phoneNumber, String email, String signCertB64,
			String deviceType, String authSeal, String phoneDeviceSN, MOkCallBack myCallBack) {
		// Identifies the user by phone number and email; bindingCertCnByPassCode below sends the
		// same certificate and device fields but identifies the user by passCode instead.
		RequestBody requestBody = new FormBody.Builder().add("phoneNumber", phoneNumber).add("email", email)
				.add("signCertB64", signCertB64).add("deviceType", deviceType).add("authSeal", authSeal)
				.add("phoneDeviceSN", phoneDeviceSN).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).bindingCertCn(), myCallBack);
	}

	/**
	 * 重置passCode第二步 绑定证书cn
	 * 
	 * @param context
	 * @param passCode
	 */
	public static void bindingCertCnByPassCode(Context context, String passCode, String signCertB64, String deviceType,
			String authSeal, String phoneDeviceSN, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("signCertB64", signCertB64)
				.add("deviceType", deviceType).add("authSeal", authSeal).add("phoneDeviceSN", phoneDeviceSN).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).bindingCertCnByPassCode(), myCallBack);
	}

	// 保存印章 并扣费
	public static void saveSeal(Context context, String passCode, String sealName, String picPath, String sealTypeId,
			String sealSN, String sealBase64, String deviceSN, String certCN, String sealAuthId, MOkCallBack myCallBack) {
		// sealTypeId is sent under the name sealType.id, and the address is the .do form of
		// mseal/saveSeal.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("sealName", sealName)
				.add("picPath", picPath).add("sealType.id", sealTypeId).add("sealSN", sealSN)
				.add("sealBase64", sealBase64).add("deviceSN", deviceSN).add("certCN", certCN)
				.add("sealAuthId", sealAuthId).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSeal(), myCallBack);
	}

	// 获取签章授权信息
	public static void getMySealAuth(Context context, String passCode, String pageNum, String pageSize,
			MOkCallBack myCallBack) {
		// pageNum and pageSize are passed on as strings; no paging values are checked here.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("pageNum", pageNum)
				.add("pageSize", pageSize).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getMySealAuth(), myCallBack);
	}

	// 获取签章使用记录
	public static void getSealAuthLog(Context context, String passCode, String sealSN, String sealId, String toUserId,
			String sealAuthId, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("sealSN", sealSN)
				.add("sealId", sealId).add("toUserId", toUserId).add("sealAuthId", sealAuthId).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealAuthLog(), myCallBack);
	}

	// 授权签章操作（授权用印章）
	public static void sealAuth(Context context, String sealDetailId, String passCode, String sealId, String name,
			String phoneNumber, String authCode, String authStart, String authEnd, MOkCallBack myCallBack) {
		// The fields are not sent in parameter order: sealDetailId is the first parameter but is
		// added last as tSealDetail.id, and name and phoneNumber go out as toUser.name and
		// toUser.phoneNumber, so callers must match the parameter order, not the field order.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("seal.id", sealId)
				.add("toUser.name", name).add("toUser.phoneNumber", phoneNumber).add("authCode", authCode)
				.add("authStart", authStart).add("authEnd", authEnd).add("tSealDetail.id", sealDetailId).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).sealAuth(), myCallBack);
	}

	/**
	 * 移动-签章授权验证用户是否可以签此印章 验证ukey 然后调用spi签章
	 * 
	 * @param context
	 */
	public static void getSealDetailByUser(Context context, String passCode, String certCn, MOkCallBack myCallBack) {
		// Sends passCode and certCn to the mseal/getSealDetailByUser address.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("certCn", certCn).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealDetailByUser(), myCallBack);
	}

	/**
	 * 校验签章印章序列号并返回印章通道关系使用次数 （验证印章真实可用性）
	 */
	public static void getSealCountBySn(Context context, String passCode, String sealSN, MOkCallBack myCallBack) {
		// Sends passCode and sealSN, and the count comes back through myCallBack.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("sealSN", sealSN).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealCountBySn(), myCallBack);
	}

	/**
	 * 修改印章授权状态，主要为 用户同意授权 和 拒绝授权
	 */
	public static void updateSealAuthStatus(Context context, String passCode, String status, String id,
			MOkCallBack myCallBack) {
		// status and id are sent as given; the caller decides which status value stands for
		// agreeing or refusing.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("status", status).add("id", id)
				.build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).updateSealAuthStatus(), myCallBack);
	}

	/**
	 * 创建-扫二维码 签章的 情况
	 * 
	 * @param context
	 * @param serviceNo
	 * @param passCode
	 * @param certCn
	 */
	public static void qrCodeSign(Context context, String serviceNo, String passCode, String certCn, String signature,
			String bakkey, String name, String iscompany, MOkCallBack myCallBack) {
		// A call with seven String arguments picks this overload, which adds name and iscompany to
		// the bakkey fields instead of a certificate.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode)
				.add("certCn", certCn).add("signature", signature).add("bakkey", bakkey).add("name", name)
				.add("iscompany", iscompany).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), myCallBack);
	}

	/**
	 * 创建-扫二维码 签章的 情况
	 */
	public static void qrCodeSign(Context context, String serviceNo, String passCode, String errorCode, String errorMsg,
			MOkCallBack myCallBack) {
		// A call with four String arguments picks this overload, which sends errorCode and
		// errorMsg in place of the certificate and signature fields, to the same qrCodeSign
		// address.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("passCode", passCode)
				.add("errorCode", errorCode).add("errorMsg", errorMsg).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), myCallBack);
	}

	/**
	 * 获取系列配置信息
	 */
	public static void getSettings(Context context, String appid, String keys, MOkCallBack myCallBack) {
		// The address is the one MyUrl builds without the interface/v1/ prefix.
		RequestBody requestBody = new FormBody.Builder().add("appid", appid).add("keys", keys).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSettings(), myCallBack);
	}

	// ------------------------ 文件柜 -----------------------------
	// 下载签名日志文件
	public static String downloadLogfile(Context context, String passCode, String id) {
		// Makes no request: it returns the download address with passCode and id appended as
		// given, e.g. id "7" ends the address with "&id=7", for the caller to open.
		return MyUrl.getInstance(context).downloadLogfile() + "?passCode=" + passCode + "&id=" + id;
	}

	// 用户文件柜列夹表查询
	public static void qryFileBanklist(Context context, String passCode, String pageNum, String pageSize,
			MOkCallBack myCallBack) {
		// Sends the same passCode and paging fields as getMySealAuth, posted to the file-bank list
		// address.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("pageNum", pageNum)
				.add("pageSize", pageSize).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qryFileBanklist(), myCallBack);
	}

	/**
	 * 文件柜上传保存更新
	 * 
	 * @param context
	 */
	public static void uploadFileBank(Context context, String passCode, String fileHash, String filePath, String id,
			String fileBankLogId, String fileShowName, MOkCallBack myCallBack) {
		// passCode, fileHash and fileBankLogId are always sent; the file part and the id part
		// below are optional.
		MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("passCode", passCode).addFormDataPart("fileHash", fileHash)
				.addFormDataPart("fileBankLogId", fileBankLogId);

		// TextUtils.isEmpty is true for both null and "", so a null filePath also sends no file
		// part.
		if (!TextUtils.isEmpty(filePath)) {
			// 有文件路径时才传文件
			File file = new File(filePath);
			// The part is named fileBankFile, and its file name is fileShowName when that is
			// non-empty, otherwise the name on disk; e.g. filePath "/docs/a.pdf" with fileShowName
			// "" uploads as "a.pdf".
			multipartBody.addFormDataPart("fileBankFile",
					fileShowName == null || TextUtils.isEmpty(fileShowName) ? file.getName() : fileShowName,
							RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		// For a null or empty id the id part is left out entirely rather than sent empty.
		if (!TextUtils.isEmpty(id)) {
			// 有id时才传id
			multipartBody.addFormDataPart("id", id);
		}

		RequestBody body = multipartBody.build();

		OkHttpUtils.MyPost(body, MyUrl.getInstance(context).uploadFileBank(), myCallBack);
	}

	// 文件柜的文件删除（软删除）
	public static void delBankfile(Context context, String passCode, String id, MOkCallBack myCallBack) {
		// Sends the passCode and id of the file to the file-bank delete address.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("id", id).build();

		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).delBankfile(), myCallBack);
	}

	// 下载柜里的文件
	public static String downloadfile(Context context, String passCode, String id) {
		// Like downloadLogfile, this returns an address and sends nothing; passCode and id are
		// appended as given to the downloadfile path.
		return MyUrl.getInstance(context).downloadfile() + "?passCode=" + passCode + "&id=" + id;
	}

	// ------------------------ 上传签名图 -----------------------------

	/**
	 * 上传图片到image表
	 * 
	 * @param context
	 */
	public static void addImage(Context context, String passCode, String b64Image, String sealName,
			MOkCallBack myCallBack) {
		// The image travels as a Base64 string in a form field rather than as a file part.
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("b64Image", b64Image)
				.add("sealName", sealName).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).addImage(), myCallBack);
	}

	/**
	 * 查询image表内容
	 * 
	 * @param context
	 */
	public static void queryImage(Context context, String passCode, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).queryImage(), myCallBack);
	}

	/**
	 * 根据id删除image内容
	 * 
	 * @param context
	 */
	public static void deleteImage(Context context, String passCode, String id, MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("passCode", passCode).add("id", id).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).deleteImage(), myCallBack);
	}

	// ------------------------ 保存签章结果 -----------------------------

	/**
	 * 保存签章结果
	 * 
	 * @param context
	 */
	public static void saveSealResult(Context context, String serviceNo, String sealResult, MOkCallBack myCallBack) {
		// sealResult is sent as one form value next to its serviceNo.
		RequestBody requestBody = new FormBody.Builder().add("serviceNo", serviceNo).add("sealResult", sealResult).build();
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealResult(), myCallBack);
	}

	// ------------------------ 上传pdf文件给法院接口 -----------------------------
	/**
	 * 上传pdf文件给法院接口
	 * @param context
	 * @param passCode
	 * @param serviceNo
	 * @param file
	 * @param myCallBack
	 */
	public static void fayuanUploadPDF(Context context, String passCode, String serviceNo, File file, MOkCallBack myCallBack) {
		// passCode and serviceNo go as text parts ahead of the file part.
		MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("passCode", passCode)
				.addFormDataPart("serviceNo", serviceNo);

		// The part is named pdf and always carries the file name fayuanpdf, whatever the file is
		// called on disk.
		multipartBody.addFormDataPart("pdf", "fayuanpdf",RequestBody.create(MediaType.parse("application/octet-stream"), file));

		RequestBody body = multipartBody.build();

		OkHttpUtils.MyPost(body, MyUrl.getInstance(context).fayuanUploadPDF(), myCallBack);
	}

	// ------------------------ 打印日志 -----------------------------

	/**
	 * 打印日志
	 * 
	 * @param context
	 * @param appid
	 * @param ver
	 * @param username
	 * @param logs
	 * @param errorCode
	 * @param myCallBack
	 */
	public static void addlog(Context context, String appid, String ver, String username, String logs, String errorCode,
			MOkCallBack myCallBack) {
		RequestBody requestBody = new FormBody.Builder().add("appid", appid).add("ver", ver)
				.add("username", username).add("logs", logs).add("errorCode", errorCode).build();
		// Posts to the fixed address from ADDLOG, which does not depend on baseIp.
		OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).ADDLOG(), myCallBack);
	}
}
