/*
 * Computes the macValue of a returned message over the URL-encoded JSON made by
 * HttpUtil.json_urlencode, choosing the algorithm from codeType.
 */
package com.tellafen.identity.util;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 返回报文的 macValue
 */
public class CreateJson {

    /**
     * codeType 为 "SM3" 时用 HMAC-SM3，否则用 HmacSHA256；对内容的 url 编码 json 计算，小写十六进制
     */
    public static String createRetuenMacValue(JSONObject content, String codeType, String key) throws Exception {
        String data = HttpUtil.json_urlencode(content);
        // The match is exact and case-sensitive, so "sm3" and HbTxConfig's default "SHA256" both
        // take this branch.
        if (!"SM3".equals(codeType)) {
            return SHA256.getHmacMd5Str(key, data).toLowerCase();
        }
        HMac hMac = new HMac(new SM3Digest());
        hMac.init(new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        hMac.update(bytes, 0, bytes.length);
        byte[] out = new byte[hMac.getMacSize()];
        hMac.doFinal(out, 0);
        // HMAC-SM3 produces 32 bytes, so the result is 64 lowercase hex characters.
        return Hex.toHexString(out);
    }
}
