/*
 * Static fields shared by the identity screens within one process; any screen may read or
 * overwrite them. WKUtils.clearPublicStaticData resets the per-run fields.
 */
package com.tellafen.identity.wk.utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 认证流程中各页面共用的数据
 */
public class PublicStaticData {
    /** 身份证姓名、号码 */
    public static String idcardName;
    public static String idcardNumber;
    /** 身份证人像面、国徽面（Base64） */
    public static String idcardFront;
    public static String idcardBack;
    /** 身份证有效期 */
    public static String idcardSignDate;
    public static String idcardExpiryDate;
    /** 活体照片（Base64） */
    public static String livingPhoto;
    public static String phone;
    /** 本次认证的唯一标识 */
    public static String UUID;
    /** 认证次数，0 为首次 */
    public static int identityTimes;
    /** 调用方传入的 options 及其中的 optConfig、header、params */
    public static String jsonOptions;
    /**
     * configData, headers and params, along with jsonOptions, keep their values when
     * clearPublicStaticData runs.
     */
    public static JSONObject configData;
    public static HashMap<String, String> headers;
    public static HashMap<String, String> params;
}
