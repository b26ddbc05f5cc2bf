/*
 * Shows the company-verification notice screen before the data-entry step. It first resolves its
 * settings: the "options" extra is parsed into PublicStaticData, then each setting takes the
 * optConfig value, else the matching intent extra, else a string resource. Those settings drive
 * the visible texts and which payment-method rows appear. The two method checkboxes behave as a
 * pair and store the chosen method. The confirm button needs a chosen method, plus a ticked
 * agreement when that row is shown, before starting CompanyDataAuthActivity for a result.
 * Permissions are requested at the end of onCreate and retried after partial grants or full
 * denials.
 */
package com.tellafen.identity.wk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.identity.R;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.permission.EasyPermissions;
import com.tellafen.identity.permission.PermissionRequest;
import com.tellafen.identity.util.LBUtils;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.v1.context.IdentityActiWeb;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 企业认证信息录入-必看弹框
 */
public class AuthTipsComActivity extends WKBaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to EasyPermissions; the callbacks below do not check it.
     */
    private static final int PERMISSION = 101;
    private CheckBox cbIAgree;
    private TextView tvAgreement;
    private TextView tvIAgree;
    private LinearLayout llAgreement;
    private String agreementUrl = "";
    private String idcardPic = "";
    private String realName = "";
    private String realIdcard = "";
    private String identityConfig = "";
    private String isNeedIdCardPhoto = "";//身份证图片是否需要手填录入页面
    private String isNeedLicensePhoto = "";//营业执照图片是否需要手填录入页面
    private String identityCompanyConfig = "";//企业认证可用方式：金额，法人私账户打款
    /**
     * Set only by the two checkbox listeners to "MONEY", "FAREN" or ""; the confirm click stops
     * while it is empty.
     */
    private String identityCompanyChoose = "";//企业认证选择的方式：金额，法人私账户打款
    private TextView tvComBaiduCard;
    private TextView tvComPhoneCard;

    /**
     * Used as the request code and also as the result code that onActivityResult waits for before
     * closing this screen.
     */
    private final static int CHECK_CARD_FINISH = 10001;//检测银行卡完成，finish页面


    private CheckBox ckMoney;
    private CheckBox ckFaren;

    /**
     * The permission callbacks compare list sizes against this array's length of four, so adding
     * or removing an entry changes when they retry.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_com_tips);
        llAgreement = findViewById(R.id.ll_auth_tips_agreement);
        cbIAgree = findViewById(R.id.cb_auth_tips_i_agree);
        tvAgreement = findViewById(R.id.tv_auth_tips_agreement);
        tvIAgree = findViewById(R.id.tv_auth_tips_i_agree);
        tvComBaiduCard = findViewById(R.id.tv_baidu_card);
        tvComPhoneCard = findViewById(R.id.tv_phone_card);

        ckMoney = findViewById(R.id.ck_money);
        ckFaren = findViewById(R.id.ck_faren);

        // Checking one box unchecks the other. The order here matters: ckFaren.setChecked(false)
        // fires the other listener, which sets the choice to "". The assignment runs after that,
        // so "MONEY" is what remains.
        ckMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckFaren.setChecked(false);
                    identityCompanyChoose = "MONEY";
                } else {
                    identityCompanyChoose = "";
                }
            }
        });


        ckFaren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckMoney.setChecked(false);
                    identityCompanyChoose = "FAREN";
                } else {
                    identityCompanyChoose = "";
                }
            }
        });

        Button btnConfirm = findViewById(R.id.btn_auth_tips_confirm);

        // Must run before the checks below, because it fills isNeedIdCardPhoto,
        // isNeedLicensePhoto, identityCompanyConfig and agreementUrl.
        HandleOptionConfig();


        if (!TextUtils.isEmpty(isNeedIdCardPhoto)) {

            // Only the value "1" swaps in the other texts; any other value keeps the layout's own
            // text.
            if (isNeedIdCardPhoto.equals("1")) {
                tvComBaiduCard.setText(getResources().getString(R.string.need11));
                tvComPhoneCard.setText(getResources().getString(R.string.comneed21));
            }

        }

        String tvText = getResources().getString(R.string.comneed1);

        // When the license photo is not needed, that phrase is removed from the shared text by
        // literal replace. It only works if the resource contains the phrase exactly. Both license
        // TextViews then show the same result.
        if (!isNeedLicensePhoto.equals("1")) {
            tvText = tvText.replace("营业执照及", "");
        }


        TextView textLicenseBaidu = findViewById(R.id.tv_com_license_baidu);
        textLicenseBaidu.setText(tvText);

        TextView textLicensePhone = findViewById(R.id.tv_com_license_phone);
        textLicensePhone.setText(tvText);


        // A substring test, so a config of "MONEY,FAREN" shows both rows. Values from optConfig
        // are not uppercased, unlike the extra and resource paths, so "money" from optConfig shows
        // no row.
        if (identityCompanyConfig.contains("MONEY")) {
            findViewById(R.id.ll_com_money).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_com_money).setVisibility(View.GONE);
        }


        if (identityCompanyConfig.contains("FAREN")) {
            findViewById(R.id.ll_com_faren).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_com_faren).setVisibility(View.GONE);
        }

        // The agreement row is shown only for a non-empty URL, and judgeAgreement decides by this
        // row's visibility.
        if (!TextUtils.isEmpty(agreementUrl)) {
            llAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the tap whenever PalUtils.isDClick() returns true.
                    if (PalUtils.isDClick()) {
                        return;
                    }
                    startActivity(new Intent(AuthTipsComActivity.this, IdentityActiWeb.class)
                            .putExtra("title", "协议确认")
                            .putExtra("url", agreementUrl));
                }
            });
            tvIAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label toggles the checkbox, so the label works like part of it.
                    cbIAgree.setChecked(!cbIAgree.isChecked());
                }
            });
        } else {
            llAgreement.setVisibility(View.GONE);
        }


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.e("identity-com-", "方式--" + identityCompanyChoose);
                // The method check runs before the agreement check, so with neither done only the
                // method toast appears.
                if (TextUtils.isEmpty(identityCompanyChoose)) {
                    Toast.makeText(AuthTipsComActivity.this, "请选择企业认证方式", Toast.LENGTH_LONG).show();
                    return;
                }


                if (!judgeAgreement()) {
                    Toast.makeText(AuthTipsComActivity.this, "请先阅读并同意协议", Toast.LENGTH_LONG).show();
                    return;
                }

                WKUtils.clearPublicStaticData();


                Intent intent = new Intent(AuthTipsComActivity.this, CompanyDataAuthActivity.class);

                // These two extras are added only when non-empty, and isAutoBankNum only when the
                // caller supplied it.
                if (!TextUtils.isEmpty(isNeedIdCardPhoto)) {
                    intent.putExtra("isNeedIdCardPhoto", isNeedIdCardPhoto);
                }

                if (!TextUtils.isEmpty(isNeedLicensePhoto)) {
                    intent.putExtra("isNeedLicensePhoto", isNeedLicensePhoto);
                }

                if (getIntent().hasExtra("isAutoBankNum")) {
                    intent.putExtra("isAutoBankNum", getIntent().getBooleanExtra("isAutoBankNum", false));
                }

                intent.putExtra("idcardPic", idcardPic);
                intent.putExtra("realName", realName);
                intent.putExtra("realIdcard", realIdcard);
                // The next screen always receives an empty agreementUrl and an ocr_type of 1.
                intent.putExtra("agreementUrl", "");
                intent.putExtra("ocr_type", 1);

                intent.putExtra("identity_config", identityConfig);

                // Carries the single method chosen here, not the configured list of allowed
                // methods.
                intent.putExtra("identity_company_config", identityCompanyChoose);

                boolean flag = "1".equals(getResources().getString(R.string.check_card_is_used));


                if (flag) {//是否进行银行卡的鉴权
                    startActivityForResult(intent, CHECK_CARD_FINISH);
                } else {
                    startActivityForResult(intent, CHECK_CARD_FINISH);
                }


            }
        });

        // Runs each time onCreate runs, after all listeners are in place.
        getPermissions();


    }


    /**
     * Returns true when the agreement row is hidden; otherwise it returns the checkbox state.
     */
    private boolean judgeAgreement() {
        if (llAgreement.getVisibility() == View.VISIBLE) {
            return cbIAgree.isChecked();
        }
        return true;
    }

    private void getPermissions() {

        // Asks only when any of the four permissions is missing. The dialog has an empty
        // negative-button text.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, PERMISSION, permissions)
                            .setRationale("为了确保正常使用，请您同意以下权限")
                            .setPositiveButtonText("我知道了")
                            .setNegativeButtonText("")
                            .build());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Counts re-requests made after a partial grant, for the life of this activity instance.
     */
    int onPermissionsGrantedNumber = 0;

    /**
     * perms holds the permissions granted in this round. If 3 of 4 are granted every time, the
     * first two callbacks re-request and the third does nothing, since the counter has reached 2.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


        // The request is repeated at most twice while any of the four permissions is still missing.
        if (perms.size() != permissions.length && onPermissionsGrantedNumber < 2) {
            onPermissionsGrantedNumber++;
            getPermissions();
        }


    }

    /**
     * Counts only the rounds in which every permission was denied.
     */
    int onPermissionsDeniedNumber = 0;

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {


        // Partial denials are ignored here. After full denials one and two it asks again; on the
        // third it shows the settings toast and closes the screen.
        if (perms.size() == permissions.length) {
            onPermissionsDeniedNumber++;
            if (onPermissionsDeniedNumber >= 3) {
                Toast.makeText(this, "为了确保正常使用，请前往设置开启相关权限", Toast.LENGTH_LONG
                ).show();
                finish();
            } else {
                getPermissions();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
//结束页面
        if (requestCode == CHECK_CARD_FINISH && resultCode == CHECK_CARD_FINISH) {
            // Any other result, such as a cancel, leaves this screen open. Afterwards LBUtils'
            // sendCheckCardFinishActivity is called.
            finish();
            LBUtils.getInstance(this).sendCheckCardFinishActivity();
        }
    }

    /**
     * Resolves every setting with the same precedence: optConfig value, then intent extra, then
     * string resource. Identity type and company method also have a hard fallback.
     */
    private void HandleOptionConfig() {
        if (getIntent().hasExtra("options")) {
            String optionsString = getIntent().getStringExtra("options");
            if (!TextUtils.isEmpty(optionsString)) {

                // The raw string is stored before parsing, so it is kept even when the JSON is
                // invalid.
                PublicStaticData.jsonOptions = optionsString;

                // Parse errors are swallowed. Whatever was stored before the failure stays, and
                // the settings below fall back to extras and resources.
                try {
                    JSONObject optionsObject = new JSONObject(optionsString);
                    String optTypeString = optionsObject.optString("optType");
                    JSONObject optConfigObject = optionsObject.optJSONObject("optConfig");
                    JSONObject headerObject = optionsObject.optJSONObject("header");
                    JSONObject paramsObject = optionsObject.optJSONObject("params");
                    if (!TextUtils.isEmpty(optTypeString)) {
                    }
                    if (optConfigObject != null) {
                        // With no optConfig in the options, configData keeps whatever value it
                        // already held.
                        PublicStaticData.configData = optConfigObject;
                    }
                    if (headerObject != null) {
                        // Each header value is read with optString and the whole map replaces
                        // PublicStaticData.headers. The params block below does the same for
                        // PublicStaticData.params.
                        Iterator<String> headerIterator = headerObject.keys();
                        HashMap<String, String> mapHeader = new HashMap<>();
                        while (headerIterator.hasNext()) {
                            String key = headerIterator.next();
                            String value = headerObject.optString(key);
                            mapHeader.put(key, value);
                        }
                        PublicStaticData.headers = mapHeader;
                    }
                    if (paramsObject != null) {
                        Iterator<String> paramsIterator = paramsObject.keys();
                        HashMap<String, String> mapParams = new HashMap<>();
                        while (paramsIterator.hasNext()) {
                            String key = paramsIterator.next();
                            String value = paramsObject.optString(key);
                            mapParams.put(key, value);
                        }
                        PublicStaticData.params = mapParams;
                    }
                } catch (Exception e) {
                }
            }
        }
        LogUtil.e("config", String.valueOf(PublicStaticData.configData));


        //接收参数

        String identity_config = "";
        String isNeedIdCardPhoto_string = "";
        String agreementUrl_string = "";
        String idcardPic_string = "";
        String identity_company_config = "";

        String isNeedLicensePhoto_string = "";


        if (PublicStaticData.configData != null) {

            // Missing keys read as "", which makes each setting below fall through to its extra or
            // resource.
            identity_config = PublicStaticData.configData.optString("identityConfig", "");
            isNeedIdCardPhoto_string = PublicStaticData.configData.optString("isShowCardPhoto", "");
            agreementUrl_string = PublicStaticData.configData.optString("agreementUrl", "");
            idcardPic_string = PublicStaticData.configData.optString("idCardShow", "");
            identity_company_config = PublicStaticData.configData.optString("identityCompanyConfig", "");
            isNeedLicensePhoto_string = PublicStaticData.configData.optString("isNeedLicensePhoto", "");

        }

        //身份证照片
        if (!TextUtils.isEmpty(isNeedIdCardPhoto_string)) {
            isNeedIdCardPhoto = isNeedIdCardPhoto_string;
        } else {
            if (getIntent().hasExtra("isNeedIdCardPhoto")) {
                isNeedIdCardPhoto = getIntent().getStringExtra("isNeedIdCardPhoto");
            } else {
                isNeedIdCardPhoto = getResources().getString(R.string.identity_is_show_card_photo);
            }
        }


        //身份证是否显示
        if (!TextUtils.isEmpty(idcardPic_string)) {
            idcardPic = idcardPic_string;
        } else {
            if (getIntent().hasExtra("idcardPic")) {
                idcardPic = getIntent().getStringExtra("idcardPic");
            } else {
                idcardPic = (getResources().getString(R.string.card_photo_show));
            }
        }

        //认证类型
        LogUtil.e("config", idcardPic);
        if (!TextUtils.isEmpty(identity_config)) {
            identityConfig = identity_config;
        } else {
            if (getIntent().hasExtra("identity_config")) {
                // The extra and resource values are uppercased, while an optConfig value is used
                // as given. "BAIDU" is the last fallback.
                identityConfig = getIntent().getStringExtra("identity_config").toUpperCase();
            }
            if (TextUtils.isEmpty(identityConfig)) {
                identityConfig = getResources().getString(R.string.identity_type).toUpperCase();
                if (TextUtils.isEmpty(identityConfig)) {
                    identityConfig = "BAIDU";
                }
            }
        }

        //协议
        if (!TextUtils.isEmpty(agreementUrl_string)) {
            agreementUrl = agreementUrl_string;
        } else {
            if (getIntent().hasExtra("agreementUrl")) {
                agreementUrl = getIntent().getStringExtra("agreementUrl");
            } else {
                agreementUrl = getResources().getString(R.string.agreement_url);
            }
        }

        //企业方式: faren  money
        if (!TextUtils.isEmpty(identity_company_config)) {
            identityCompanyConfig = identity_company_config;
        } else {
            if (getIntent().hasExtra("identity_company_config")) {
                identityCompanyConfig = getIntent().getStringExtra("identity_company_config").toUpperCase();
            }
            if (TextUtils.isEmpty(identityCompanyConfig)) {
                identityCompanyConfig = getResources().getString(R.string.identity_company_type).toUpperCase();

                if (TextUtils.isEmpty(identityCompanyConfig)) {
                    // Used when config, extra and resource are all empty, so the FAREN row is the
                    // one shown.
                    identityCompanyConfig = "FAREN";
                }

            }
        }

        //营业执照照片
        if (!TextUtils.isEmpty(isNeedLicensePhoto_string)) {
            isNeedLicensePhoto = isNeedLicensePhoto_string;
        } else {
            if (getIntent().hasExtra("isNeedLicensePhoto")) {
                isNeedLicensePhoto = getIntent().getStringExtra("isNeedLicensePhoto");
            }
            // An extra that is present but empty still falls back to the resource.
            if (TextUtils.isEmpty(isNeedLicensePhoto)) {
                isNeedLicensePhoto = getResources().getString(R.string.identity_company_license);
            }
        }


        // Name and ID number come only from intent extras and are passed through unchanged to the
        // next screen.
        if (getIntent().hasExtra("realName")) {
            realName = getIntent().getStringExtra("realName");
        }
        if (getIntent().hasExtra("realIdcard")) {
            realIdcard = getIntent().getStringExtra("realIdcard");
        }

    }


}
