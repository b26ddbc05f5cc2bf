/*
 * Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR), a recognition service. A picture here
 * carries its printed text as JSON in a JPEG comment (COM) segment, e.g.
 * {"name":"张三","idNumber":"110101199003071234"}; recognition answers the fields the card
 * prints, and fails with the SDK's error when the picture carries none. Results arrive on the
 * main thread, as the SDK delivers them.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OCR {
    private static final int TARGET_DETECT_ERROR = 282102;
    private static OCR instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This stub ignores the context and sets up no access token, whereas the SDK answers
     * recognition calls with an error until initAccessToken or initAccessTokenWithAkSk has
     * succeeded.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * No request leaves the device and the image's pixels are never read here, unlike the SDK,
     * which sends the picture to its recognition service.
     */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        if ("back".equals(params.getIdCardSide())) {
            JSONObject text = carried(params.getImageFile(), "signDate", "expiryDate");
            deliver(listener, text == null ? null
                    : new IDCardResult("", "", text.optString("signDate"), text.optString("expiryDate")));
        } else {
            JSONObject text = carried(params.getImageFile(), "name", "idNumber");
            deliver(listener, text == null ? null
                    : new IDCardResult(text.optString("name"), text.optString("idNumber"), "", ""));
        }
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        JSONObject text = carried(params.getImageFile(), "bankCardNumber");
        deliver(listener, text == null ? null : new BankCardResult(text.optString("bankCardNumber")));
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        JSONObject text = carried(params.getImageFile(), "companyName");
        OcrResponseResult result = null;
        if (text != null) {
            try {
                JSONObject words = new JSONObject()
                        .put("单位名称", new JSONObject().put("words", text.optString("companyName")))
                        .put("社会信用代码", new JSONObject().put("words", text.optString("creditCode", "无")))
                        .put("证件编号", new JSONObject().put("words", text.optString("licenseNumber", "无")))
                        .put("法人", new JSONObject().put("words", text.optString("legalPerson")));
                result = new OcrResponseResult(new JSONObject().put("words_result", words).toString());
            } catch (Exception ignored) {
            }
        }
        deliver(listener, result);
    }

    private <T> void deliver(final OnResultListener<T> listener, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onError(new OCRError(TARGET_DETECT_ERROR, "target detect error"));
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    /** The JSON text the picture carries, or null when it carries none or lacks a required field. */
    static JSONObject carried(File file, String... required) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            int pos = 2;
            // In this stub, each segment after the two start bytes is FF, a marker byte and a
            // big-endian length that counts its own two bytes. For example, a length of 0x0012
            // gives 16 text bytes from pos + 4 and puts the next marker at pos + 20. The loop
            // stops at DA or at a byte that is not FF.
            while (pos + 4 <= b.length && (b[pos] & 0xff) == 0xFF && (b[pos + 1] & 0xff) != 0xDA) {
                int len = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
                if ((b[pos + 1] & 0xff) == 0xFE) {
                    JSONObject text = new JSONObject(new String(b, pos + 4, len - 2, StandardCharsets.UTF_8));
                    for (String field : required) {
                        if (text.optString(field).isEmpty()) {
                            return null;
                        }
                    }
                    return text;
                }
                pos += 2 + len;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
