/*
 * Collects a person's identity-card photos and details for an identity check, then starts the next
 * verification screen. Camera captures return through onActivityResult tagged by a contentType
 * extra. Depending on isUseOcrIdCard, an image is either only previewed and stored as Base64, or
 * read to Base64 on a worker thread and posted in a signed form request to an OCR endpoint whose
 * verified reply fills the form; bank cards go to the on-device OCR SDK. Results are carried in
 * static PublicStaticData fields and the edit texts. Tapping next validates the form, can wait for
 * a card-use check answered by broadcast, and OcrNext starts the activity for the chosen type.
 */
package com.tellafen.identity.wk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.utils.MD5Utils;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.DialogUtils;
import com.tellafen.identity.util.LBUtils;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.util.SPUtils;
import com.tellafen.identity.v1.i.Mthd;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * onClick handles the front photo row, the back photo row and the next button, which onCreate
 * registers; the scan icons and chooser rows get their own anonymous listeners in AddNewIdentity.
 */
public class TakeIDCardPhotoActivity extends WKBaseActivity implements View.OnClickListener {

    private LinearLayout llIDCardFront;
    private ImageView ivIDCardFront;
    private TextView tvIDCardFront;
    private LinearLayout llIDCardBack;
    private ImageView ivIDCardBack;
    private TextView tvIDCardBack;
    private EditText etName;
    private EditText etNumber;
    private LinearLayout llTime;
    private EditText etTime;
    private Button btnNext;

    /**
     * Front, back and bank-card captures all share this request code. onActivityResult tells them
     * apart by the "contentType" extra, which startBaiduOCR puts on the camera intent.
     */
    private final static int REQUEST_CODE_CAMERA = 1999;

    private final static int REQUEST_CODE_LOCAL_FRONT = 1994;
    private final static int REQUEST_CODE_LOCAL_BACK = 1995;

    /**
     * Only the value "2" is ever tested. When isNeedIdCardPhoto is also "1", that value turns on
     * the back-side photo, the validity-period row and their checks in onClick.
     */
    private String idcardPic = "";
    /**
     * When realName or realIdcard is non-empty, the name and number typed in onClick must match
     * it, ignoring case, before the flow can continue.
     */
    private String realName = "";
    private String realIdcard = "";

    /**
     * A single non-cancelable dialog serves both the SDK and the server OCR paths. The SDK path
     * shows and cancels it directly, while the server path goes through DialogShow and
     * DialogCancel.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from ITT_TYPE, defaulting to 0. Only 2 is treated specially: it loads corpInfoModel,
     * picks the company title and makes OcrNext forward the model and identity_company_config.
     */
    private int type;

    private CorpInfoModel corpInfoModel;

    private TextView tvTitle;

    /**
     * startBaiduOCR rebuilds all three paths on every capture. The thumbnail code then reads
     * whichever field matches the side that came back, so the preview always uses the most recent
     * capture path.
     */
    private String takeImgFrontUrl;
    private String takeImgBackUrl;
    private String takeImgBankUrl;

    //identity 添加
    private String identityTypeChoose = "";
    /**
     * A comma-separated list of verification types. The values BAIDU, PHONE and BANK are handled;
     * AddNewIdentity strips an outer comma and takes the first entry as the default choice.
     */
    private String identityConfig = "";
    private TextView tvChoose;

    //是否需要采集身份证照片
    private String isNeedIdCardPhoto = "0"; //0:不需要  1:需要

    private TextView tvPhone;
    private EditText etPhone;
    private EditText etPhoneBank;
    private EditText etBank;

    //退出放弃认证
    private static final int CHECK_CARD_FINISH = 10001;

    /**
     * Scan icons start a front-card or bank-card capture. AddNewIdentity makes them visible only
     * when the matching OCR switch is on.
     */
    private ImageView ivScanIdCard;
    private ImageView ivScanBank;
    private static final int OCR_REQUEST_CODE = 20001;

    private ImageView ivCollectZheng,ivCollectFan;

    /**
     * These labels get a red bold required marker from HandleTextShow every time setChoose runs.
     */
    private TextView perName,perCardNum,perCardTime,perBankCardNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The intent extras must be read before AddNewIdentity runs, because it checks idcardPic
        // when deciding whether the back-side and validity rows are visible. The progress dialog
        // is created here so that every later OCR call finds it ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_idcard_photo);
        tvTitle = findViewById(R.id.tv_title);
        perName = findViewById(R.id.perName);
        perCardNum = findViewById(R.id.perCardNum);
        perCardTime = findViewById(R.id.perCardTime);
        perBankCardNum = findViewById(R.id.tv_identity_bank);
        ivCollectZheng = findViewById(R.id.iv_caiji_zheng);
        ivCollectFan = findViewById(R.id.iv_caiji_fan);
        llIDCardFront = findViewById(R.id.ll_take_idcard_photo_front);
        ivIDCardFront = findViewById(R.id.iv_take_idcard_photo_front);
        tvIDCardFront = findViewById(R.id.tv_take_idcard_photo_front);
        llIDCardBack = findViewById(R.id.ll_take_idcard_photo_back);
        ivIDCardBack = findViewById(R.id.iv_take_idcard_photo_back);
        tvIDCardBack = findViewById(R.id.tv_take_idcard_photo_back);
        etName = findViewById(R.id.et_take_idcard_photo_name);
        etNumber = findViewById(R.id.et_take_idcard_photo_number);
        llTime = findViewById(R.id.ll_take_idcard_photo_time);
        etTime = findViewById(R.id.et_take_idcard_photo_time);
        btnNext = findViewById(R.id.btn_take_idcard_photo_next);

        llIDCardFront.setOnClickListener(this);
        llIDCardBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        initProgressDialog();

        type = getIntent().getIntExtra("ITT_TYPE", 0);
        // In the company flow the title depends on identity_company_config: MONEY and FAREN each
        // set a title, and any other value leaves the layout's title unchanged.
        if (type == 2) {
            corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");
            if (getIntent().hasExtra("identity_company_config")) {
                String s = getIntent().getStringExtra("identity_company_config");
                if ("MONEY".equals(s)) {
                    tvTitle.setText("经办人认证");
                } else if ("FAREN".equals(s)) {
                    tvTitle.setText("法人认证");
                }
            }
        } else {
            tvTitle.setText("个人认证");
        }
        //配置是否需要采集身份证照片
        if (getIntent().hasExtra("idcardPic")) {
            // These values come from the caller. If an extra is absent, the field keeps its empty
            // default, and the checks that use it are skipped.
            idcardPic = getIntent().getStringExtra("idcardPic");
        }
        if (getIntent().hasExtra("realName")) {
            realName = getIntent().getStringExtra("realName");
        }
        if (getIntent().hasExtra("realIdcard")) {
            realIdcard = getIntent().getStringExtra("realIdcard");
        }

