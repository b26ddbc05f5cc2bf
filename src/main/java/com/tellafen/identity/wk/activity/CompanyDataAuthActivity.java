/*
 * Collects a company's identity details: its name, its unified social credit code and, when the
 * incoming "identity_company_config" extra is "MONEY", its bank account, account name, bank,
 * opening province and city, and legal representative name. A business-license photo, taken with
 * the camera or picked from the gallery, is compressed and sent to the OCR SDK, and the recognized
 * fields fill the form once the user confirms them. Bank lists and area trees are fetched on
 * worker threads, either through the unified API or through a signed, encrypted endpoint. Their
 * results come back to the main thread through a Handler that fills the spinners or shows toasts.
 * On submit, auth() validates the form, fills a CorpInfoModel and opens TakeIDCardPhotoActivity; a
 * later intent carrying return code 1001 or 1002 moves on to MoneyAuthActivity.
 */
package com.tellafen.identity.wk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.tellafen.identity.R;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.corp.context.MoneyAuthActivity;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.permission.EasyPermissions;
import com.tellafen.identity.permission.PermissionRequest;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.JsonUtil;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.v1.context.IdentityActiWeb;
import com.tellafen.identity.v1.model.Code;
import com.tellafen.identity.wk.utils.WKUtils;
import com.tellafen.identity.wk.utils.view.CustomDialog;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own permission callback, as the dismiss listener of the license-source popup and as
 * the click listener of the license image, the bank label and the submit button.
 */
