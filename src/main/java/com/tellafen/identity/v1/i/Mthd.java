/*
 * Static SDK entry point and configuration lookups. Most getters read PublicStaticData.configData
 * first and fall back to string resources when it is null or the key is missing or empty, so a
 * loaded config overrides the packaged defaults value by value. verifyDirectBaiDu checks the name
 * and ID number, puts them in PublicStaticData and starts AuthTips2Activity. setHttpHeaders and
 * PublicStaticData.params hold caller-supplied values that getHeaders and addParams copy out.
 */
package com.tellafen.identity.v1.i;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tellafen.identity.R;
import com.tellafen.identity.util.DeviceIdUtil;
import com.tellafen.identity.v1.common.PalUtils;
import com.tellafen.identity.wk.activity.AuthTips2Activity;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * SDK 入口及配置读取
 **/
public class Mthd {
    /**
     * Sent as the "version" parameter by addLocalParams.
     */
    public static final String Version = "2.0.3";
    public static final int VersionNumber = 203;

    /**
     * 直接调用活体身份验证，进入认证提示 Activity
     */
    public static void verifyDirectBaiDu(Activity activity, String name, String number) throws Exception {
        // 添加验证 姓名身份证号码
        if (PalUtils.isEmpty(name)) {
            throw new Exception("请传入姓名");
        }
        if (PalUtils.isEmpty(number)) {
            throw new Exception("请传入身份证号");
        }
        // Both checks above reject null or whitespace-only values before any shared state changes.
        // clearPublicStaticData runs before the name and number are stored, so the values set here
        // come after the reset.
        Intent it = new Intent(activity, AuthTips2Activity.class);
        WKUtils.clearPublicStaticData();
        it.putExtra("ITT_TYPE", 0);
        PublicStaticData.idcardName = name;
        PublicStaticData.idcardNumber = number;
        activity.startActivity(it);
    }

    /**
     * 设置请求头
     */
    public static void setHttpHeaders(HashMap<String, String> headers) {
        // A null argument leaves any previously set headers in place.
        if (headers == null) {
            return;
        }
        if (PublicStaticData.headers == null) {
            PublicStaticData.headers = new HashMap<String, String>();
        }
        // The caller's map itself is stored, not a copy, so later changes to it show up in
        // getHeaders.
        PublicStaticData.headers = headers;
    }

    /**
     * 获取 baseUrl
     */
    public static String getBaseUrl(Context context) {
        String url = "";
        try {
            // 主要从配置文件获取，获取不到则从 string 文件获取
            if (PublicStaticData.configData != null) {
                // optString returns "" for a missing key, which falls through to the resource
                // value.
                String urlTemp = PublicStaticData.configData.optString("interfaceUrlBase");
                if (!TextUtils.isEmpty(urlTemp)) {
                    url = urlTemp;
                    return  url;
                }
            }
        } catch (Exception e) {
        }
        url = context.getResources().getString(R.string.interface_url_base)
                .replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");

        return url + "";
    }