        //检查身份证是否已被使用
        if (("1".equals(getResources().getString(R.string.check_card_is_used)))) {
            // The receiver is registered only when the check_card_is_used resource is "1", and
            // onDestroy unregisters it under the same test. The two places must keep reading the
            // same flag.
            IntentFilter filter = new IntentFilter("com.tellafen.identity.util.checkCardUseResult");
            LBUtils.getInstance(this).registerReceiver(receiver, filter);
        }
        //初始化身份认证
        AddNewIdentity();

    }

    /**
     * Handles the answer to the card-use check started in CheckCardUsed. A used card opens
     * showIdentityDialog with the account text; an unused card goes straight to OcrNext. When the
     * check is enabled, this is the only way the next-button flow continues.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到广播中得到的数据，并显示出来
            if (intent != null && intent.getAction().equals("com.tellafen.identity.util.checkCardUseResult")) {
                boolean isCardUsed = intent.getBooleanExtra("lb_isCardUsed", false);
                String usedAccount = intent.getStringExtra("lb_used_account");
                if (isCardUsed) {
                    showIdentityDialog(usedAccount);
                } else {
                    OcrNext();
                }
            }
        }
    };


    /**
     * The two photo rows open the camera for their side. The next button runs its checks in a
     * fixed order, and each failure shows a toast and returns before anything later runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_take_idcard_photo_front) {
            startBaiduOCR("IDCardFront");
        } else if (id == R.id.ll_take_idcard_photo_back) {
            startBaiduOCR("IDCardBack");
        } else if (id == R.id.btn_take_idcard_photo_next) {
            // The edit-text values are trimmed, but the photo checks read PublicStaticData rather
            // than views. A side counts as uploaded once setIdCardImage or an OCR confirmation has
            // stored its Base64 there.
            String name = etName.getText().toString().trim();
            String number = etNumber.getText().toString().trim();
            String time = etTime.getText().toString().trim();
            //正面
            if (TextUtils.isEmpty(PublicStaticData.idcardFront) && "1".equals(isNeedIdCardPhoto)) {
                Toast.makeText(this, "请上传身份证头像面", Toast.LENGTH_LONG).show();
                return;
            }
            //反面
            if ((idcardPic.equals("2")) && "1".equals(isNeedIdCardPhoto) && TextUtils.isEmpty(PublicStaticData.idcardBack)) {
                Toast.makeText(this, "请上传身份证国徽面", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_LONG).show();
                return;
            }

            // Names are compared in upper case, so "li hua" matches "LI HUA". The dialog's buttons
            // run no code of their own here. The return stops the flow, so the user must correct
            // the name or capture the card again.
            if (!TextUtils.isEmpty(realName) && !TextUtils.equals(realName.toUpperCase(), name.toUpperCase())) {
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setCancelable(false);
                customDialog.setTitle("提示");
                customDialog.setMessage("识别出的姓名验证不一致，可能识别有误，请重新拍摄身份证正面，识别结果为：\n姓名：" + name);
                customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {

                    }
                });
                customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(CustomDialog dialog) {

                    }
                });
                customDialog.show();
                return;
            }

            if (TextUtils.isEmpty(number)) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                return;
            }

            // Numbers are compared in upper case, so a lowercase check digit such as "...123x"
            // matches an expected "...123X". As with the name, the flow stops after the dialog.
            if (!TextUtils.isEmpty(realIdcard) && !TextUtils.equals(realIdcard.toUpperCase(), number.toUpperCase())) {
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setCancelable(false);
                customDialog.setTitle("提示");
                customDialog.setMessage("识别出的身份证号验证不一致，可能识别有误，请重新拍摄身份证正面，识别结果为：\n身份证号：" + number);
                customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {

                    }
                });
                customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(CustomDialog dialog) {

                    }
                });
                customDialog.show();
                return;
            }
            //反面
            if ((idcardPic.equals("2")) && "1".equals(isNeedIdCardPhoto)) {
                // The validity period is required only in the back-side mode that the outer
                // condition selects.
                if (TextUtils.isEmpty(time)) {
                    Toast.makeText(this, "请输入身份证有效期", Toast.LENGTH_LONG).show();
                    return;
                }
                // With OCR on, the dates that ShowResultCardOcr or recIDCard already put in
                // PublicStaticData are kept, and the typed text is not parsed. With OCR off, the
                // text is split here into the sign and expiry dates.
                boolean isUseOcr = isUseOcrIdCard();
                if (!isUseOcr) {
                    // At least one '-' or '_' is needed as the separator. When the text contains
                    // both, the '-' branch wins.
                    if (!time.contains("-") && !time.contains("_")) {
                        Toast.makeText(this, "请输入正确格式的身份证有效期", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (time.contains("-")) {
                        // A limit of 2 splits only at the first '-'. For example,
                        // "2017.05.20-2027.05.20" gives "2017.05.20" and "2027.05.20", and
                        // removing the dots then stores "20170520" as the sign date and "20270520"
                        // as the expiry date.
                        String[] strs = time.split("-", 2);
                        if (strs.length < 2) {
                            Toast.makeText(this, "请输入正确格式的身份证有效期", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only '-', '_' and '.' are removed from each half. Any other characters,
                        // such as spaces or Chinese text, are stored unchanged, and an empty half
                        // is stored as an empty string.
                        if (!TextUtils.isEmpty(strs[0])) {
                            strs[0] = strs[0].replace("-", "");
                            strs[0] = strs[0].replace("_", "");
                            strs[0] = strs[0].replace(".", "");
                        }
                        PublicStaticData.idcardSignDate = strs[0];
                        if (!TextUtils.isEmpty(strs[1])) {
                            strs[1] = strs[1].replace("-", "");
                            strs[1] = strs[1].replace("_", "");
                            strs[1] = strs[1].replace(".", "");
                        }
                        PublicStaticData.idcardExpiryDate = strs[1];
                    } else if (time.contains("_")) {
                        // This branch is reached only when the text has no '-', so '_' is the
                        // separator. Each half is cleaned the same way as in the '-' branch.
                        String[] strs = time.split("_", 2);
                        if (strs.length < 2) {
                            Toast.makeText(this, "请输入正确格式的身份证有效期", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (!TextUtils.isEmpty(strs[0])) {
                            strs[0] = strs[0].replace("-", "");
                            strs[0] = strs[0].replace("_", "");
                            strs[0] = strs[0].replace(".", "");
                        }
                        PublicStaticData.idcardSignDate = strs[0];

                        if (!TextUtils.isEmpty(strs[1])) {
                            strs[1] = strs[1].replace("-", "");
                            strs[1] = strs[1].replace("_", "");
                            strs[1] = strs[1].replace(".", "");
                        }
                        PublicStaticData.idcardExpiryDate = strs[1];
                    }
                }
            }

            // Name and number are written to shared state before the type-specific checks, so they
            // are stored even when a phone or bank check below stops the flow. The BAIDU type has
            // no extra fields to check.
            PublicStaticData.idcardName = name;
            PublicStaticData.idcardNumber = number;
            //检查具体信息
            if (identityTypeChoose.equals("PHONE")) {
                // The empty test uses the raw text, but the length test trims it first. A value of
                // "   " passes the first test and fails the second, and "138 0013 8000" trims to
                // 13 characters and is rejected.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etPhone.getText().toString().trim().length() != 11) {
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (identityTypeChoose.equals("BANK")) {
                // BANK needs both the reserved phone and the card number. The card number is only
                // checked for being non-empty, not for its length or digits.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    Toast.makeText(this, "请输入银行卡预留手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etPhone.getText().toString().trim().length() != 11) {
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(etBank.getText().toString())) {
                    Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            //检查是否使用
            CheckCardUsed(name, number);
        }
    }

    /**
     * Opens the OCR SDK camera activity for one side: "IDCardFront", "IDCardBack" or "bankCard".
     * The side is echoed back as contentType, so onActivityResult can pick the matching path
     * field. Any other side string sends no output path or contentType.
     */
    private void startBaiduOCR(String idCardSide) {
        String dir = getExternalFilesDir("identity").getAbsolutePath() + "/quasadex/identity";
        File dirFirstFolder = new File(dir);// 新建一级主目录
        if (!dirFirstFolder.exists()) {
            dirFirstFolder.mkdirs();
        }

        // All three names share one directory and a millisecond timestamp prefix, so repeated
        // captures of the same side write new files rather than overwrite older ones.
        takeImgFrontUrl = dir + "/" + System.currentTimeMillis() + "idcardFront.jpg";
        takeImgBackUrl = dir + "/" + System.currentTimeMillis() + "idcardBack.jpg";
        takeImgBankUrl = dir + "/" + System.currentTimeMillis() + "bank.jpg";

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("nativeEnable", true);
        //身份证拍照开关，true: 开启识别和拍照。 false： 开启本地使用手机原生的拍照，只返回图片路径
        boolean nativeManual = false;
        // Only the resource value "1" turns manual native capture on. Any other value, including
        // empty, leaves it false.
        String manualStr = getString(R.string.identity_ocr_auto);
        if ("1".equals(manualStr)) {
            nativeManual = true;
        }
        intent.putExtra("nativeEnableManual", nativeManual);

        if ("IDCardFront".equals(idCardSide)) {
            intent.putExtra("outputFilePath", takeImgFrontUrl);
            intent.putExtra("contentType", "IDCardFront");
        } else if ("bankCard".equals(idCardSide)) {
            intent.putExtra("outputFilePath", takeImgBankUrl);
            intent.putExtra("contentType", "bankCard");
        } else if ("IDCardBack".equals(idCardSide)) {
            intent.putExtra("outputFilePath", takeImgBackUrl);
            intent.putExtra("contentType", "IDCardBack");
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, any other request code or a missing data intent is ignored, so the
        // earlier preview and stored Base64 stay as they were.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            final String contentType = data.getStringExtra("contentType");
            if (TextUtils.isEmpty(contentType)) {
                return;
            } else if ("IDCardFront".equals(contentType)) {
                if (isUseOcrIdCard()) {
                    // Writes a progress marker under the SPUtils key "step". Similar markers are
                    // recorded along the capture, upload and result path.
                    SPUtils.setValue(this,"step","30");
                    try {
                        // Either result of isUseThirdPhotoCompress leads to ThreadHandlePicture
                        // with the uncompressed camera file. The Luban path in handlePhoto is not
                        // taken here.
                        if (Mthd.isUseThirdPhotoCompress(TakeIDCardPhotoActivity.this)) {
                            SPUtils.setValue(this,"step","31");
                            ThreadHandlePicture("front", new File(takeImgFrontUrl));
                        } else {
                            ThreadHandlePicture("front", new File(takeImgFrontUrl));
                        }
                    } catch (Exception e) {
                        SPUtils.setValue(this,"step","32："+e.getMessage());
                    }
                } else {
                    // Without OCR, the image is only previewed and stored as Base64, and the name,
                    // number and dates come from what the user types.
                    setIdCardImage("front", takeImgFrontUrl);
                }

            } else if ("IDCardBack".equals(contentType)) {
                if (isUseOcrIdCard()) {
                    if (Mthd.isUseThirdPhotoCompress(TakeIDCardPhotoActivity.this)) {
                        ThreadHandlePicture("back", new File(takeImgBackUrl));
                    } else {
                        ThreadHandlePicture("back", new File(takeImgBackUrl));
                    }
                } else {
                    setIdCardImage("back", takeImgBackUrl);
                }

            } else if ("bankCard".equals(contentType)) {
                // Bank cards always go to the SDK in recBank, whatever isUseOcrIdCard returns.
                recBank(takeImgBankUrl);
            }
        }
    }

    /**
     * 处理图片
     *
     * @param idCardSide 卡类型
     * @param filePath   图片路径
     */
    private void handlePhoto(final String idCardSide, final String filePath) {
        //需要进行图片压缩
        LogUtil.e("h-活-","开始压缩");
        // Luban writes its output to a separate identityNew directory. ignoreBy(100) leaves files
        // under 100 KB uncompressed. On success the compressed file goes to ThreadHandlePicture;
        // on error the original path goes to ThreadHandlePictureLuBanError, so recognition is
        // attempted either way.
        String targetFilePath = getExternalFilesDir("identity").getAbsolutePath() + "/quasadex/identityNew";
        Luban.with(this).load(new File(filePath))
                .ignoreBy(100)
                .setTargetDir(targetFilePath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Paths are lowercased first, so "scan.GIF" is also excluded, and an empty
                        // path is never compressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        LogUtil.e("h-活-","开始压缩2");
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.e("h-活-","开始压缩3"+file.getPath());
                        ThreadHandlePicture(idCardSide, file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("h-活-","开始压缩4");
                        ThreadHandlePictureLuBanError(idCardSide, filePath);
                    }
                }).launch();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
    }

    /**
     * The SDK may leave a field out of its result. Returning "" lets the blank checks in recIDCard
     * treat a missing field the same as empty text.
     */
    private String getWord(Word word) {
        if (word == null) {
            return "";
        }
        return word.getWords();
    }

    /**
     * Sends the image to the on-device OCR SDK with direction detection and image quality 20.
     * idCardSide is passed straight to the SDK as the side and is also compared with "front" to
     * choose how the result is handled.
     */
    private void recIDCard(final String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长。 不设置则默认值为20
        param.setImageQuality(20);
        progressDialog.show();
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                progressDialog.cancel();
                if (result != null) {
                    if ("front".equals(idCardSide)) {
                        final String name = getWord(result.getName());
                        final String number = getWord(result.getIdNumber());
                        // Spaces are removed before the empty test, so a name of "  " counts as
                        // not recognized and only produces a toast.
                        if (!name.replace(" ","").equals("") && !number.replace(" ","").equals("")) {
                            CustomDialog customDialog = new CustomDialog(TakeIDCardPhotoActivity.this);
                            customDialog.setCancelable(false);
                            customDialog.setTitle("请确认以下识别信息是否正确");
                            customDialog.setMessage("姓名:" + name + "\n\n身份证号:" + number);
                            customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                                @Override
                                public void onCancel(CustomDialog dialog) {

                                }
                            });
                            customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                                @Override
                                public void onConfirm(CustomDialog dialog) {
                                    // Nothing is stored until the user confirms. The preview is
                                    // then rebuilt from takeImgFrontUrl, and the stored front
                                    // image is the Base64 of that thumbnail.
                                    Bitmap bitmap = BitmapManager.createImageThumbnail(takeImgFrontUrl);
                                    ivIDCardFront.setImageBitmap(bitmap);
                                    tvIDCardFront.setText("点击更换身份证头像面图片");
                                    ivCollectZheng.setVisibility(View.GONE);
                                    etName.setText(name);
                                    etNumber.setText(number);
                                    PublicStaticData.idcardFront = BitmapManager.bitmapToBase64(bitmap);
                                    PublicStaticData.idcardName = name;
                                    PublicStaticData.idcardNumber = number;
                                }
                            });
                            customDialog.show();
                        } else {
                            // Errors go through SendMessage, so the toast is shown by the
                            // main-thread handler whichever thread the SDK calls back on.
                            SendMessage("请重新拍摄身份证头像面");
                        }
                    } else {
                        String signDate = getWord(result.getSignDate());
                        String expiryDate = getWord(result.getExpiryDate());
                        // The SDK dates are assumed to be YYYYMMDD, and each must have at least 8
                        // characters for the substrings to succeed. For example, "20170520" and
                        // "20270520" show as "2017.05.20—2027.05.20"; an expiry containing 长期 is
                        // appended as it is.
                        if (!signDate.replace(" ","").equals("") && !expiryDate.replace(" ","").equals("")) {
                            Bitmap bitmap = BitmapManager.createImageThumbnail(takeImgBackUrl);
                            ivIDCardBack.setImageBitmap(bitmap);
                            tvIDCardBack.setText("点击更换身份证国徽面图片");
                            ivCollectFan.setVisibility(View.GONE);
                            String stringTime;
                            if (expiryDate.contains("长期")) {
                                stringTime = signDate.substring(0, 4) + "." + signDate.substring(4, 6) + "." + signDate.substring(6, 8) + "—" + expiryDate;
                            } else {
                                stringTime = signDate.substring(0, 4) + "." + signDate.substring(4, 6) + "." + signDate.substring(6, 8) + "—" + expiryDate.substring(0, 4) + "." + expiryDate.substring(4, 6) + "." + expiryDate.substring(6, 8);
                            }
                            // The display uses an em dash rather than '-' or '_'. This works
                            // because onClick skips text parsing whenever OCR is on.
                            etTime.setText(stringTime);
                            PublicStaticData.idcardBack = BitmapManager.bitmapToBase64(bitmap);
                            PublicStaticData.idcardSignDate = signDate;
                            PublicStaticData.idcardExpiryDate = expiryDate;
                        } else {
                            SendMessage("请重新拍摄身份证国徽面");
                        }

                    }
                } else {
                    if ("IDCardFront".equals(idCardSide)) {
                        SendMessage("请拍摄身份证头像面");
                    } else {
                        SendMessage("请拍摄身份证国徽面");
                    }

                }
            }

            @Override
            public void onError(OCRError error) {
                progressDialog.cancel();
                SendMessage("识别异常：" + error.getMessage());
            }
        });
    }

    /**
     * With the check enabled, this only sends the request, and the flow resumes in receiver. With
     * it disabled, the flow continues immediately in OcrNext.
     */
    private void CheckCardUsed(String name, String number) {
        if ("1".equals(getResources().getString(R.string.check_card_is_used))) {
            LBUtils.getInstance(TakeIDCardPhotoActivity.this).sendCheckCardOperation(number, name);
        } else {
            OcrNext();
        }

    }

    /**
     * Starts the next screen for the chosen type: BAIDU goes to AuthTips2Activity, while PHONE and
     * BANK go to IdentityOkActivity. Each passes type and identityConfig, plus the company model
     * and config when type is 2. Any other identityTypeChoose value starts nothing.
     */
    private void OcrNext() {
        //百度活体
        if (identityTypeChoose.equals("BAIDU")) {
            Intent intent = new Intent(TakeIDCardPhotoActivity.this, AuthTips2Activity.class);
            intent.putExtra("ITT_TYPE", type);
            intent.putExtra("identity_config", identityConfig);
            if (type == 2) {
                intent.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            intent.putExtra("PERSON_IDENTITY_TYPE", identityTypeChoose);
            startActivity(intent);
        } else if (identityTypeChoose.equals("PHONE")) {
            Intent intent = new Intent(TakeIDCardPhotoActivity.this, IdentityOkActivity.class);
            intent.putExtra("ITT_TYPE", type);
            intent.putExtra("identity_config", identityConfig);
            if (type == 2) {
                intent.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            intent.putExtra("PERSON_IDENTITY_TYPE", identityTypeChoose);
            intent.putExtra("smsPhoneNumber", etPhone.getText().toString());
            // Only the PHONE branch also copies the phone into PublicStaticData; BANK sends its
            // phone and card number as extras alone.
            PublicStaticData.phone = etPhone.getText().toString();
            startActivity(intent);
        } else if (identityTypeChoose.equals("BANK")) {
            Intent intent = new Intent(TakeIDCardPhotoActivity.this, IdentityOkActivity.class);
            intent.putExtra("ITT_TYPE", type);
            intent.putExtra("identity_config", identityConfig);
            if (type == 2) {
                intent.putExtra("ITT_MODEL", corpInfoModel);
                if (getIntent().hasExtra("identity_company_config")) {
                    intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                }
            }
            intent.putExtra("PERSON_IDENTITY_TYPE", identityTypeChoose);
            intent.putExtra("smsPhoneNumber", etPhone.getText().toString());
            intent.putExtra("accountNo", etBank.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Tells the user the card is already in use, showing usedAccount or, when that is empty, the
     * check_card_notice string. OK continues to OcrNext, while Cancel returns CHECK_CARD_FINISH to
     * the caller and closes this screen.
     */
    private void showIdentityDialog(String usedAccount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_check_card_, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView tvNotice = view.findViewById(R.id.tvCheckNotice);
        if (!TextUtils.isEmpty(usedAccount)) {
            tvNotice.setText(usedAccount);
        } else {
            tvNotice.setText(getResources().getString(R.string.check_card_notice));
        }
        dialog.show();
        dialog.setCancelable(false);
        view.findViewById(R.id.tvCheckOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                OcrNext();
            }
        });
        view.findViewById(R.id.tvCheckCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent();
                // The caller receives result code 10001 with an empty intent, which it can
                // distinguish from RESULT_OK and RESULT_CANCELED.
                setResult(CHECK_CARD_FINISH, intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (("1".equals(getResources().getString(R.string.check_card_is_used)))) {
            LBUtils.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Refreshes the required-field labels, then shows the rows for the current identityTypeChoose:
     * none for BAIDU, the phone row for PHONE, and the phone and bank rows for BANK. An unknown
     * value leaves the rows and chooser text as they were.
     */
    private void setChoose(boolean b) {
        HandleTextShow();
        if (identityTypeChoose.equals("BAIDU")) {
            tvChoose.setText("人脸识别");
            findViewById(R.id.ll_identity_phone).setVisibility(View.GONE);
            findViewById(R.id.ll_identity_bank).setVisibility(View.GONE);
            findViewById(R.id.ll_identity_bank_sms).setVisibility(View.GONE);
        } else if (identityTypeChoose.equals("PHONE")) {
            tvChoose.setText("手机号认证");
            // The same phone row is reused for both types; only its label and hint change between
            // a plain phone number and the bank's reserved number.
            tvPhone.setText(Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>手机号"));
            etPhone.setHint("请输入手机号");
            findViewById(R.id.ll_identity_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_identity_bank).setVisibility(View.GONE);
            findViewById(R.id.ll_identity_bank_sms).setVisibility(View.GONE);
        } else if (identityTypeChoose.equals("BANK")) {
            tvChoose.setText("银行卡认证");
            tvPhone.setText(Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>预留手机号"));
            etPhone.setHint("请输入开户时预留手机号");
            findViewById(R.id.ll_identity_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_identity_bank).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_identity_bank_sms).setVisibility(View.GONE);
        }
    }

    /**
     * Prefix shown in red bold before every required label. It is assigned at declaration, so it
     * is set before onCreate calls setChoose or HandleTextShow.
     */
    private String xing = "* ";

    /**
     * Binds the verification-type views, decides which verification types exist and whether card
     * photos are needed, sets row visibility and scan listeners, and finally applies the default
     * type through setChoose.
     */
    private void AddNewIdentity() {
        tvPhone = findViewById(R.id.tv_identity_phone);
        tvChoose = findViewById(R.id.tv_choosed);
        etPhone = findViewById(R.id.et_identity_phone);
        etPhoneBank = findViewById(R.id.et_identity_bank_sms);
        etBank = findViewById(R.id.et_identity_bank);
        ivScanIdCard = findViewById(R.id.iv_scan_idcard);
        ivScanBank = findViewById(R.id.iv_scan_bank);

        if (getIntent().hasExtra("identity_config")) {
            identityConfig = getIntent().getStringExtra("identity_config");
        }
        // The configuration falls back in two steps. An empty or "," extra uses the identity_type
        // resource in upper case, and if that is also empty or "," the value becomes "BAIDU".
        if (TextUtils.isEmpty(identityConfig) || identityConfig.equals(",")) {
            identityConfig = getResources().getString(R.string.identity_type).toUpperCase();
            if (TextUtils.isEmpty(identityConfig) || identityConfig.equals(",")) {
                identityConfig = "BAIDU";
            }
        }

        //是否需要采集身份证照片
        if (getIntent().hasExtra("isNeedIdCardPhoto")) {
            // An extra overrides the identity_is_show_card_photo resource. Only "1" enables the
            // photo rows, and null or any other value hides them.
            isNeedIdCardPhoto = getIntent().getStringExtra("isNeedIdCardPhoto");
        } else {
            isNeedIdCardPhoto = getResources().getString(R.string.identity_is_show_card_photo);
        }
        //是否需要采集身份证照片
        if (isNeedIdCardPhoto != null && isNeedIdCardPhoto.equals("1")) {
            // The front row always shows in photo mode. The back row, validity row and their
            // divider appear only when idcardPic is "2", which matches the back-side checks in
            // onClick.
            llIDCardFront.setVisibility(View.VISIBLE);
            if (idcardPic.equals("2")) {
                llIDCardBack.setVisibility(View.VISIBLE);
                llTime.setVisibility(View.VISIBLE);
                findViewById(R.id.view_fenge).setVisibility(View.VISIBLE);
            } else {
                llIDCardBack.setVisibility(View.GONE);
                llTime.setVisibility(View.GONE);
                findViewById(R.id.view_fenge).setVisibility(View.GONE);
            }
            findViewById(R.id.view_fenge_choose).setVisibility(View.VISIBLE);
            // The scan icon is hidden in photo mode because tapping the front row already starts
            // OCR. In no-photo mode it appears only when OCR is on, so name and number can still
            // be filled from a scan.
            ivScanIdCard.setVisibility(View.GONE);
        } else {
            llIDCardFront.setVisibility(View.GONE);
            llIDCardBack.setVisibility(View.GONE);
            llTime.setVisibility(View.GONE);
            findViewById(R.id.view_fenge).setVisibility(View.GONE);
            findViewById(R.id.view_fenge_choose).setVisibility(View.GONE);

            boolean isUseOcr = isUseOcrIdCard();
            if (isUseOcr) {
                ivScanIdCard.setVisibility(View.VISIBLE);
            } else {
                ivScanIdCard.setVisibility(View.GONE);
            }
        }
        ivScanIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduOCR("IDCardFront");
            }
        });

        boolean isUseOcr = isUseOcrIdCard();
        if (isUseOcr) {
            etTime.setHint("请输入身份证有效期");
        } else {
            // The manual hint shows the dotted, dash-separated form that the '-' branch in onClick
            // parses.
            etTime.setHint("格式：（2017.05.20-2027.05.20）");
        }

        boolean isUseOcrBankCard = isUseOcrBankCard();
        if (isUseOcrBankCard) {
            ivScanBank.setVisibility(View.VISIBLE);
        } else {
            ivScanBank.setVisibility(View.GONE);
        }

        ivScanBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduOCR("bankCard");
            }
        });


        findViewById(R.id.ll_identity).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an entry in the dialog updates identityTypeChoose and then re-runs
                // setChoose, so the visible rows follow the new type.
                DialogUtils.ShowIdentity(TakeIDCardPhotoActivity.this, identityTypeChoose, tvChoose, identityConfig, new DialogUtils.ItemClickListener() {
                    @Override
                    public void onItemChoose(String choose) {
                        identityTypeChoose = choose;
                        setChoose(false);
                    }
                });
            }
        });

        findViewById(R.id.ll_identity_phone_inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.ShowPhone(TakeIDCardPhotoActivity.this, identityTypeChoose);
            }
        });

        // At most one comma is removed from each end. For example, ",BAIDU,PHONE," becomes
        // "BAIDU,PHONE", which makes BAIDU the default and shows the chooser, while "PHONE" alone
        // hides the chooser.
        if (identityConfig.endsWith(",")) {
            identityConfig = identityConfig.substring(0, identityConfig.lastIndexOf(","));
        }
        if (identityConfig.startsWith(",")) {
            identityConfig = identityConfig.substring(1);
        }
        if (identityConfig.contains(",")) {
            String[] configs = identityConfig.split(",");
            identityTypeChoose = configs[0];
            findViewById(R.id.ll_choose).setVisibility(View.VISIBLE);
            tvChoose.setVisibility(View.VISIBLE);
        } else {
            identityTypeChoose = identityConfig;
            findViewById(R.id.ll_choose).setVisibility(View.GONE);
            tvChoose.setVisibility(View.VISIBLE);
        }
        setChoose(true);
    }

    /**
     * Reads the bank card through the OCR SDK and puts the number, with spaces removed, into the
     * bank field. For example, "6222 0000 1111" becomes "622200001111"; an empty number only shows
     * a toast.
     */
    private void recBank(final String filePath) {
        progressDialog.show();
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                progressDialog.cancel();
                final String BankCardNumber = result.getBankCardNumber().replace(" ","");//去除中间空格
                if (TextUtils.isEmpty(BankCardNumber)) {
                    Toast.makeText(TakeIDCardPhotoActivity.this, "没有识别到内容!", Toast.LENGTH_LONG).show();
                } else {
                    etBank.setText(BankCardNumber);
                }
            }

            @Override
            public void onError(OCRError error) {
                progressDialog.cancel();
                Toast.makeText(TakeIDCardPhotoActivity.this, "识别异常：" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds the four required-field labels with the red xing prefix. setChoose calls it on
     * every type change.
     */
    private void HandleTextShow(){
        Spanned strComName = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>真实姓名");
        perName.setText(strComName);
        Spanned strCode = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>身份证号");
        perCardNum.setText(strCode);
        Spanned strBankAccount = Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>身份证有效期");
        perCardTime.setText(strBankAccount);
        perBankCardNum.setText(Html.fromHtml("<strong><font color=#ff0000>" + xing + "</font></strong>银行卡号"));
    }

    /**
     * A new Message is sent for each call with the text in obj. handleMessage casts obj to String,
     * so only strings may be sent here.
     */
    private void SendMessage(String msg) {
        Message message = new Message();
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Fields are
     * initialized while the activity is constructed on the main thread, so the toasts run there
     * even when SendMessage is called from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;
            Toast.makeText(TakeIDCardPhotoActivity.this, message, Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String option = intent.getStringExtra("option");
        if ("again".equals(option)) {

        }
    }

    /**
     * Stores the Base64 of the thumbnail rather than of the full photo, and also hides the
     * collection hint image for that side. Side values other than "front" and "back" do nothing.
     */
    private void setIdCardImage(String idCardSide, String filePath) {
        if (idCardSide.equals("front")) {
            Bitmap bitmap = BitmapManager.createImageThumbnail(filePath);
            ivIDCardFront.setImageBitmap(bitmap);
            tvIDCardFront.setText("点击更换身份证头像面图片");
            ivCollectZheng.setVisibility(View.GONE);
            PublicStaticData.idcardFront = BitmapManager.bitmapToBase64(bitmap);
        } else if (idCardSide.equals("back")) {
            Bitmap bitmap = BitmapManager.createImageThumbnail(filePath);
            ivIDCardBack.setImageBitmap(bitmap);
            tvIDCardBack.setText("点击更换身份证国徽面图片");
            ivCollectFan.setVisibility(View.GONE);
            PublicStaticData.idcardBack = BitmapManager.bitmapToBase64(bitmap);
        }
    }

    /**
     * 识别证件
     *
     * @param side         1身份证正面 2身份证反面 3银行卡
     * @param bitmapBase64 证件图片的base64
     */
    private void recognizeCard(final int side, final String bitmapBase64) {
        // Runs on the worker thread started by ThreadHandlePicture or
        // ThreadHandlePictureLuBanError. The side values 1, 2 and 3 are sent to the server as
        // "type" and decide how ShowResultCardOcr reads the reply.
        SPUtils.setValue(this,"step","41");
        // An empty image stops here, and ShowOcrErr closes the progress dialog that the caller
        // opened.
        if (TextUtils.isEmpty(bitmapBase64)) {
            ShowOcrErr("图片为空，请重新拍摄！");
            return;
        }
        SPUtils.setValue(this,"step","42");
        try {
            LogUtil.e("h-活", "开始请求");
            // Each request carries the millisecond timestamp as a string and a new random UUID
            // nonce, together with the image and the card type.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("verifyType", "ocr");
            String nonce = UUID.randomUUID().toString();
            jsonObject.put("timeStamp", Long.toString(new Date().getTime()));
            jsonObject.put("nonce", nonce);
            jsonObject.put("ocr", bitmapBase64);
            //证件类型
            jsonObject.put("type", side);

            String reqData = jsonObject.toString();
            LogUtil.e("h-活", "开始请求222");
            try {
                // The whole JSON is URL-encoded with UTF-8 before signing, and the signature is
                // computed over that encoded text.
                reqData = URLEncoder.encode(reqData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final String appID = getAppId();
            final String appMacKey = getAppKey();
            // The signature is the MD5Utils result for the UTF-8 bytes of the encoded data
            // followed by the app key. The reply is checked the same way with the same key.
            final String sign = MD5Utils.encryption((reqData + appMacKey).getBytes(Charset.forName("utf-8")));

            LogUtil.e("h-活", "开始请求555");
            HashMap<String, String> map = new HashMap<>();
            // "0" marks the request data as not encrypted. Any entry whose value is empty,
            // including ones added by addLocalParams, is left out of the form body.
            map.put("encrypt", "0");
            map.put("appid", appID);
            map.put("sign", sign);
            map.put("data", reqData);

            map = addLocalParams(map);
            OkHttpClient client = createOkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        builder.add(key, map.get(key));
                    }
                }
            }
            // "webService/interfaces" must be replaced before "webService/interface"; otherwise a
            // trailing "s" would remain. For example, "<base>/webService/interfaces" becomes
            // "<base>/", and the request then goes to "<base>/i/v1/ocr".
            String BaseUrl = getResources().getString(R.string.interface_url_base).replaceAll("webService/interfaces", "").replaceAll("webService/interface", "");
            BaseUrl = BaseUrl + "i/v1/ocr";
            LogUtil.e("h-活-url", "" + BaseUrl);
            RequestBody body = builder.build();
            Request request = new Request.Builder()
                    .url(BaseUrl)
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            // enqueue runs the callbacks on an OkHttp thread rather than the main thread. For that
            // reason, ShowOcrErr and ShowResultCardOcr switch to the UI thread before touching
            // views.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ShowOcrErr("网络请求异常：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The reply is checked in layers. The outer status must be 1, the
                            // signature over "data" must match, and the data is DES-decrypted with
                            // the app key only when "encrypt" is "1". It is then URL-decoded and
                            // parsed, and its own status must also be 1.
                            int status = object.optInt("status");
                            if (status == 1) {
                                SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","43");
                                String dataStart = object.getString("data");
                                String sign = object.getString("sign");
                                String tempSign = MD5Utils.encryption((dataStart + appMacKey).getBytes(Charset.forName("utf-8")));
                                if (sign.equals(tempSign)) {
                                    //数据
                                    String data;
                                    if ("1".equals(object.optString("encrypt"))) {
                                        data = DES.decrypt(dataStart, appMacKey);
                                    } else {
                                        data = dataStart;
                                    }
                                    data = URLDecoder.decode(data, "utf-8");
                                    LogUtil.e("h-活-res4", "" + data);

                                    JSONObject dataJson = new JSONObject(data);
                                    int status2 = dataJson.optInt("status");
                                    if (status2 == 1) {
                                        SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","44");
                                        ShowResultCardOcr(side, bitmapBase64, dataJson);
                                    } else {
                                        ShowOcrErr(dataJson.optString("msg"));
                                    }
                                } else {
                                    ShowOcrErr("接口验签失败!");
                                }
                            } else {
                                ShowOcrErr(object.optString("msg", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while parsing, decrypting or decoding becomes a toast
                            // with the exception message, and the progress dialog closes.
                            ShowOcrErr(e.getMessage());
                        }
                    } else {
                        ShowOcrErr("请求失败!");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ShowOcrErr(e.getMessage());
        }
    }


    /**
     * Safe to call from any thread. It closes the progress dialog first, and a null message is
     * shown as the text "null" because of the string concatenation.
     */
    private void ShowOcrErr(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogCancel();
                Toast.makeText(TakeIDCardPhotoActivity.this, "" + errMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both dialog helpers check the current state and catch exceptions, so repeated calls, or
     * calls made after the window is gone, only log.
     */
    private void DialogCancel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            LogUtil.e("弹窗关闭", "" + e.getMessage());
        }
    }

    private void DialogShow() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtil.e("弹窗显示", "" + e.getMessage());
        }
    }

    /**
     * Closes the progress dialog and then fills the form for side 1 (front), 2 (back) or 3 (bank
     * card). Side 0 only closes the dialog. Missing reply keys read as "" through optString, which
     * the empty checks reject.
     */
    private void ShowResultCardOcr(final int side, final String bitmapBase64, final JSONObject object) {
        //关闭弹窗
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogCancel();
                if (side == 0) {
                    //未知
                } else if (1 == side) {
                    //身份证正面
                    SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","50");
                    final String name = object.optString("name");
                    final String number = object.optString("num");
                    SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","51");
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                        SendMessage("识别信息为空：请重新拍摄身份证人像面！");
                    } else {
                        CustomDialog customDialog = new CustomDialog(TakeIDCardPhotoActivity.this);
                        customDialog.setCancelable(false);
                        customDialog.setTitle("请确认以下识别信息是否正确");
                        customDialog.setMessage("姓名:" + name + "\n\n身份证号:" + number);
                        customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                            @Override
                            public void onCancel(CustomDialog dialog) {
                            }
                        });
                        customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                            @Override
                            public void onConfirm(CustomDialog dialog) {
                               // If the preview thumbnail fails, a marker is recorded and the
                               // remaining steps still run. Unlike setIdCardImage, the stored
                               // front image is the full uploaded Base64, not a thumbnail.
                               try {
                                   SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","52");
                                   Bitmap bitmap = BitmapManager.createImageThumbnail(takeImgFrontUrl);
                                   ivIDCardFront.setImageBitmap(bitmap);
                               } catch (Exception e){
                                   SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","53:"+e.getMessage());
                               }

                                tvIDCardFront.setText("点击更换身份证头像面图片");
                                ivCollectZheng.setVisibility(View.GONE);
                                etName.setText(name);
                                etNumber.setText(number);
                                PublicStaticData.idcardFront = bitmapBase64;
                                PublicStaticData.idcardName = name;
                                PublicStaticData.idcardNumber = number;
                            }
                        });
                        customDialog.show();
                    }

                } else if (2 == side) {
                    //身份证反面
                    String signDate = object.optString("start");
                    String expiryDate = object.optString("end");
                    if (!TextUtils.isEmpty(signDate) && !TextUtils.isEmpty(expiryDate)) {
                        Bitmap bitmap = BitmapManager.createImageThumbnail(takeImgBackUrl);
                        ivIDCardBack.setImageBitmap(bitmap);
                        tvIDCardBack.setText("点击更换身份证国徽面图片");
                        ivCollectFan.setVisibility(View.GONE);
                        // The raw "start-end" text is kept unless the start has exactly 8
                        // characters. Then "20170520" and "20270520" become
                        // "2017.05.20-2027.05.20"; an end containing 长期 or of any other length is
                        // kept unchanged.
                        String stringTime = signDate + "-" + expiryDate;
                        try {
                            boolean isUrl = signDate.length() == 8;
                            if (isUrl) {
                                String startTime = signDate.substring(0, 4) + "." + signDate.substring(4, 6) + "." + signDate.substring(6, 8);
                                String endTime = expiryDate;
                                if (!expiryDate.contains("长期")) {
                                    if (expiryDate.length() == 8) {
                                        boolean isUrlEnd = expiryDate.length() == 8;
                                        if (isUrlEnd) {
                                            endTime = expiryDate.substring(0, 4) + "." + expiryDate.substring(4, 6) + "." + expiryDate.substring(6, 8);
                                        }
                                    }
                                }
                                stringTime = startTime + "-" + endTime;
                            }
                        } catch (Exception e) {
                        }
                        etTime.setText(stringTime);
                        PublicStaticData.idcardBack = bitmapBase64;
                        PublicStaticData.idcardSignDate = signDate;
                        PublicStaticData.idcardExpiryDate = expiryDate;
                    } else {
                        SendMessage("识别信息为空：请重新拍摄身份证国徽面");
                    }
                } else if (3 == side) {
                    //银行卡正面
                    final String BankCardNumber = object.optString("num");
                    if (TextUtils.isEmpty(BankCardNumber)) {
                        SendMessage("没有识别到内容!");
                    } else {
                        etBank.setText(BankCardNumber);
                    }
                }
            }
        });
    }


    /**
     * 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
     *
     * @param imgFile 图片文件
     * @return 图片的Base64字符串
     */
    public String FileToBase64New(File imgFile) throws IOException {
        // Reads the file in 1 KB chunks into memory. Base64.DEFAULT inserts line breaks into the
        // output, and those breaks are part of the string sent as "ocr".
        byte[] buffer = new byte[1024];
        byte[] data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(imgFile);
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        data = out.toByteArray();
        //进行Base64编码
        return Base64.encodeToString(data, Base64.DEFAULT);
    }


    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    private Bitmap fileToBitmap(File imgFile) {
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }

    /**
     * The progress dialog opens on the calling thread before the worker starts, and every result
     * or error path closes it through ShowOcrErr or ShowResultCardOcr. Side strings map to server
     * types: "bankCard" to 3, "front" to 1 and "back" to 2.
     */
    private void ThreadHandlePicture(final String idCardSide, final File file) {
        DialogShow();
        SPUtils.setValue(this,"step","31");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file != null) {
                        SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","32");
                        String base64 = FileToBase64New(file);
                        SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","33");
                        if (idCardSide.equals("bankCard")) {
                            recognizeCard(3, base64);
                        } else if (idCardSide.equals("front")) {
                            SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","34");
                            recognizeCard(1, base64);
                        } else if (idCardSide.equals("back")) {
                            recognizeCard(2, base64);
                        }
                    }
                } catch (Exception e){
                    // A read failure, such as a missing capture file, records a marker and shows
                    // its message as a toast.
                    SPUtils.setValue(TakeIDCardPhotoActivity.this,"step","35："+e.getMessage());
                    ShowOcrErr("图片读取失败：" + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Has the same side mapping as ThreadHandlePicture but always reads the original uncompressed
     * file from the given path.
     */
    private void ThreadHandlePictureLuBanError(final String idCardSide, final String filePath) {
        //压缩失败时直接使用原图
        DialogShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    String base64 = FileToBase64New(file);

                    if (idCardSide.equals("bankCard")) {
                        recognizeCard(3, base64);
                    } else if (idCardSide.equals("front")) {
                        recognizeCard(1, base64);
                    } else if (idCardSide.equals("back")) {
                        recognizeCard(2, base64);
                    }
                } catch (Exception e){
                    ShowOcrErr("图片读取失败：" + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * 图片按尺寸压缩
     *
     * @param bitMap 原图
     * @return 压缩后的图片
     */
    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize = 50.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 100 is used only to measure size. The size is found with integer division:
        // 51,199 bytes gives 49 KB, which is not over the limit, while 204,800 bytes gives 200 KB.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        //将字节换成KB
        double mid = b.length / 1024;
        LogUtil.e("图片3：",""+b.length);
        LogUtil.e("图片4：",""+mid);
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            // The ratio is taken as a square root so that both sides shrink together. For example,
            // 200 KB against a 50 KB limit gives 4, and dividing the width and height by 2 leaves
            // about a quarter of the area.
            LogUtil.e("图片5：",""+i);
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍

            bitMap = BitmapManager.zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));


        }
        // Bitmaps at or under the 50 KB limit are returned unchanged.
        return bitMap;
    }


}
