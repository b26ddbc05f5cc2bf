/*
 * Shows a tips screen before identity capture: it settles its settings, optionally requires an
 * agreement checkbox, asks for runtime permissions, then starts the next capture activity.
 * onCreate first calls HandleOptionConfig. That method parses an "options" JSON extra into
 * PublicStaticData (config, headers and params) and fills the activity's string fields from the
 * config JSON, else from a same-named intent extra, else from a string resource. The confirm
 * button reads those fields to pick the next activity and passes them on as extras. A result whose
 * request and result codes both equal CHECK_CARD_FINISH closes this screen and calls
 * LBUtils.sendCheckCardFinishActivity.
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

public class AuthTipsActivity extends WKBaseActivity  implements EasyPermissions.PermissionCallbacks{

    /**
     * Serves both as the request code for the started capture activity and as the result code
     * onActivityResult expects back.
     */
    private static final int CHECK_CARD_FINISH = 10001;
    private LinearLayout llAgreement;
    private CheckBox cbIAgree;
    private TextView tvAgreement,tvIAgree;
    private String agreementUrl = "";
    private String idcardPic = "";
    private String realName = "";
    private String realIdcard = "";
    private String identityConfig = "";
    private String isNeedIdCardPhoto = "";
    private String jumpCapturePhoto = "0";
    /**
     * With the defaults "0" for optType and jumpCapturePhoto, the confirm button goes to
     * TakeIDCardPhotoActivity unless the config supplies other values.
     */
    private String optType = "0";

    private TextView tvPersonCard ;

    /**
     * Only the exact value "0" from the config skips the permission request in onCreate; the empty
     * default, which is also kept when there is no config, still triggers it.
     */
    private String isRequestPermission = "";//是否申请权限

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_tips);
        llAgreement = findViewById(R.id.ll_auth_tips_agreement);
        cbIAgree = findViewById(R.id.cb_auth_tips_i_agree);
        tvAgreement = findViewById(R.id.tv_auth_tips_agreement);
        tvIAgree = findViewById(R.id.tv_auth_tips_i_agree);
        tvPersonCard = findViewById(R.id.tv_person_card) ;
        Button btnConfirm = findViewById(R.id.btn_auth_tips_confirm);
        // Must run before any field is read below, because it fills isNeedIdCardPhoto,
        // agreementUrl, optType and the other settings.
        HandleOptionConfig();
        if(isNeedIdCardPhoto != null && isNeedIdCardPhoto.equals("1")){
            tvPersonCard.setText(getResources().getString(R.string.need11));
        }

        // An empty agreement URL hides the agreement row, and judgeAgreement then returns true, so
        // the confirm button is not gated by the checkbox.
        if(!TextUtils.isEmpty(agreementUrl)){
            llAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns without opening the page whenever PalUtils.isDClick reports true.
                    if (PalUtils.isDClick()){
                        return;
                    }
                    startActivity(new Intent(AuthTipsActivity.this, IdentityActiWeb.class).putExtra("title","协议确认").putExtra("url",agreementUrl));
                }
            });
            tvIAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label text toggles the checkbox, so the user can agree through
                    // either the box or its text.
                    cbIAgree.setChecked(!cbIAgree.isChecked());
                }
            });
        }else{
            llAgreement.setVisibility(View.GONE);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!judgeAgreement()){
                    Toast.makeText(AuthTipsActivity.this,"请先阅读并同意协议",Toast.LENGTH_LONG).show();
                    return;
                }
                // This call comes before the writes to PublicStaticData.idcardName and
                // idcardNumber below, so those values are set after it runs.
                WKUtils.clearPublicStaticData();    //清空静态配置
                Intent intent;
                // Routing: optType "1" with jumpCapturePhoto "1" goes to AuthTips2Activity and
                // needs both realName and realIdcard. Every other combination, for example optType
                // "0", or optType "1" with jumpCapturePhoto "0", goes to TakeIDCardPhotoActivity
                // with no such check.
                if("1".equals(optType)){
                    if("1".equals(jumpCapturePhoto)){
                        intent = new Intent(AuthTipsActivity.this, AuthTips2Activity.class);
                        // A missing name or ID number stops here with a toast, and nothing is
                        // started. The name is checked first, so when both are missing only the
                        // name message appears.
                        if(TextUtils.isEmpty(realName)){
                            Toast.makeText(AuthTipsActivity.this,"请传入姓名！",Toast.LENGTH_SHORT).show();
                            return;
                        }else if(TextUtils.isEmpty(realIdcard)){
                            Toast.makeText(AuthTipsActivity.this,"请传入身份证号！",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            PublicStaticData.idcardName = realName;
                            PublicStaticData.idcardNumber= realIdcard;
                        }
                    }else {
                        intent = new Intent(AuthTipsActivity.this, TakeIDCardPhotoActivity.class);
                    }
                }else{
                    intent = new Intent(AuthTipsActivity.this, TakeIDCardPhotoActivity.class);
                }
                // isNeedIdCardPhoto is forwarded only when it is non-empty, while the other four
                // extras are always put, even as empty strings.
                if(!TextUtils.isEmpty(isNeedIdCardPhoto)){
                    intent.putExtra("isNeedIdCardPhoto",isNeedIdCardPhoto);
                }
                intent.putExtra("idcardPic",idcardPic);
                intent.putExtra("realName",realName);
                intent.putExtra("realIdcard",realIdcard);
                intent.putExtra("identity_config",identityConfig);
                if("1".equals(getResources().getString(R.string.check_card_is_used))){
                    startActivityForResult(intent,CHECK_CARD_FINISH);
                }else{
                    startActivityForResult(intent,CHECK_CARD_FINISH);
                }
            }
        });
        if (!"0".equals(isRequestPermission)){
            getPermissions();       //请求权限
        }
    }

    /**
     * 是否同意协议
     */
    private boolean judgeAgreement(){
        // Agreement is required only while the row is visible, and onCreate decides that from
        // agreementUrl.
        if(llAgreement.getVisibility() == View.VISIBLE){
            return cbIAgree.isChecked();
        }
        return true;
    }

    /**--------------------------动态申请权限-----------------------------**/
    private static final int PERMISSION = 101;

    //权限
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * 申请权限
     */
    private void getPermissions(){
        // Nothing is requested when all four permissions are already held; the rationale dialog is
        // built with an empty negative button text.
        if (!EasyPermissions.hasPermissions(this, permissions)) {//检查是否获取该权限
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions)
                    .setRationale("为了确保应用正常使用，请您同意以下权限")
                    .setPositiveButtonText("我知道了")
                    .setNegativeButtonText("")
                    .build());
        }
    }

    /**
     * These counters live for the activity's lifetime and limit how often the two callbacks below
     * ask again.
     */
    int onPermissionsDeniedNumber = 0;
    int onPermissionsGrantedNumber = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //将申请结果交给EasyPermissions，由其回调onPermissionsGranted()/onPermissionsDenied()
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // If only some of the permissions were granted, the missing ones are requested again, at
        // most twice.
        if (perms.size() != permissions.length && onPermissionsGrantedNumber < 2){
            // Example: granting only the camera gives perms.size() 1 against 4, so the request
            // repeats while the counter goes from 0 to 1 and then to 2; a third partial grant asks
            // nothing more.
            onPermissionsGrantedNumber++;
            getPermissions();
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a denial of all four permissions is handled; a denial of fewer than four does
        // nothing in this method.
        if (perms.size() == permissions.length) {//拒绝权限
            onPermissionsDeniedNumber++;
            if (onPermissionsDeniedNumber >= 1) {  //权限拒绝，直接关闭
                Toast.makeText(this, "为了确保正常使用，请前往设置开启相关权限", Toast.LENGTH_LONG).show();
                finish();
            } else {    //再次申请
                getPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal CHECK_CARD_FINISH; any other outcome, such as a cancel with a
        // different result code, leaves this screen open.
        if(requestCode == CHECK_CARD_FINISH && resultCode == CHECK_CARD_FINISH){
            finish();
            // finish() only schedules the close, so this activity can still serve as the context
            // for the call that follows.
            LBUtils.getInstance(this).sendCheckCardFinishActivity();
        }
    }

    /**
     * Resolves each setting in order: a non-empty config value first, else the intent extra (used
     * as given even if empty), else a string resource. realName and realIdcard have no resource
     * fallback and stay "" when both sources are absent.
     */
    private void HandleOptionConfig() {
        if(getIntent().hasExtra("options")){
            String options = getIntent().getStringExtra("options");
            if(!TextUtils.isEmpty(options)){
                // The raw options string is stored even if parsing below fails. configData,
                // headers and params are replaced only when their key holds a JSON object;
                // otherwise the existing static values are left as they were.
                PublicStaticData.jsonOptions = options;
                try {
                    JSONObject optionsJson = new JSONObject(options);
                    JSONObject configData = optionsJson.optJSONObject("optConfig");
                    JSONObject header = optionsJson.optJSONObject("header");
                    JSONObject params = optionsJson.optJSONObject("params");
                    if(configData != null){
                        PublicStaticData.configData = configData;
                    }
                    if(header != null){
                        // Each value is read with optString, so numbers and booleans become their
                        // string form, and the finished map replaces PublicStaticData.headers as a
                        // whole.
                        Iterator<String> iterator = header.keys();
                        HashMap<String, String> headerList = new HashMap<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = header.optString(key);
                            headerList.put(key, value);
                        }
                        PublicStaticData.headers = headerList;
                    }
                    if(params != null){
                        Iterator<String> iterator = params.keys();
                        HashMap<String, String> paramList = new HashMap<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = params.optString(key);
                            paramList.put(key, value);
                        }
                        PublicStaticData.params = paramList;
                    }
                }
                catch (Exception ex){

                }
            }
        }
        LogUtil.e("config",String.valueOf(PublicStaticData.configData));
        String configIdentityCOnfig = "";
        String configShowCardPhoto="";
        String configAgreementUrl="";
        String configIdCardShow="";
        String configRealName="";
        String configRealIdCard="";
        // With no config object, optType and jumpCapturePhoto keep their field defaults and
        // isRequestPermission stays empty, which still leads to the permission request.
        if(PublicStaticData.configData != null){
            configIdentityCOnfig = PublicStaticData.configData.optString("identityConfig","");
            configShowCardPhoto = PublicStaticData.configData.optString("isShowCardPhoto","");
            configAgreementUrl = PublicStaticData.configData.optString("agreementUrl","");
            configIdCardShow = PublicStaticData.configData.optString("idCardShow","");
            configRealName = PublicStaticData.configData.optString("realName","");
            configRealIdCard = PublicStaticData.configData.optString("realIdCard","");
            isRequestPermission = PublicStaticData.configData.optString("isRequestPermission","");

            optType = PublicStaticData.configData.optString("optType","0");
            jumpCapturePhoto = PublicStaticData.configData.optString("jumpCapturePhoto","0");
        }
        if(!TextUtils.isEmpty(configShowCardPhoto)){
            isNeedIdCardPhoto = configShowCardPhoto;
        }
        else if(getIntent().hasExtra("isNeedIdCardPhoto")){
            isNeedIdCardPhoto = getIntent().getStringExtra("isNeedIdCardPhoto");
        }else{
            isNeedIdCardPhoto = getResources().getString(R.string.identity_is_show_card_photo);
        }
        if(!TextUtils.isEmpty(configIdCardShow)){
            idcardPic = configIdCardShow;
        }
        else if(getIntent().hasExtra("idcardPic")){
            idcardPic = getIntent().getStringExtra("idcardPic");
        }else{
            idcardPic = getResources().getString(R.string.card_photo_show);
        }
        LogUtil.e("config",idcardPic);
        // identityConfig falls back further than the others. An empty or missing intent extra
        // leads to the string resource, upper-cased, for example "abc" becomes "ABC". If that is
        // also empty, a fixed literal is used.
        if(!TextUtils.isEmpty(configIdentityCOnfig)){
            identityConfig = configIdentityCOnfig;
        }else{
            if(getIntent().hasExtra("identity_config")){
                identityConfig = getIntent().getStringExtra("identity_config");
            }
            if(TextUtils.isEmpty(identityConfig)){
                identityConfig = getResources().getString(R.string.identity_type).toUpperCase();
                if(TextUtils.isEmpty(identityConfig)){
                    identityConfig = "BAIDU";
                }
            }
        }
        if(!TextUtils.isEmpty(configAgreementUrl)){
            agreementUrl = configAgreementUrl;
        }else if(getIntent().hasExtra("agreementUrl")){
            agreementUrl = getIntent().getStringExtra("agreementUrl");
        }else{
            agreementUrl = getResources().getString(R.string.agreement_url);
        }
        if(!TextUtils.isEmpty(configRealName)){
            realName = configRealName;
        }else if(getIntent().hasExtra("realName")){
            realName = getIntent().getStringExtra("realName");
        }
        // realIdcard follows the same two-step order as realName just above, so an empty config
        // value with no extra leaves it "", which blocks the AuthTips2Activity route.
        if(!TextUtils.isEmpty(configRealIdCard)){
            realIdcard = configRealIdCard;
        }else if(getIntent().hasExtra("realIdcard")){
            realIdcard = getIntent().getStringExtra("realIdcard");
        }
    }
}
