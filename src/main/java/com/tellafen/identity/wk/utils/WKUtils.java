/*
 * Helpers for the identity flow. They reset the per-run shared data, make a 32-character hex id,
 * insert a separator between characters, check phone number format, URL-encode JSON values through
 * HttpUtil and write a byte array to a file.
 */
package com.tellafen.identity.wk.utils;

import com.tellafen.identity.util.HttpUtil;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class WKUtils {

    /**
     * 清空本次认证的数据；调用方的配置（options、configData、headers、params）保留
     */
    public static void clearPublicStaticData() {
        PublicStaticData.idcardName = null;
        PublicStaticData.idcardNumber = null;
        PublicStaticData.idcardFront = null;
        PublicStaticData.idcardBack = null;
        PublicStaticData.idcardSignDate = null;
        PublicStaticData.idcardExpiryDate = null;
        PublicStaticData.livingPhoto = null;
        PublicStaticData.phone = null;
        PublicStaticData.UUID = null;
        PublicStaticData.identityTimes = 0;
    }

    public static String getUUId() {
        // Removing the four hyphens from a 36-character random UUID leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 在每两个字符之间插入 character，如 ("1234", " ") 得 "1 2 3 4"
     */
    public static String insertCharacter(String str, String character) {
        StringBuilder sb = new StringBuilder();
        // An empty string returns an empty string, and a one-character string comes back
        // unchanged.
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) {
                sb.append(character);
            }
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isPhone(String phone) {
        // Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9, for example
        // 13812345678. Null returns false.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 值做 url 编码的 json 字符串
     */
    public static String urlEncoderEncodeJson(JSONObject jsonObject) throws Exception {
        return HttpUtil.json_urlencode(jsonObject);
    }

    public static void byte2File(byte[] bytes, String filePath) {
        // try-with-resources closes the stream, and an existing file is overwritten. An
        // IOException is only printed, so the caller gets no sign of failure.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