public class CompanyDataAuthActivity extends WKBaseActivity implements EasyPermissions.PermissionCallbacks, PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * Bottom popup that offers camera or gallery as the source of the license image; pop_corp_ll
     * is its inner panel, which gets the slide-in animation in showPop.
     */
    private PopupWindow pop;
    private LinearLayout pop_corp_ll;


    /**
     * corp_license_im shows the license bitmap only after the OCR result is confirmed, and
     * ivCaiJiYingYe is the capture hint that is hidden at that moment.
     */
    private ImageView corp_license_im, ivCaiJiYingYe;
    /**
     * corp_banktype_et stores the selected bank's code, while corp_banktype_tv below shows the
     * bank's name; auth() reads the code from the edit text.
     */
    private EditText corp_corpname_et,
            corp_uscc_et,
            corp_bankaccount_et,
            corp_accountname_et,
            corp_banktype_et, etComFaRenName;
    /**
     * Clicking this label opens the bank picker through selectBank(true, true).
     */
    private TextView corp_banktype_tv;

    /**
     * Request codes for the camera capture and the gallery pick; onActivityResult tells the two
     * results apart with them.
     */
    private static final int CAM_ITT = 0;
    private static final int PIC_ITT = 1;
    /**
     * Cache directory for captured images, set at the end of onCreate; cam() creates it on demand.
     */
    private String mRootPath;
    /**
     * Path of the current license image. cam() sets it before capture, and a gallery result
     * replaces it with the picked file's path; in both cases the compressed bytes are written back
     * to this path.
     */
    private String mLicensePath;
    /**
     * Decoded license image, assigned in onActivityResult before the OCR dialog is shown. auth()
     * treats a null value as "no license taken" and encodes it again for the upload.
     */
    private Bitmap mLicenseBitmap;
    /**
     * Suffix for captured files, so that a capture is stored as "<millis>license.jpg" under
     * mRootPath.
     */
    private String mCamImgName = "license.jpg";

    /**
     * Non-cancelable dialog shared by OCR recognition and the bank and area requests; each path
     * cancels it when it finishes.
     */
    private ProgressDialog progressDialog;


    /**
     * Single model reused across submits. Province, city and legal-person name are set only when
     * non-empty, so a value from an earlier submit stays in place if the field is later empty.
     */
    private CorpInfoModel corpInfoModel = new CorpInfoModel();

    /**
     * These fields are assigned from the form at the start of auth(); judgeValue() reads
     * bankaccount and accountname, so it must run after that assignment.
     */
    private String corpname;
    private String uscc;
    private String bankaccount = "";
    private String accountname = "";
    private String banktype = "";
    /**
     * Cache of banks returned by the server. selectBank fetches only while it is empty, and each
     * successful parse clears it and refills it.
     */
    private ArrayList<Code> bankList = new ArrayList<Code>();

    /**
     * GO_TO_BANK is the request code for BankListActivity, whose result carries "code" and "name";
     * REQUEST_CODE_CAMERA is the code GoToBaiDu uses to start the OCR camera screen.
     */
    private static final int GO_TO_BANK = 1001;
    private static final int REQUEST_CODE_CAMERA = 1999;

    private TextView tvComIdentityNext;
    private LinearLayout llComIdentityOther;

    /**
     * Taken from the incoming intent when present and forwarded unchanged to
     * TakeIDCardPhotoActivity in auth().
     */
    private String idcardPic = "";
    private String realName = "";
    private String realIdcard = "";
    //企业认证方式
    private String identityCompanyChoosed = "";
    //营业执照区域、开户省市下拉框
    private LinearLayout llLicense;
    /**
     * Province and city spinners, filled by HandleSpinnerProvince and HandleSpinnerCity once area
     * JSON is available.
     */
    private Spinner spinnerSheng;
    private Spinner spinnerCity;
    /**
     * payType from the bank-list response; the value "2" makes isNeedArea() true, which turns on
     * the province and city selection.
     */
    private String payTypeBankList = "";
    /**
     * Handler message codes. TOAST_STEP shows msg.obj as a toast, HANDLE_AREA_STEP runs
     * HandleArea(), and LOCAL_HANDLE_AREA_STEP builds the province spinner from msg.obj, or from
     * JsonUtil.readAssetsJson when msg.obj is empty.
     */
    private static final int TOAST_STEP = 11002;
    private static final int HANDLE_AREA_STEP = 11003;
    private static final int LOCAL_HANDLE_AREA_STEP = 11004;
    /**
     * Province/city JSON currently in use. HandleArea fetches it while it is empty and reuses it
     * afterwards, and the province listener looks up cities in it.
     */
    private String localBankJson = "";

    /**
     * Updated by the spinner listeners; auth() requires both to be non-empty when the mode is
     * MONEY and an area is needed.
     */
    private String selectProvince = "";
    private String selectedCity = "";
    /**
     * Storage read/write and camera permissions, requested together in getPermissions(); the
     * callbacks compare against this array's length of 3.
     */
    private static final String[] PERMISSION_ARRAY = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static final int PERMISSION_CODE = 101;
    /**
     * Legal representative name read in auth(); it is required only in MONEY mode.
     */
    private String strComFaRenName = "";
    /**
     * Agreement views, looked up only inside initAgreement, which onCreate calls when the
     * "agreementUrl" extra is present.
     */
    private LinearLayout agreement_ll;
    private CheckBox agreement_cb;
    private TextView agreement_tv;
    private TextView agreement_tv0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_data_auth);


        HandleTextShow();

        // When the check_is_ztb resource is not "0", submit first broadcasts
        // "com.identity.checkIsZTB.1" and waits for "com.identity.checkIsZTB.2", which this
        // receiver handles by calling auth(); onDestroy unregisters it under the same condition.
        if (!getString(R.string.check_is_ztb).equals("0")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.identity.checkIsZTB.2");
            SyncUtils.registerOwnReceiver(this, broadcastReceiver, intentFilter);
        }

        ivCaiJiYingYe = findViewById(R.id.corp_license_im_caiji);
        spinnerSheng = findViewById(R.id.spinner_sheng);
        spinnerCity = findViewById(R.id.spinner_city);

        llComIdentityOther = findViewById(R.id.ll_com_other_identity);
        tvComIdentityNext = findViewById(R.id.tv_com_identity_next);
        etComFaRenName = findViewById(R.id.corp_faren_name_et);


        //添加营业执照
        llLicense = findViewById(R.id.ll_license);
        corp_corpname_et = findViewById(R.id.corp_corpname_et);
        corp_uscc_et = findViewById(R.id.corp_uscc_et);
        corp_bankaccount_et = findViewById(R.id.corp_bankaccount_et);
        corp_accountname_et = findViewById(R.id.corp_accountname_et);
        corp_banktype_et = findViewById(R.id.corp_banktype_et);

        corp_banktype_tv = findViewById(R.id.corp_banktype_tv);

        corp_license_im = findViewById(R.id.corp_license_im);
        corp_license_im.setOnClickListener(this);
        findViewById(R.id.corp_banktype_tv).setOnClickListener(this);
        // corp_auth_tv is the submit button; the legal-auth button is hidden below, so this is the
        // only submit path.
        findViewById(R.id.corp_auth_tv).setOnClickListener(this);

        //按钮的样式
        findViewById(R.id.corp_auth_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.corp_legalauth_tv).setVisibility(View.GONE);

        // The popup and the progress dialog must exist before showPop, onActivityResult or the
        // bank fetch use them.
        initPop();
        initProgressDialog();
        //协议
        if (getIntent().hasExtra("agreementUrl")) {
            initAgreement(getIntent().getStringExtra("agreementUrl"));
        }

        if (getIntent().hasExtra("idcardPic")) {
            idcardPic = getIntent().getStringExtra("idcardPic");
        }
        if (getIntent().hasExtra("realName")) {
            realName = getIntent().getStringExtra("realName");
        }
        if (getIntent().hasExtra("realIdcard")) {
            realIdcard = getIntent().getStringExtra("realIdcard");
        }

        // The intent extra overrides the resource default, and only "1" shows the license section;
        // auth() repeats the same lookup, so the visible section and the validation agree.
        String is_need_license = "";
        //企业账户是否需要上传营业执照照片
        if (getIntent().hasExtra("isNeedLicensePhoto")) {
            is_need_license = getIntent().getStringExtra("isNeedLicensePhoto");
        } else {
            is_need_license = getResources().getString(R.string.identity_is_need_license);
        }

        if (is_need_license.equals("1")) {
            llLicense.setVisibility(View.VISIBLE);
        } else {
            llLicense.setVisibility(View.GONE);
        }

        //企业账户是否需要自动填充
        if (getIntent().hasExtra("isAutoBankNum")) {
            getIntent().getBooleanExtra("isAutoBankNum", false);
        }

        //即时付支付判断
        if (getIntent().hasExtra("identity_company_config")) {
            identityCompanyChoosed = getIntent().getStringExtra("identity_company_config");//MONEY
            // MONEY mode shows the bank-account section and the legal-name row and labels the next
            // step as step two; any other value hides both and sets the next-step text to
            // legal-person authentication.
            if (isPublicPayMoney()) {
                tvComIdentityNext.setText(getResources().getString(R.string.identity_corp_title_step_two));
                llComIdentityOther.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_com_faren).setVisibility(View.VISIBLE);
            } else {
                tvComIdentityNext.setText("法人认证");
                llComIdentityOther.setVisibility(View.GONE);
                findViewById(R.id.ll_com_faren).setVisibility(View.GONE);
            }
        }
        getPermissions();
        // The cache path is set here, after permissions are requested; cam() depends on it, and it
        // only runs after this point because it is triggered by the popup.
        mRootPath = PalUtils.getCachePath(getApplicationContext()) + File.separator + "license";

    }

    /**
     * Requests the permissions only while at least one of them is missing; the rationale dialog
     * has an empty negative-button label.
     */
    private void getPermissions() {
        if (!EasyPermissions.hasPermissions(this, PERMISSION_ARRAY)) {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION_CODE, PERMISSION_ARRAY)
                    .setRationale("为了确保正常使用，请您同意以下权限")
                    .setPositiveButtonText("我知道了")
                    .setNegativeButtonText("")
                    .build());
        }
    }

    @Override
    protected void onResume() {
        // In MONEY mode each resume fetches the bank list if the cache is empty, with the dialog
        // shown but without opening the picker. The parse also posts HANDLE_AREA_STEP when the
        // payType is "2", so the area section appears without a tap.
        super.onResume();

        if (isPublicPayMoney()) {
            selectBank(true, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted and
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Limits re-requests after partial grants to two rounds.
     */
    int onPermissionsGrantedNumber = 0;

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A partial grant asks again. For example, with 3 requested and 2 granted, perms.size() is
        // 2, which is not 3, so the counter goes from 0 to 1 and getPermissions() runs; a second
        // partial grant takes it to 2, and then it stops.
        if (perms.size() != PERMISSION_ARRAY.length && onPermissionsGrantedNumber < 2) {
            onPermissionsGrantedNumber++;
            getPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Counts only callbacks where all 3 permissions were denied at once. The first two such
        // denials ask again; the third (counter reaching 3) shows a long toast and finishes the
        // screen.
        if (perms.size() == PERMISSION_ARRAY.length) {
            onPermissionsDeniedNumber++;
            if (onPermissionsDeniedNumber >= 3) {
                Toast.makeText(this, "为了确保正常使用，请前往设置开启相关权限", Toast.LENGTH_LONG).show();//长时间显示Toast
                finish();
            } else {
                getPermissions();
            }
        }
    }

    /**
     * Shows the agreement row only for a non-empty URL; the link opens the URL in IdentityActiWeb,
     * and tapping the label text toggles the checkbox.
     */
    private void initAgreement(String agreementUrl) {
        agreement_ll = findViewById(R.id.identity_agreement_ll);
        agreement_cb = findViewById(R.id.identity_agreement_cb);
        agreement_tv = findViewById(R.id.identity_agreement_tv);
        agreement_tv0 = findViewById(R.id.identity_agreement_tv0);

        if (!TextUtils.isEmpty(agreementUrl)) {
            agreement_ll.setVisibility(View.VISIBLE);
            agreement_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PalUtils.isDClick() filters repeated taps so that only one web page is
                    // opened per quick double tap.
                    if (PalUtils.isDClick()) return;
                    startActivity(new Intent(CompanyDataAuthActivity.this, IdentityActiWeb.class)
                            .putExtra("title", "协议确认")
                            .putExtra("url", agreementUrl)
                    );
                }
            });
            agreement_tv0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreement_cb.setChecked(!agreement_cb.isChecked());
                }
            });
        } else {
            agreement_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the agreement row is not visible, so submit is blocked only when the row
     * is shown and left unchecked.
     */
    private boolean judgeAgreement() {
        if (agreement_ll.getVisibility() == View.VISIBLE) {
            return agreement_cb.isChecked();
        } else {
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("option")) {
            String option = intent.getStringExtra("option");
            if ("again".equals(option)) {
                LogUtil.e("com-again", "重新认证");

            }
        } else {
            CorpInfoModel info = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
            if (!TextUtils.isEmpty(info.getPersonReturnCode())) {
                if ("1001".equals(info.getPersonReturnCode())
                        || "1002".equals(info.getPersonReturnCode())) {
                    next(info);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.corp_license_im) {
            showPop();
        } else if (id == R.id.corp_banktype_tv) {
            selectBank(true, true);
        } else if (id == R.id.corp_auth_tv) {
            // With check_is_ztb equal to "0", submit validates at once; otherwise the company name
            // is broadcast and auth() runs only when the receiver gets a positive reply.
            if (getString(R.string.check_is_ztb).equals("0")) {
                auth();
            } else {
                // The company name is required even before the broadcast, so an empty name never
                // starts the external check.
                corpname = corp_corpname_et.getText().toString().trim();
                if (PalUtils.isEmpty(corpname)) {
                    PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_corpname_hint));
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.identity.checkIsZTB.1");
                    intent.putExtra("companyName", corpname);
                    sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // mLicensePath was set by cam() before the capture; if the camera app wrote nothing
            // there, a toast is shown and no OCR runs.
            if (requestCode == CAM_ITT) {
                if (!new File(mLicensePath).exists()) {
                    PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_no_pic));
                } else {
                    // The dialog stays up until an OCR callback cancels it. The bitmap is
                    // compressed to at most 4 * 1024 * 1024 = 4194304 bytes and written over the
                    // file, so OCR receives the reduced image.
                    progressDialog.show();
                    mLicenseBitmap = PalUtils.decodeBitmap(mLicensePath, getApplicationContext());
                    byte[] datas = PalUtils.compressBitmapToBytesBySize(mLicenseBitmap, 4 * 1024 * 1024);
                    WKUtils.byte2File(datas, mLicensePath);
                    //识别
                    recognizeBusinessLicense(new File(mLicensePath));
                }
            } else if (requestCode == PIC_ITT) {
                // The picked content is resolved to a file path by PalUtils.getPicPath, and that
                // path becomes mLicensePath for the later thumbnail in auth().
                String imgPath = PalUtils.getPicPath(getApplicationContext(), data);
                mLicensePath = imgPath;
                if (!new File(mLicensePath).exists()) {
                    PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_no_pic));
                } else {
                    progressDialog.show();
                    mLicenseBitmap = PalUtils.decodeBitmap(mLicensePath, getApplicationContext());
                    byte[] datas = PalUtils.compressBitmapToBytesBySize(mLicenseBitmap, 4 * 1024 * 1024);
                    WKUtils.byte2File(datas, mLicensePath);
                    //识别
                    recognizeBusinessLicense(new File(mLicensePath));
                }
            } else if (requestCode == GO_TO_BANK) {
                // The bank picker returns the code into the edit text that auth() reads and the
                // name into the visible label.
                corp_banktype_et.setText(data.getStringExtra("code"));
                corp_banktype_tv.setText(data.getStringExtra("name"));
            }
        }
    }

    /**
     * Non-cancelable, so a tap outside cannot hide it while OCR or a request is running.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
    }

    /**
     * Sends the image file to the OCR SDK's business-license recognizer; the callbacks arrive
     * later and cancel the dialog shown by onActivityResult.
     */
    private void recognizeBusinessLicense(File file) {
        final OcrRequestParams param = new OcrRequestParams();

        param.setImageFile(file);
        OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {

            @Override
            public void onResult(OcrResponseResult result) {
                // The dialog is closed before parsing, so it is gone whether the JSON parses or
                // not.
                progressDialog.cancel();
                try {
                    LogUtil.e("com-yingye-", result.getJsonRes() + "");
                    JSONObject jsonObject = new JSONObject(result.getJsonRes());
                    // words_result holds one object per license field, keyed by its Chinese label,
                    // each with the recognized text under "words"; a missing name or credit-code
                    // key throws and ends up in the catch.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("words_result");
                    String companyName = jsonObject1.getJSONObject("单位名称").getString("words");
                    String companyCode = jsonObject1.getJSONObject("社会信用代码").getString("words");
                    // When the credit-code field reads "无" (none), the certificate-number field is
                    // used instead, and a missing certificate field also lands in the catch.
                    if (companyCode.equals("无")) {
                        companyCode = jsonObject1.getJSONObject("证件编号").getString("words");
                    }
                    final String finalUscc = companyCode;
                    // The legal representative field is optional: optJSONObject gives null when it
                    // is absent, and the name becomes "".
                    String faRenName = jsonObject1.optJSONObject("法人") != null ? jsonObject1.optJSONObject("法人").optString("words") : "";
                    final CustomDialog customDialogs = new CustomDialog(CompanyDataAuthActivity.this);
                    customDialogs.setCancelable(false);
                    customDialogs.setTitle("请确认以下识别信息是否正确");
                    // The user confirms before anything is written; the empty cancel handler
                    // leaves the form and the image view untouched.
                    customDialogs.setMessage("企业名称:" + "\n" + companyName + "\n\n" + "统一社会信用代码:" + "\n" + companyCode);
                    customDialogs.setCancel("取消", new CustomDialog.IOnCancelListener() {
                        @Override
                        public void onCancel(CustomDialog dialog) {

                        }
                    });
                    customDialogs.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                        @Override
                        public void onConfirm(CustomDialog dialog) {
                            // Padding is cleared so the bitmap fills the view. The account name is
                            // prefilled with the company name, and the legal name is overwritten
                            // only when OCR found one.
                            corp_license_im.setPadding(0, 0, 0, 0);
                            corp_license_im.setImageBitmap(mLicenseBitmap);
                            ivCaiJiYingYe.setVisibility(View.GONE);
                            corp_corpname_et.setText(companyName);
                            corp_uscc_et.setText(finalUscc);
                            corp_accountname_et.setText(companyName);
                            if (!TextUtils.isEmpty(faRenName)) {
                                etComFaRenName.setText(faRenName);
                            }
                        }
                    });

                    customDialogs.show();

                } catch (JSONException e) {
                    // Reached when a required key is missing or the response is not JSON; the form
                    // is left as it was.
                    Toast.makeText(CompanyDataAuthActivity.this, "未识别到内容或识别异常", Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onError(OCRError error) {
                // SDK failures close the dialog and show the same message as a parse failure.
                progressDialog.cancel();
                Toast.makeText(CompanyDataAuthActivity.this, "未识别到内容或识别异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dims the window to alpha 0.5 while the popup is open; onDismiss puts it back to 1.0 however
     * the popup is closed.
     */
    private void showPop() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 0.5f;
        this.getWindow().setAttributes(params);
        pop_corp_ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.identity_pop_bottom_on));
        View ll = getLayoutInflater().inflate(R.layout.identity_activity_corp, null);
        pop.showAtLocation(ll, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. The background drawable, together
     * with focusable and outside-touchable, lets a tap outside dismiss the popup, and each
     * dismissal calls onDismiss.
     */
    private void initPop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.identity_pop_corp, null);
        pop_corp_ll = view.findViewById(R.id.pop_corp_ll);
        pop.setWidth(-1);
        pop.setHeight(-2);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        pop.setAnimationStyle(R.style.identity_anim_pop_bottom);
        pop.setOnDismissListener(this);

        // Tapping the dimmed root area closes the popup; clearAnimation resets the panel so the
        // next showPop can animate it again.
        view.findViewById(R.id.pop_corp_root_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });

        // The camera and gallery rows start their intent first and then dismiss the popup.
        view.findViewById(R.id.pop_corp_cam_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cam();
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });

        view.findViewById(R.id.pop_corp_pic_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pic();
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });
    }

    /**
     * Creates the cache directory if needed and gives each capture a unique file, which the camera
     * app writes through EXTRA_OUTPUT.
     */
    private void cam() {
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File root = new File(mRootPath);
        if (!root.exists()) {
            root.mkdirs();
        }

        // For example, mRootPath + "/" + "<millis>" + "license.jpg" becomes
        // ".../license/<millis>license.jpg".
        mLicensePath = mRootPath + File.separator + System.currentTimeMillis() + mCamImgName;
        File imgFile = new File(mLicensePath);
        Uri imgUri = Uri.fromFile(imgFile);
        //适配安卓7.0 7.0使用file://  访问资源会报错
        if (Build.VERSION.SDK_INT >= 24) {
            imgUri = PalUtils.getContentUriFromUri(getApplicationContext(), imgUri);
            camIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            camIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 赋予写入权限;
        } else {
            camIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        }
        startActivityForResult(camIntent, CAM_ITT);
    }

    /**
     * Any image source that answers ACTION_GET_CONTENT can be used; the result is handled under
     * PIC_ITT.
     */
    private void pic() {
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.setType("image/*");
        startActivityForResult(photoIntent, PIC_ITT);
    }

    /**
     * Applies only in MONEY mode. The account must be 9–24 digits, and the account name 5–50
     * characters long and made of the characters isName allows. For example, "12345678" (8 digits)
     * fails, and "123456789" passes; the thrown message becomes auth()'s toast.
     */
    private void judgeValue() throws Exception {
        if (isPublicPayMoney() && (TextUtils.isEmpty(bankaccount) || bankaccount.length() > 24 || !isBankCard(bankaccount))) {
            throw new Exception("银行卡号校验错误");
        }
        if (isPublicPayMoney() && (TextUtils.isEmpty(accountname) || accountname.length() < 5 || accountname.length() > 50 || !isName(accountname))) {
            throw new Exception("账户名称校验错误");
        }
    }

    /**
     * @param regex      The regular expression.
     * @param inputValue The value to validate.
     * @return true if {@code inputValue} is matched entirely by {@code regex}.
     */
    public static boolean matchesRegex(String regex, String inputValue) {
        // Compiles the pattern on each call, and matches() requires the whole input to match, not
        // just a part of it.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inputValue);
        return matcher.matches();
    }

    /**
     * Checks if the value is a bank card number of 9 to 24 digits.
     *
     * @param bankCard The field to validate.
     * @return true if the field is a valid bank card number.
     */
    public static boolean isBankCard(String bankCard) {
        // Digits only, 9 to 24 of them; a card number with spaces or dashes fails.
        final String regex = "^\\d{9,24}$";
        return matchesRegex(regex, bankCard);
    }

    /**
     * Checks if the value is a valid account name of 5 to 64 allowed characters.
     *
     * @param value The field to validate.
     * @return true if the field is a valid account name.
     */
    public static boolean isName(String value) {
        final String regex = "^[A-Za-z0-9_()（）\\-\\u4e00-\\u9fa5]{5,64}$";
        return matchesRegex(regex, value);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns: name, credit
     * code, license photo, the MONEY bank fields, area, legal name, agreement, then the format
     * checks. Only after all pass is the model filled and TakeIDCardPhotoActivity started.
     */
    private void auth() {
        //1、数据校验
        corpname = corp_corpname_et.getText().toString().trim();
        uscc = corp_uscc_et.getText().toString().trim();
        bankaccount = corp_bankaccount_et.getText().toString().trim();
        accountname = corp_accountname_et.getText().toString().trim();
        banktype = corp_banktype_et.getText().toString().trim();
        strComFaRenName = etComFaRenName.getText().toString().trim();
        String is_need_license = "";
        //2、判断是否存在【前页面标记影响界面显示，低耦合修改】
        if (PalUtils.isEmpty(corpname)) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_corpname_hint));
            return;
        }
        if (PalUtils.isEmpty(uscc)) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_uscc_hint));
            return;
        }

        //营业执照，当界面影藏处于空缺时，则需要不进行非空验证
        if (getIntent().hasExtra("isNeedLicensePhoto")) {
            is_need_license = getIntent().getStringExtra("isNeedLicensePhoto");
        } else {
            is_need_license = getResources().getString(R.string.identity_is_need_license);
        }

        // When the license is required, it counts as present as soon as a bitmap was decoded in
        // onActivityResult.
        if (is_need_license.equals("1") && mLicenseBitmap == null) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_license_hint));
            return;
        }

        if (isPublicPayMoney() && PalUtils.isEmpty(bankaccount)) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_bankaccount_hint));
            return;
        }

        if (isPublicPayMoney() && PalUtils.isEmpty(accountname)) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_accountname_hint));
            return;
        }
        if (isPublicPayMoney() && PalUtils.isEmpty(banktype)) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_banktype_hint));
            return;
        }

        //选择了-省市
        if (isPublicPayMoney() && isNeedArea()) {
            if (PalUtils.isEmpty(selectProvince) || PalUtils.isEmpty(selectedCity)) {
                PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_banktype_area));
                return;
            }
        }

        if (isPublicPayMoney() && PalUtils.isEmpty(strComFaRenName)) {
            PalUtils.showShortToast(getApplicationContext(), "请填写法人姓名");
            return;
        }
        if (!judgeAgreement()) {
            PalUtils.showShortToast(getApplicationContext(), "请先阅读并同意协议");
            return;
        }
        try {
            judgeValue();
        } catch (Exception e) {
            PalUtils.showShortToast(getApplicationContext(), e.getMessage());
            return;
        }

        //3、公共数据准备
        WKUtils.clearPublicStaticData();
        String license = "";
        //获取压缩之后的文件
        if (is_need_license.equals("1") && mLicenseBitmap != null) {
            // The bitmap is compressed toward 10 * 8192 = 81920 bytes before Base64 encoding,
            // which is much smaller than the 4 MiB file written for OCR.
            license = Base64.encodeToString(PalUtils.compressBitmapToBytesBySize(mLicenseBitmap, 10 * 8192), Base64.DEFAULT);
        }

        // A thumbnail is made from the file on disk, not from the bitmap, so it needs mLicensePath
        // to still exist.
        if (is_need_license.equals("1") && !TextUtils.isEmpty(mLicensePath)) {
            File file = new File(mLicensePath);
            if (file.exists()) {
                Bitmap id_photo_small_bitmap = BitmapManager.createImageThumbnail(mLicensePath);
                String id_photo_small_str = BitmapManager.bitmapToBase64(id_photo_small_bitmap);
                corpInfoModel.setLicenseSmall(id_photo_small_str);
            }
        }


        //4、数据传递
        corpInfoModel.setCorpname(corpname);
        corpInfoModel.setUscc(uscc);
        // The occ field receives the same value as uscc.
        corpInfoModel.setOcc(uscc);
        corpInfoModel.setBankaccount(bankaccount);
        corpInfoModel.setAccountname(accountname);
        corpInfoModel.setBanktype(banktype);
        if (is_need_license.equals("1")) {
            corpInfoModel.setLicense(license);
        }

        //设置打款的接口 类型 2 需要调用省市 接口
        if (isNeedArea()) {
            corpInfoModel.setBankListType("2");
        }

        if (!TextUtils.isEmpty(selectProvince)) {
            corpInfoModel.setBankProvince(selectProvince);
        }
        if (!TextUtils.isEmpty(selectedCity)) {
            corpInfoModel.setBankCity(selectedCity);
        }
        if (!TextUtils.isEmpty(strComFaRenName)) {
            corpInfoModel.setFaRenName(strComFaRenName);
        }

        Intent intent = new Intent(CompanyDataAuthActivity.this, TakeIDCardPhotoActivity.class);
        intent.putExtra("idcardPic", idcardPic);
        intent.putExtra("realName", realName);
        intent.putExtra("realIdcard", realIdcard);
        // The screen always sends ITT_TYPE 2 together with the model and the pass-through identity
        // values.
        intent.putExtra("ITT_TYPE", 2);
        intent.putExtra("ITT_MODEL", corpInfoModel);
        //对公 模块
        String identity_config = getIntent().getStringExtra("identity_config");
        if (identity_config == null || TextUtils.isEmpty(identity_config)) {
            //从本地读取
            identity_config = getResources().getString(R.string.identity_type).toUpperCase();
            if (TextUtils.isEmpty(identity_config)) {
                identity_config = "BAIDU";
            }
        }
        String is_show_card_photo;
        // The extra overrides the resource, and the value is forwarded only when non-empty, so the
        // next screen can apply its own default.
        if (getIntent().hasExtra("isNeedIdCardPhoto")) {
            is_show_card_photo = getIntent().getStringExtra("isNeedIdCardPhoto");
        } else {
            //没有值的时候取本地值  identity_is_show_card_photo
            is_show_card_photo = getResources().getString(R.string.identity_is_show_card_photo);
        }

        if (!TextUtils.isEmpty(is_show_card_photo)) {
            intent.putExtra("isNeedIdCardPhoto", is_show_card_photo);
        }
        intent.putExtra("identity_config", identity_config);
        // Forwarding the company config lets the next screen see the same MONEY mode.
        if (getIntent().hasExtra("identity_company_config")) {
            intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
        }
        startActivity(intent);
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 1.0f;
        this.getWindow().setAttributes(params);
    }


    /**
     * Hands the returned model to MoneyAuthActivity with the app id and key from the base class,
     * then finishes this screen so back does not return to the form.
     */
    private void next(CorpInfoModel info) {
        Intent intent = new Intent(CompanyDataAuthActivity.this, MoneyAuthActivity.class);
        intent.putExtra("ITT_MODEL", info);
        String interface_appID = getAppId();
        String interface_appMacKey = getAppKey();
        intent.putExtra("interface_appMacKey", interface_appMacKey);
        intent.putExtra("interface_appID", interface_appID);
        startActivity(intent);
        finish();
    }

    /**
     * An empty cache starts a worker thread that uses the unified API when isUseOneApi() is true
     * and the signed endpoint otherwise. With a cached list, only isJump matters: true opens the
     * picker, false does nothing.
     */
    private void selectBank(final boolean isShowDialog, final boolean isJump) {
        if (bankList.size() == 0) {
            if (isShowDialog) {
                progressDialog.show();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isUseOneApi()) {
                        GetBankListNew(isShowDialog, isJump);
                    } else {
                        GetBankListNewLocal(isShowDialog, isJump);
                    }
                }
            }).start();
        } else {
            if (isJump) {
                GoToActivity(bankList);
            }
        }
    }

    /**
     * Lists bank names in an AlertDialog; the tapped index picks both the name and the code from
     * the same entry.
     */
    private void showDialog(final ArrayList<Code> bankList) {
        String[] arr = new String[bankList.size()];
        for (int i = 0; i < bankList.size(); i++) {
            arr[i] = bankList.get(i).getName();
        }
        Dialog dialog = new AlertDialog.Builder(CompanyDataAuthActivity.this)
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = bankList.get(which).getName();
                        String code = bankList.get(which).getCode();
                        corp_banktype_tv.setText(name);
                        corp_banktype_et.setText(code);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Calls auth() only for action "com.identity.checkIsZTB.2" with ifZtbKey true; a false or
     * missing flag leaves the form waiting.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.identity.checkIsZTB.2":
                    boolean ifZtbKey = intent.getBooleanExtra("ifZtbKey", false);
                    if (ifZtbKey) {
                        auth();
                    }
            }
        }
    };

    /**
     * Counts callbacks in which all permissions were denied; the third one closes the screen.
     */
    int onPermissionsDeniedNumber = 0;

    @Override
    protected void onDestroy() {
        // Unregisters under the same check_is_ztb condition under which onCreate registered.
        super.onDestroy();

        if (!getString(R.string.check_is_ztb).equals("0")) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Starts the OCR SDK's camera screen, writing to mLicensePath with content type "general";
     * manual native mode is on only when identity_ocr_auto is "1".
     */
    private void GoToBaiDu() {
        Intent intent = new Intent(CompanyDataAuthActivity.this, CameraActivity.class);
        intent.putExtra("nativeEnable", true);
        boolean nativeManual = false;
        String ocrAuto = getString(R.string.identity_ocr_auto);
        if ("1".equals(ocrAuto)) {
            nativeManual = true;
        }
        intent.putExtra("nativeEnableManual", nativeManual);
        intent.putExtra("outputFilePath", mLicensePath);
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }


    /**
     * Prefixes each required-field label with a bold red "* " through Html.fromHtml, keeping the
     * label text from resources.
     */
    private void HandleTextShow() {
        String xing = "* ";
        //企业名称
        TextView tvComName = findViewById(R.id.com_name);
        Spanned strComName = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_corpname));
        tvComName.setText(strComName);
        //统一社会信用代码
        TextView tvCode = findViewById(R.id.com_code);
        Spanned strCode = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_uscc));
        tvCode.setText(strCode);
        //银行账户
        TextView tvBankAccount = findViewById(R.id.com_bank_account);
        Spanned strBankAccount = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_bankaccount));
        tvBankAccount.setText(strBankAccount);
        //开户名
        TextView tvOpenName = findViewById(R.id.com_open_name);
        Spanned strOpenName = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_accountname));
        tvOpenName.setText(strOpenName);
        //开户银行
        TextView tvBank = findViewById(R.id.com_bank);
        Spanned strBank = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_banktype));
        tvBank.setText(strBank);
        //法人姓名
        TextView tvComFaRenName = findViewById(R.id.com_faren_name);
        Spanned comFaRenName = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>" + getResources().getString(R.string.identity_com_faren_name));
        tvComFaRenName.setText(comFaRenName);
    }

    /**
     * True only for the exact, case-sensitive value "MONEY" from the incoming extra.
     */
    private boolean isPublicPayMoney() {
        boolean bResult = false;
        if (identityCompanyChoosed.equals("MONEY")) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * 是否需要选择开户省市
     *
     * @return payType 为 2 时返回 true
     */
    private boolean isNeedArea() {
        // Compares with "2".equals so that an empty or missing payType yields false.
        boolean result = false;
        if ("2".equals(payTypeBankList)) {
            result = true;
        }
        return result;
    }


    /**
     * Runs on the worker thread from selectBank and blocks in execute(). The body is a JSON with
     * timestamp and nonce, URL-encoded and sent as "data" with api "bank", plus the base-class
     * params and headers, to getBaseUrl().
     */
    private void GetBankListNew(boolean isShow, final boolean isJump) {
        JSONObject jsonObject = new JSONObject();
        try {
            final String nonce = UUID.randomUUID().toString();
            // A fresh UUID nonce and millisecond timestamp make each request body different.
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("data", reqData);
            param.put("api", "bank");
            final HashMap<String, String> params = addParams(param);
            final String BaseUrl = getBaseUrl();
            OkHttpClient okHttpClient = createOkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Parameters with empty values are left out of the form body.
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBuilder.add(key, params.get(key));
                    }
                }
            }
            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder().url(BaseUrl).headers(getHeaders()).post(requestBody).build();
            final Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                // Both the outer and the URL-decoded inner JSON must have status 1; otherwise the
                // server's "msg" is posted as a toast.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    String res = response.body().string();
                    LogUtil.e("h-个-res", "" + res);
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject json1 = new JSONObject(res);
                        int status1 = json1.optInt("status");
                        if (status1 == 1) {
                            String data = json1.getString("data");
                            try {
                                data = URLDecoder.decode(data, "utf-8");
                                LogUtil.e("Hg-banklist", data);
                                JSONObject json2 = new JSONObject(data);
                                int status2 = json2.optInt("status");
                                if (status2 == 1) {
                                    try {
                                        // payType is stored before the list is rebuilt, so the
                                        // isNeedArea() check below reflects this response.
                                        payTypeBankList = json2.optString("payType", "");
                                        bankList.clear();
                                        JSONArray jsonArray = json2.getJSONArray("bankList");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jo = jsonArray.getJSONObject(i);
                                            bankList.add(new Code(jo.getString("name"), jo.getString("code")));
                                        }
                                        // The area UI must be built on the main thread, so it is
                                        // posted to the Handler instead of being called here.
                                        if (isNeedArea()) {
                                            //解析成功，联动省市
                                            SendMessage(HANDLE_AREA_STEP, "");
                                        }
                                        // Opens the picker only for a fetch started by tapping the
                                        // bank label; onResume's prefetch passes false.
                                        if (isJump) {
                                            GoToActivity(bankList);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SendMessage(TOAST_STEP, e.getMessage());
                                    }

                                } else {
                                    SendMessage(TOAST_STEP, json2.optString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SendMessage(TOAST_STEP, e.getMessage());
                            }

                        } else {
                            SendMessage(TOAST_STEP, json1.optString("msg"));
                        }
                    } else {
                        SendMessage(TOAST_STEP, "网络请求错误！");
                    }
                } else {
                    // A non-2xx reply closes the dialog and the response without posting a toast.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    response.close();
                }
            } catch (IOException e) {
                // A transport failure closes the dialog and posts a generic network-error toast.
                e.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                SendMessage(TOAST_STEP, "网络请求错误！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the bank fetch but with api "area". On success the "provinces" string of
     * areaTree is cached in localBankJson and posted. Failures after a response post an empty
     * message, which makes the Handler fall back to JsonUtil.readAssetsJson.
     */
    private void GetBankArea() {
        JSONObject jsonObject = new JSONObject();
        try {
            final String nonce = UUID.randomUUID().toString();
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("data", reqData);
            param.put("api", "area");
            final HashMap<String, String> params = addParams(param);
            final String BaseUrl = getBaseUrl();
            LogUtil.e("Hg-BankArea-", BaseUrl);
            OkHttpClient okHttpClient = createOkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBuilder.add(key, params.get(key));
                    }
                }
            }
            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder().url(BaseUrl).headers(getHeaders()).post(requestBody).build();
            final Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    String res = response.body().string();
                    LogUtil.e("h-个-res", "" + res);
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject json1 = new JSONObject(res);
                            if (json1.optInt("status") == 1) {

                                String data = json1.getString("data");

                                data = URLDecoder.decode(data, "utf-8");
                                LogUtil.e("Hg-BankArea", data);
                                JSONObject json2 = new JSONObject(data);
                                int status2 = json2.optInt("status");
                                if (status2 == 1) {
                                    JSONObject areaTree = json2.getJSONObject("areaTree");
                                    // Cached here as well as posted, so HandleArea can rebuild the
                                    // spinners later without another request.
                                    localBankJson = areaTree.getString("provinces");
                                    SendMessage(LOCAL_HANDLE_AREA_STEP, localBankJson);
                                } else {
                                    SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                                }
                            } else {
                                SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                        }
                    } else {
                        SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isLocal true, JsonUtil.readAssetsJson supplies the JSON. The result is stored in
     * localBankJson so the city lookup in the province listener uses the same source as the
     * province list.
     */
    private void LocalHandleArea(boolean isLocal, String json) {
        String jsonString = isLocal ? JsonUtil.readAssetsJson(this) : json;
        localBankJson = jsonString;
        final String[] Provinces = JsonUtil.getProvinces(jsonString);
        HandleSpinnerProvince(Provinces);

    }

    /**
     * Spinners call onItemSelected for the initial selection once laid out, so the first province
     * is recorded and its cities loaded without a tap. Each later province change rebuilds the
     * city spinner.
     */
    private void HandleSpinnerProvince(final String[] provinces) {
        //自定义样式Adapter
        ArrayAdapter<String> mAdapter = new TestArrayAdapter(this, provinces);
        //下拉选项样式
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSheng.setAdapter(mAdapter);
        //默认选中第一项
        spinnerSheng.setSelection(0);
        /*省级行政区的点击监听*/
        spinnerSheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectProvince = provinces[pos];
                // JsonUtil.getCitys reads from localBankJson, which must hold the same JSON the
                // provinces came from.
                String[] citys = JsonUtil.getCitys(selectProvince, localBankJson);
                LogUtil.e("hg-sleceted-省", "" + selectProvince);
                HandleSpinnerCity(citys);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Array adapter that keeps its own copy of the array reference to render text at 18sp in
     * t_black3, centered in the closed spinner and left-aligned in the drop-down.
     */
    public class TestArrayAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private String[] mStringArray;

        public TestArrayAdapter(Context context, String[] stringArray) {
            super(context, android.R.layout.simple_spinner_item, stringArray);
            mContext = context;
            mStringArray = stringArray;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given and inflates the platform layout only when it is
            // null.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(mStringArray[position]);
            tv.setTextSize(18f);
            tv.setTextColor(mContext.getResources().getColor(R.color.t_black3));
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(mStringArray[position]);
            tv.setTextSize(18f);
            tv.setTextColor(mContext.getResources().getColor(R.color.t_black3));
            tv.setGravity(Gravity.CENTER);

            return convertView;
        }
    }

    /**
     * Setting the first item and the listener records selectedCity for the first city of the new
     * list, so changing province replaces the previous city.
     */
    private void HandleSpinnerCity(final String[] citys) {
        //自定义样式Adapter
        ArrayAdapter<String> mAdapter = new TestArrayAdapter(this, citys);
        //下拉选项样式
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCity.setAdapter(mAdapter);
        //默认选中第一项
        spinnerCity.setSelection(0);
        /*市级行政区的点击监听*/
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedCity = citys[pos];
                LogUtil.e("hg-sleceted-市", selectedCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the area row only when payType is "2". Without cached JSON it fetches on a worker
     * thread (unified or signed endpoint, as in selectBank); with a cache it rebuilds the province
     * spinner directly.
     */
    private void HandleArea() {
        //需要选择开户省市时，才获取联动数据
        if (isNeedArea()) {
            findViewById(R.id.ll_com_open_area).setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(localBankJson)) {
                //联动省市
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUseOneApi()) {
                            GetBankArea();
                        } else {
                            GetBankAreaLocal();
                        }

                    }
                }).start();
            } else {
                String[] Provinces = JsonUtil.getProvinces(localBankJson);
                HandleSpinnerProvince(Provinces);
            }
        } else {
            findViewById(R.id.ll_com_open_area).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null or empty list; otherwise passes the list as a Serializable under
     * "list" and waits for GO_TO_BANK.
     */
    private void GoToActivity(ArrayList bankList) {
        if (bankList != null && bankList.size() > 0) {
            Intent intent = new Intent(this, BankListActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("list", bankList);
            intent.putExtras(mBundle);
            startActivityForResult(intent, GO_TO_BANK);
        }
    }

    /**
     * Signed variant of the bank fetch. The URL-encoded payload is encrypted with DES.encrypt
     * using the app MAC key, and the sign is MD5Utils.encryption over the encrypted data followed
     * by the key. encrypt=1, appid, sign and data are sent with addLocalParams and no extra
     * headers.
     */
    private void GetBankListNewLocal(boolean isShow, final boolean isJump) {
        String interface_appID = getAppId();
        String interface_appMacKey = getAppKey();
        JSONObject jsonObject = new JSONObject();
        try {
            final String nonce = UUID.randomUUID().toString();
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                reqData = DES.encrypt(reqData, interface_appMacKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String str = reqData + interface_appMacKey;
            String newSign = MD5Utils.encryption(str.getBytes(Charset.forName("utf-8")));
            HashMap<String, String> param = new HashMap<>();
            param.put("encrypt", "1");
            param.put("appid", interface_appID);
            param.put("sign", newSign);
            param.put("data", reqData);
            final HashMap<String, String> params = addLocalParams(param);
            // "webService/interfaces" is removed before "webService/interface"; in the other order
            // a trailing "s" would remain. For example, "<base>/webService/interfaces" becomes
            // "<base>/", and then "i/v1/bankCreateList" is appended.
            String localBaseUrl = getResources().getString(R.string.interface_url_base)
                    .replaceAll("webService/interfaces", "")
                    .replaceAll("webService/interface", "");
            final String BaseUrl = localBaseUrl + "i/v1/bankCreateList";
            LogUtil.e("hg-getcode-", BaseUrl);
            OkHttpClient okHttpClient = createOkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBuilder.add(key, params.get(key));
                    }
                }
            }
            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder().url(BaseUrl).post(requestBody).build();
            final Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    String res = response.body().string();
                    LogUtil.e("h-个-res", "" + res);
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject json1 = new JSONObject(res);
                        int status1 = json1.optInt("status");
                        if (status1 == 1) {
                            String encrypt = "";
                            String data = "";
                            String sign = "";
                            boolean boolRes = false;
                            try {
                                encrypt = json1.optString("encrypt");
                                boolRes = "1".equals(encrypt);
                                data = json1.getString("data");
                                sign = json1.getString("sign");
                                // The reply is accepted only if its sign equals the hash
                                // recomputed over the returned data followed by the key; a
                                // mismatch posts a signature-failure toast.
                                String signedText = data + interface_appMacKey;
                                String expectedSign = MD5Utils.encryption(signedText.getBytes(Charset.forName("utf-8")));
                                if (sign.equals(expectedSign)) {
                                    // The data is decrypted and parsed only when the reply's
                                    // encrypt flag is "1"; with any other flag, nothing is parsed
                                    // and no message is posted.
                                    if (boolRes) {
                                        try {
                                            // Decryption and URL decoding run in the reverse order
                                            // of the request encoding: decrypt first, then
                                            // URL-decode.
                                            data = DES.decrypt(data, interface_appMacKey);
                                            data = URLDecoder.decode(data, "utf-8");
                                            LogUtil.e("Hg-banklist", data);
                                            JSONObject json2 = new JSONObject(data);
                                            int status2 = json2.optInt("status");
                                            if (status2 == 1) {
                                                try {
                                                    payTypeBankList = json2.optString("payType", "");
                                                    bankList.clear();
                                                    JSONArray jsonArray = json2.getJSONArray("bankList");
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jo = jsonArray.getJSONObject(i);
                                                        bankList.add(new Code(jo.getString("name"), jo.getString("code")));
                                                    }

                                                    //是否需要拉取联动数据
                                                    if (isNeedArea()) {
                                                        //解析成功，联动省市
                                                        SendMessage(HANDLE_AREA_STEP, "");
                                                    }
                                                    if (isJump) {
                                                        GoToActivity(bankList);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    SendMessage(TOAST_STEP, e.getMessage());
                                                }

                                            } else {
                                                SendMessage(TOAST_STEP, json2.optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            SendMessage(TOAST_STEP, e.getMessage());
                                        }
                                    }
                                } else {
                                    SendMessage(TOAST_STEP, "验签失败!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(TOAST_STEP, "请求失败！");
                            }

                        } else {
                            SendMessage(TOAST_STEP, json1.optString("msg"));
                        }
                    } else {
                        SendMessage(TOAST_STEP, "请求失败！");
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    SendMessage(TOAST_STEP, "请求失败！");
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                SendMessage(TOAST_STEP, "请求失败！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signed area fetch to "i/v1/areaList", built and verified like the signed bank fetch. Parse
     * or signature failures post an empty area message and fall back to the bundled JSON; an empty
     * body or a non-2xx reply shows a toast instead.
     */
    private void GetBankAreaLocal() {
        JSONObject jsonObject = new JSONObject();
        String interface_appID = getAppId();
        String interface_appMacKey = getAppKey();
        try {
            final String nonce = UUID.randomUUID().toString();
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);
            String reqData = jsonObject.toString();
            try {
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                reqData = DES.encrypt(reqData, interface_appMacKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String str = reqData + interface_appMacKey;
            String newSign = MD5Utils.encryption(str.getBytes(Charset.forName("utf-8")));
            HashMap<String, String> param = new HashMap<>();
            param.put("encrypt", "1");
            param.put("appid", interface_appID);
            param.put("sign", newSign);
            param.put("data", reqData);
            final HashMap<String, String> params = addLocalParams(param);
            String localBaseUrl = getResources().getString(R.string.interface_url_base)
                    .replaceAll("webService/interfaces", "")
                    .replaceAll("webService/interface", "");
            final String BaseUrl = localBaseUrl + "i/v1/areaList";
            LogUtil.e("Hg-BankArea-", BaseUrl);
            OkHttpClient okHttpClient = createOkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        formBuilder.add(key, params.get(key));
                    }
                }
            }
            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder().url(BaseUrl).post(requestBody).build();
            final Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    String res = response.body().string();
                    LogUtil.e("h-个-res", "" + res);
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject json1 = new JSONObject(res);
                            if (json1.optInt("status") == 1) {
                                //验签
                                String encrypt = "";
                                String data = "";
                                String sign = "";
                                boolean boolRes = false;
                                try {
                                    encrypt = json1.optString("encrypt");
                                    boolRes = "1".equals(encrypt);
                                    data = json1.getString("data");
                                    sign = json1.getString("sign");
                                    String signedText = data + interface_appMacKey;
                                    String expectedSign = MD5Utils.encryption(signedText.getBytes(Charset.forName("utf-8")));
                                    if (sign.equals(expectedSign)) {
                                        if (boolRes) {
                                            // Decrypts and URL-decodes only when the encrypt flag
                                            // is "1"; then caches and posts the provinces string
                                            // as in the unified variant.
                                            data = DES.decrypt(data, interface_appMacKey);
                                            data = URLDecoder.decode(data, "utf-8");
                                            LogUtil.e("Hg-BankArea", data);
                                            JSONObject json2 = new JSONObject(data);
                                            int status2 = json2.optInt("status");
                                            if (status2 == 1) {
                                                JSONObject areaTree = json2.getJSONObject("areaTree");
                                                localBankJson = areaTree.getString("provinces");
                                                SendMessage(LOCAL_HANDLE_AREA_STEP, localBankJson);
                                            } else {
                                                SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                                            }
                                        }

                                    } else {
                                        SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                                }

                            } else {
                                SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SendMessage(LOCAL_HANDLE_AREA_STEP, "");
                        }
                    } else {
                        SendMessage(TOAST_STEP, "请求失败！");
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    SendMessage(TOAST_STEP, "请求失败！");
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Created with no Looper argument while the activity is being built, so it is bound to the
     * main thread and the worker threads can post UI work to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            int what = msg.what;
            // An empty payload means the area data could not be used, so the spinners are built
            // from JsonUtil.readAssetsJson; a non-empty payload is used as the JSON itself.
            if (what == LOCAL_HANDLE_AREA_STEP) {
                if (TextUtils.isEmpty(str)) {
                    LocalHandleArea(true, "");
                } else {
                    LocalHandleArea(false, str);
                }
            } else {
                if (what == HANDLE_AREA_STEP) {
                    HandleArea();
                } else {
                    // Any other code, which in practice is TOAST_STEP, shows msg.obj as a long
                    // toast.
                    Toast.makeText(CompanyDataAuthActivity.this, str, Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * Wraps the code and text in a Message and queues it on the main-thread Handler; the worker
     * threads call it to reach the UI.
     */
    private void SendMessage(int what, String msg) {
        Message message = new Message();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }
}
