/*
 * Shared constants, mostly the names of stored values and intent extras; most of them equal their
 * own field name.
 */
package com.wk.mobilesign.utils;

public class PublicStaticFinalData {
    public static final String passCode="passCode";
    public static final String deviceId = "deviceId";//设备id
    public static final String temporaryFilePath="temporaryFilePath";
    public static final String idCardName = "idCardName";//姓名
    public static final String fileJsonArray = "fileJsonArray";
    public static final String idCardNumber = "idCardNumber";//身份证号
    public static final String userId="userId";//当前用户
    public static final String fileBankLogId = "fileBankLogId";
    public static final String wxid = "wxid";
    public static final String user_pass="user_pass";
    public static final String authSealResponse="authSealResponse";
    /**
     * This is the name of the shared data store rather than a key inside it.
     */
    public static final String SPName = "MobileSign_APP";//保存数据
    public static final String fileShowName="fileShowName";
    public static final String isFirstLogin="isFirstLogin";
    public static final String isAutoLogin="isAutoLogin";
    public static final String Email="Email";
    public static final String phoneNumber="phoneNumber";
    /**
     * JPushReceiver reads this value as "0" for a person and "1" for a company.
     */
    public static final String isCompany="isCompany";
    public static final String companyName="companyName";
    public static final String userIdentity="userIdentity";
    public static final String commonCert="commonCert";
    public static final String isShowGuideActivity="isShowGuideActivity";//是否显示引导页(true或false)
    public static final String authSealSN="authSealSN";
    public static final String isShowRS3="isShowRS3";//是否通过RS3数据
    public static final String isShowPrivateAndAgreement="isShowPrivateAndAgreement";//是否通过同意协议和隐私权政策
    /**
     * This and the next two fields hold configuration values rather than key names.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信appid
    public static final String checkUpdateAppId="YOUR_CHECK_UPDATE_APP_ID";
    public static final String devicePassword = "YOUR_DEVICE_PASSWORD";//设备密码

}
