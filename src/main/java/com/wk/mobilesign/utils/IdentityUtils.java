/*
 * Starts the identity-verification screens of the identity library: personal verification with an
 * options JSON, company verification, and the company money-verification step that carries a
 * second verification code. The personal and company methods do something only while isNewIdentity
 * is true; the money step always launches.
 */
package com.wk.mobilesign.utils;

import android.content.Context;
import android.content.Intent;

import com.tellafen.identity.corp.context.MoneyActivity;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.activity.AuthTipsActivity;
import com.tellafen.identity.wk.activity.AuthTipsComActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityUtils {
    /**
     * While this is false, identityPerson and identityCompany return without starting anything.
     */
    private static boolean isNewIdentity = true;//是否新版
    public static void identityPerson(Context context){
        if(isNewIdentity) {
            JSONObject object = new JSONObject();
            JSONObject objectConfig = new JSONObject();
            /**
             * 以下是开启海信TOKEN校验配置
             */
            try {
                objectConfig.put("liveCaptureType", "1");
                objectConfig.put("haiXinKey", "YOUR_HAIXIN_KEY");
                objectConfig.put("isUseOcr", "1");
                // The options JSON nests the capture, key and OCR settings under "optConfig". If a
                // put fails, the error is printed and the activity still starts with whatever was
                // built so far.
                object.put("optConfig", objectConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.startActivity(new Intent(context, AuthTipsActivity.class)
                    .putExtra("idcardPic", "1")
                    .putExtra("options", object.toString())
                    .putExtra("agreementUrl", "http://www.tellafen.com/public/html/002.html"));
        }
    }
    public static void identityCompany(Context context){
        if(isNewIdentity) {
            context.startActivity(new Intent(context, AuthTipsComActivity.class)
                    .putExtra("idcardPic", "1")
                    .putExtra("agreementUrl", "http://www.tellafen.com/public/html/002.html"));
        }
    }

    public static void identityCompanyMoney(Context context, String secondVerifyCode){
            CorpInfoModel corpInfoModel = new CorpInfoModel();
            corpInfoModel.setSecondVerifyCode(secondVerifyCode);
            // The code is wrapped in a CorpInfoModel and handed to MoneyActivity under the extra
            // "ITT_MODEL".
            context.startActivity(new Intent(context, MoneyActivity.class).putExtra("ITT_MODEL", corpInfoModel));

    }
}