    /**
     * 将头部数据构造成 Headers
     */
    public static Headers getHeaders() {
        // With no stored headers the result is an empty Headers.
        Headers.Builder builder = new Headers.Builder();
        if (PublicStaticData.headers != null && PublicStaticData.headers.size() > 0) {
            for (Map.Entry<String, String> entry : PublicStaticData.headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 将回调进来的参数参入到调用接口中
     */
    public static HashMap<String, String> addParams(HashMap<String, String> map) {
        // Mutates and returns the given map; stored params overwrite entries with the same key.
        if (PublicStaticData.params != null && PublicStaticData.params.size() > 0) {
            for (Map.Entry<String, String> entry : PublicStaticData.params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }


    /**
     * 一些必要参数从本地添加
     */
    public static HashMap<String, String> addLocalParams(Context context, HashMap<String, String> map) {
        // phoneSerial carries DeviceIdUtil's device id.
        String deviceId = DeviceIdUtil.getDeviceId(context);
        map.put("phoneSerial", deviceId);
        // Android 标识传入版本号
        map.put("version", Mthd.Version + "");

        return map;
    }

    /**
     * 获取 appKey
     */
    public static String getAppKey(Context context) {
        // The config key is used only when both key and ID are present there. getAppId applies the
        // same test, so for a given config the key and ID always come from the same source, never
        // one from config and one from resources.
        if (PublicStaticData.configData != null) {
            String appmaekey = PublicStaticData.configData.optString("interfaceAppKey");
            String appId = PublicStaticData.configData.optString("interfaceAppID");
            if (!TextUtils.isEmpty(appmaekey) && !TextUtils.isEmpty(appId)) {
                return appmaekey;
            }
        }
        return context.getResources().getString(R.string.interface_appMacKey);
    }
    /**
     * 获取 appId
     */
    public static String getAppId(Context context) {
        if (PublicStaticData.configData != null) {
            String appmaekey = PublicStaticData.configData.optString("interfaceAppKey");
            String appId = PublicStaticData.configData.optString("interfaceAppID");
            if (!TextUtils.isEmpty(appmaekey) && !TextUtils.isEmpty(appId)) {
                return appId;
            }
        }
        return context.getResources().getString(R.string.interface_appID);
    }

    /**
     * 是否使用“认证+鉴权”一体化API
     */
    public static boolean isUseOneApi(Context context) {
        // Read only from resources; only the exact string "1" enables it.
        String str = context.getResources().getString(R.string.is_use_one_api);
        if ("1".equals(str)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 获取活体类型
     */
    public static String getLiveType(Context context) {
        // Any exception while reading the config falls back to the resource value.
        try {
            // 主要从配置文件获取
            if (PublicStaticData.configData != null) {
                String liveType = PublicStaticData.configData.optString("liveCaptureType");
                if (!TextUtils.isEmpty(liveType)) {
                    return liveType;
                }
            }
            return context.getResources().getString(R.string.live_capture_type);
        } catch (Exception e) {
            return context.getResources().getString(R.string.live_capture_type);
        }
    }
    /**
     * 获取海鑫 KEY
     */
    public static String getHaiXinKey(Context context) {
        // Same config-then-resource lookup as getLiveType, on the "haiXinKey" key.
        try {
            if (PublicStaticData.configData != null) {
                String haixinKey = PublicStaticData.configData.optString("haiXinKey");
                if (!TextUtils.isEmpty(haixinKey)) {
                    return haixinKey;
                }
            }
            return context.getResources().getString(R.string.live_haixin_key);
        } catch (Exception e) {
            return context.getResources().getString(R.string.live_haixin_key);
        }
    }

    /**
     * 是否使用OCR识别身份证信息
     */
    public static boolean isUseOcrIdCard(Context context) {
        // A non-empty config value overrides the resource, and anything but exactly "1", such as
        // "true" or "0", means false.
        String str = context.getResources().getString(R.string.is_use_ocr_identity_idcard);
        try {
            // 主要从配置文件获取
            if (PublicStaticData.configData != null) {
                String useOcr = PublicStaticData.configData.optString("isUseOcr", "");
                if (!TextUtils.isEmpty(useOcr)) {
                    str = useOcr;
                }
            }
        } catch (Exception e) {
        }
        if ("1".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否使用OCR识别银行卡
     */
    public static boolean isUseOcrBankCard(Context context) {
        // Same override and "1" test as isUseOcrIdCard, with the "isUseOcrBank" config key.
        String str = context.getResources().getString(R.string.is_use_ocr_identity_bankcard);
        try {
            // 主要从配置文件获取
            if (PublicStaticData.configData != null) {
                String useOcrBank = PublicStaticData.configData.optString("isUseOcrBank", "");
                if (!TextUtils.isEmpty(useOcrBank)) {
                    str = useOcrBank;
                }
            }
        } catch (Exception e) {
        }
        if ("1".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否使用第三方图片压缩
     */
    public static boolean isUseThirdPhotoCompress(Context context) {
        // Same pattern, with the "useThirdCompress" config key.
        String str = context.getResources().getString(R.string.use_third_compress);
        try {
            // 主要从配置文件获取
            if (PublicStaticData.configData != null) {
                String useCompress = PublicStaticData.configData.optString("useThirdCompress", "");
                if (!TextUtils.isEmpty(useCompress)) {
                    str = useCompress;
                }
            }
        } catch (Exception e) {
        }
        if ("1".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike getOcrTypeService, this ignores the config and reads the resource only.
     */
    public static String getOcrType(Context context) {
        return context.getResources().getString(R.string.ocr_type);
    }

    public static String getOcrTypeService(Context context) {
        // 主要从配置文件获取
        if (PublicStaticData.configData != null) {
            String ocrType = PublicStaticData.configData.optString("ocrTypeService");
            if (!TextUtils.isEmpty(ocrType)) {
                return ocrType;
            }
        }
        return context.getResources().getString(R.string.ocr_type_service);
    }
}
