/*
 * Shows the result of an identity check, passed in as a JSON string, and routes the user onward.
 * onCreate reads the intent extras, where an "ITT_TYPE" of 2 also brings a CorpInfoModel. It then
 * picks the icon, texts and visible buttons and wires two click handlers. Confirm forwards the
 * result to another screen of this flow, to an action named by a string resource, or to the
 * callback held by Singleton, and then clears PublicStaticData. The again button restarts capture.
 * The shared counter PublicStaticData.identityTimes and several string-resource flags decide each
 * route, and once the counter is non-zero some failure routes go to manual review instead of
 * another retry.
 */
package com.tellafen.identity.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellafen.identity.PatchUtils;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.util.Singleton;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthMsgActivity extends WKBaseActivity{

    private ImageView ivMsg;
    private TextView tvMsg;
    private LinearLayout llFail;
    private TextView tvFailMsg;
    private Button btnConfirm;
    private Button btnAgain;

    /**
     * A value of 2 selects company mode with corpInfoModel; any other value, including the default
     * 0, uses the person path.
     */
    private int type;
    private CorpInfoModel corpInfoModel;
    /**
     * The raw result JSON, kept so it can be passed on unchanged to whichever screen or callback
     * receives the result.
     */
    private String jbResult = "";
    private JSONObject jsonObject = null;
    /**
     * Starts as "" so a result that cannot be parsed matches no known code and falls into the
     * failure display.
     */
    private String returnCode = "";
    private String returnMessage = "";
    private String svcStr = "";
    private String identityTypeChoose = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_msg);
        ivMsg = findViewById(R.id.iv_auth_msg_msg);
        tvMsg = findViewById(R.id.tv_auth_msg_msg);
        llFail = findViewById(R.id.ll_auth_msg_fail);
        tvFailMsg = findViewById(R.id.tv_auth_msg_fail_msg);
        btnConfirm = findViewById(R.id.btn_auth_msg_confirm);
        btnAgain = findViewById(R.id.btn_auth_msg_again);
        // The identity type extra is optional; without it identityTypeChoose stays "" and that
        // value is what later goes into setPersonType on the "0111" and no-person routes.
        boolean hasIdentityType = getIntent().hasExtra("PERSON_IDENTITY_TYPE");
        if (hasIdentityType) {
            identityTypeChoose = getIntent().getStringExtra("PERSON_IDENTITY_TYPE");
        }

        // corpInfoModel is read only when the type is 2, so it stays null otherwise and is touched
        // only inside type == 2 branches below.
        type = getIntent().getIntExtra("ITT_TYPE", 0);
        if (type == 2) {
            corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");
        }
        jbResult = getIntent().getStringExtra("jbResult");
        // Fields are read in order and one exception ends the block. A missing secondVerifyCode
        // leaves svcStr "" but keeps the code and message already read. An unparsable jbResult
        // leaves every field at "".
        try {
            jsonObject = new JSONObject(jbResult);
            returnCode = jsonObject.getString("returnCode");
            returnMessage = jsonObject.getString("returnMessage");
            // The message displayed and forwarded is the one returned by PatchUtils.changeMsg, not
            // the raw server text.
            returnMessage = PatchUtils.changeMsg(getApplicationContext(),returnMessage);
            svcStr = jsonObject.getString("secondVerifyCode");
        }catch (Exception e){
            LogUtil.e("wkException",e.toString());
        }

        // In company mode both "1001" and "0000" get the success look; every other code, including
        // "0111", is shown as a failure.
        if (type == 2) {
            if (!returnCode.equals("1001") && !returnCode.equals("0000")) {
                ivMsg.setImageResource(R.drawable.identity_fail);
                tvMsg.setText("认证失败");
                llFail.setVisibility(View.VISIBLE);
                tvFailMsg.setText(returnMessage);
                // With the living flag resource at "1", confirm just returns and a retry button
                // may show. Otherwise the label depends on the person flag and the attempt
                // counter: a first failure offers "重新认证" (re-authenticate), later ones "人工审核"
                // (manual review).
                if (isH5New()) {
                    btnConfirm.setText("返回");
                    if (isShowAgain()) {
                        btnAgain.setVisibility(View.VISIBLE);
                    } else {
                        btnAgain.setVisibility(View.GONE);
                    }
                } else {
                    if ("0".equals(getString(R.string.identity_is_show_person))) {//不允许开户,返回
                        btnConfirm.setText("返回");
                    } else {//允许开户,人工审核或者重新认证
                        if (PublicStaticData.identityTimes == 0) {
                            btnConfirm.setText("重新认证");
                        } else {
                            btnConfirm.setText("人工审核");
                        }
                    }
                }

            } else {
                //认证成功
                ivMsg.setImageResource(R.mipmap.img_success_green);
                // On success the title shows the server message itself rather than a fixed text.
                tvMsg.setText(returnMessage);
                llFail.setVisibility(View.GONE);
                tvFailMsg.setText(returnMessage);
                btnConfirm.setText("确认");
            }

        } else {
            // In person mode only "0000" counts as success.
            if (returnCode.equals("0000")) {
                ivMsg.setImageResource(R.mipmap.img_success_green);
                tvMsg.setText("认证成功");
                llFail.setVisibility(View.GONE);
                tvFailMsg.setText(returnMessage);
                btnConfirm.setText("确认");
            } else {
                ivMsg.setImageResource(R.drawable.identity_fail);
                tvMsg.setText("认证失败");
                llFail.setVisibility(View.VISIBLE);
                tvFailMsg.setText(returnMessage);
                // Either flag set makes confirm a plain return. Retry can still show under the
                // person flag but is always hidden while the yunchuangbanzhao flag is "1".
                if ("1".equals(getString(R.string.identity_yunchuangbanzhao)) || "0".equals(getString(R.string.identity_is_show_person))) {
                    btnConfirm.setText("返回");
                    if (isShowAgain() && !"1".equals(getString(R.string.identity_yunchuangbanzhao))) {
                        btnAgain.setVisibility(View.VISIBLE);
                    } else {
                        btnAgain.setVisibility(View.GONE);
                    }
                } else {
                    btnConfirm.setText("返回");
                    if (isShowAgain()) {
                        btnAgain.setVisibility(View.VISIBLE);
                    } else {
                        btnAgain.setVisibility(View.GONE);
                    }
                    // The label changes to manual review only when person identity is enabled and
                    // an attempt has already been counted. The click handler tests the same two
                    // conditions, so the label and the action agree.
                    if (isOpenPersonIdentity()) {
                        if (PublicStaticData.identityTimes != 0) {
                            btnConfirm.setText("人工审核");
                        }
                    }
                }

            }
        }

        // Branches on the same type and code as the display above, and re-reads the resource flags
        // and the counter at click time.
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 2) {
                    // "1001" continues the company flow: the person data from PublicStaticData and
                    // the parsed result go into corpInfoModel. CLEAR_TOP with SINGLE_TOP brings
                    // back an existing CompanyDataAuthActivity instead of stacking a new one.
                    if (returnCode.equals("1001")) {
                        Intent intent = new Intent(AuthMsgActivity.this, CompanyDataAuthActivity.class);
                        corpInfoModel.setFullName(PublicStaticData.idcardName);
                        corpInfoModel.setCardNumber(PublicStaticData.idcardNumber);
                        corpInfoModel.setIdPicHead(PublicStaticData.idcardFront);
                        corpInfoModel.setJbResult(jbResult);
                        corpInfoModel.setPersonReturnCode(returnCode);
                        corpInfoModel.setPersonReturnMessage(returnMessage);
                        corpInfoModel.setSecondVerifyCode(svcStr);
                        corpInfoModel.setPersonType("BAIDU");
                        if (getIntent().hasExtra("identity_company_config")) {
                            intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                        }
                        intent.putExtra("ITT_MODEL", corpInfoModel);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else if (returnCode.equals("0000")) {
                        // The end screen is reached through an action string from resources, so
                        // the app's manifest decides which activity receives the model.
                        Intent intent = new Intent(getString(R.string.sdk_end_corp));
                        corpInfoModel.setReturnCode(returnCode);
                        corpInfoModel.setReturnMessage(returnMessage);
                        corpInfoModel.setFullName(PublicStaticData.idcardName);
                        corpInfoModel.setCardNumber(PublicStaticData.idcardNumber);
                        intent.putExtra("ITT_MODEL", corpInfoModel);
                        startActivity(intent);
                    } else if (returnCode.equals("0111")) {
                        Intent intent = new Intent(getString(R.string.sdk_end_corp));
                        corpInfoModel.setPersonType(identityTypeChoose);
                        corpInfoModel.setReturnCode(returnCode);
                        corpInfoModel.setReturnMessage(returnMessage);
                        intent.putExtra("ITT_MODEL", corpInfoModel);
                        startActivity(intent);
                    } else if ("0".equals(getString(R.string.identity_is_show_person))) {
                        Intent intent = new Intent(getString(R.string.sdk_end_corp));
                        corpInfoModel.setPersonType(identityTypeChoose);
                        corpInfoModel.setReturnCode(returnCode);
                        corpInfoModel.setReturnMessage(returnMessage);
                        intent.putExtra("ITT_MODEL", corpInfoModel);
                        startActivity(intent);
                    } else {
                        // The first failed attempt increments the counter and restarts face
                        // capture. With the counter now 1, the next failure shows "人工审核" and takes
                        // the else branch.
                        if (PublicStaticData.identityTimes == 0) {//重新认证一次
                            PublicStaticData.identityTimes++;
                            Intent intent = new Intent(AuthMsgActivity.this, FaceLivenessExpActivity.class);
                            intent.putExtra("ITT_TYPE", type);
                            intent.putExtra("ITT_MODEL", corpInfoModel);
                            if (getIntent().hasExtra("identity_company_config")) {
                                intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                            }
                            startActivity(intent);
                        } else {//人工审核
                            // Returning here skips the clear below, so PublicStaticData still
                            // holds this attempt's data when CollectPhoneActivity starts.
                            Intent intent = new Intent(AuthMsgActivity.this, CollectPhoneActivity.class);
                            intent.putExtra("ITT_TYPE", type);
                            intent.putExtra("ITT_MODEL", corpInfoModel);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                } else {
                    if (returnCode.equals("0000")) {
                        // With the zzq flag at "1", the result goes as a map to the callback
                        // stored in Singleton instead of starting an activity. Both routes carry
                        // the same keys: the living photo only when isReturnPhoto allows it, and
                        // the phone only when non-empty.
                        String isZZQ = getResources().getString(R.string.identity_is_zzq_used);
                        if ("1".equals(isZZQ)) {
                            Map result = new HashMap<String, String>();
                            result.put("fullName", PublicStaticData.idcardName);
                            result.put("cardNumber", PublicStaticData.idcardNumber);
                            if (isReturnPhoto()) {
                                result.put("livingPhoto", PublicStaticData.livingPhoto);
                            }
                            if (!TextUtils.isEmpty(PublicStaticData.phone)) {
                                result.put("phone", PublicStaticData.phone);
                            }
                            result.put("jbResult", jbResult);
                            Singleton.getRestCallBack().OnListenerCall(result);
                        } else {
                            Intent intent = new Intent(getString(R.string.sdk_end));
                            intent.putExtra("fullName", PublicStaticData.idcardName);
                            intent.putExtra("cardNumber", PublicStaticData.idcardNumber);
                            if (isReturnPhoto()) {
                                intent.putExtra("livingPhoto", PublicStaticData.livingPhoto);
                            }
                            if (!TextUtils.isEmpty(PublicStaticData.phone)) {
                                intent.putExtra("phone", PublicStaticData.phone);
                            }
                            intent.putExtra("jbResult", jbResult);
                            startActivity(intent);
                        }

                    } else {
                        // On failure only jbResult is handed back, through the same choice between
                        // the callback and the action as on success.
                        if (("1".equals(getString(R.string.identity_yunchuangbanzhao)) || "0".equals(getString(R.string.identity_is_show_person)))) {
                            String isZZQ = getResources().getString(R.string.identity_is_zzq_used);
                            if ("1".equals(isZZQ)) {
                                Map result = new HashMap<String, String>();
                                result.put("jbResult", jbResult);
                                Singleton.getRestCallBack().OnListenerCall(result);
                            } else {
                                Intent intent = new Intent(getString(R.string.sdk_end));
                                intent.putExtra("jbResult", jbResult);
                                startActivity(intent);
                            }
                        } else {
                            // Manual review happens only when person identity is enabled and an
                            // attempt has been used. Every other failure ends the flow with
                            // jbResult.
                            if (isOpenPersonIdentity()) {
                                if (PublicStaticData.identityTimes != 0) {
                                    //人工审核
                                    Intent intent = new Intent(AuthMsgActivity.this, CollectPhoneActivity.class);
                                    intent.putExtra("ITT_TYPE", type);
                                    startActivity(intent);
                                    finish();
                                    return;
                                } else {
                                    Intent intent = new Intent(getString(R.string.sdk_end));
                                    intent.putExtra("jbResult", jbResult);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getString(R.string.sdk_end));
                                intent.putExtra("jbResult", jbResult);
                                startActivity(intent);
                            }
                        }
                    }


                }

                // Runs after every confirm route but manual review, which still needs this attempt's
                // data. The extras and model fields were already copied from PublicStaticData above,
                // so clearing it here does not empty what was sent.
                WKUtils.clearPublicStaticData();
                finish();
            }
        });

        btnAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler acts only when the living flag is "1". It increments the counter, so
                // isShowAgain returns false for the next result and only one retry is offered. It
                // also sends "option" = "again" to the restarted screen.
                if (isH5New()) {
                    if (type == 2) {
                        PublicStaticData.identityTimes++;
                        Intent intent = new Intent(AuthMsgActivity.this, CompanyDataAuthActivity.class);
                        // Forwards "identity_config" when present, which is a different key from
                        // the "identity_company_config" that the confirm routes pass on.
                        if (getIntent().hasExtra("identity_config")) {
                            intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("option", "again");
                        startActivity(intent);
                        finish();
                    } else {
                        PublicStaticData.identityTimes++;
                        Intent intent = new Intent(AuthMsgActivity.this, TakeIDCardPhotoActivity.class);
                        if (getIntent().hasExtra("identity_config")) {
                            intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("option", "again");
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * True only when the living flag resource is exactly "1".
     */
    private boolean isH5New() {
        if ((getResources().getString(R.string.baidu_living_is_used_new).equals("1"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the same identity_is_show_person resource that other checks compare with "0"; any
     * value other than "0" or "1" makes both tests false.
     */
    private boolean isOpenPersonIdentity() {
        if (getResources().getString(R.string.identity_is_show_person).equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A non-empty "isShowAgain" in PublicStaticData.configData overrides the resource default.
     * Retry is offered only for "1", before any attempt is counted, and while is_only_verify is
     * not "1". Example: a config value of "1", a counter of 0 and verify-only "0" give true; after
     * one retry the counter is 1 and the result is false.
     */
    private boolean isShowAgain() {
        String isShowAgain = getResources().getString(R.string.is_show_again);
        try {
            if (null != PublicStaticData.configData) {
                String optionIsShowAgain = PublicStaticData.configData.optString("isShowAgain", "");
                if (!TextUtils.isEmpty(optionIsShowAgain)) {
                    isShowAgain = optionIsShowAgain;
                }
            }
        } catch (Exception e) {
        }
        String isVerifyOnly = getResources().getString(R.string.is_only_verify);
        return isShowAgain.equals("1") && PublicStaticData.identityTimes == 0 && !isVerifyOnly.equals("1");
    }

    /**
     * Uses the same override as isShowAgain: a non-empty "isReturnPhoto" in configData replaces
     * the resource value. Only "1" returns true; any other value leaves the living photo out of
     * the result.
     */
    private boolean isReturnPhoto() {
        String isReturnPhoto = getResources().getString(R.string.is_return_photo);
        try {
            if (null != PublicStaticData.configData) {
                String optionIsReturnPhoto = PublicStaticData.configData.optString("isReturnPhoto", "");
                if (!TextUtils.isEmpty(optionIsReturnPhoto)) {
                    isReturnPhoto = optionIsReturnPhoto;
                }
            }
        } catch (Exception e) {
        }
        if (isReturnPhoto.equals("1")) {
            return true;
        } else {
            return false;
        }
    }
}
