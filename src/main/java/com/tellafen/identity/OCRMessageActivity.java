/*
 * Shows the identity-card fields recognised from the front-side photo, lets the user correct the
 * name and number, and drives the next verification step. onCreate fills the views from the
 * launching Intent's extras. When idcardPic is "2", it also starts a back-side capture through the
 * Baidu OCR camera, the in-app CameraActivity or the system camera, and onActivityResult either
 * stores the captured back image path in takeimgBack or finishes the screen. The next button
 * validates the input, confirms it in a dialog, runs a secondary check through VerifyStateManager
 * and then calls next(). next() either forwards everything to the following screen or sends an
 * encrypted, MAC-signed request on a worker thread that opens the returned URL in Alipay. The
 * worker thread reports back only through handler message codes, which map onto the numbered
 * dialogs built in onCreateDialog, with messagestr carrying the text for dialog 5.
 */
package com.tellafen.identity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.identity.Interface.VerifyStateManager;
import com.tellafen.identity.cam.camera.CameraActivity;
import com.tellafen.identity.cam.utils.ScreenUtils;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  OCR识别结果获取展示类
 */
public class OCRMessageActivity extends BaseActivity {

    /**
     * Request code for the system camera launched by cam(); onActivityResult matches it before
     * copying takeimgBacktemp into takeimgBack.
     */
    private static final int REQUEST_CODE_CAMERA_ORGIN = 1998;


    /**
     * name and num start as the OCR values and are overwritten with the trimmed edited text when
     * next is pressed, so next() and the worker thread send what the user confirmed.
     */
    private String name;
    private String num;
    private String takeimg;
    private String takeimgBack;
    /**
     * Path chosen before a back-side capture starts. It is copied into takeimgBack only after the
     * camera result confirms a back image, so a failed or wrong capture leaves takeimgBack unset
     * and next() sends an empty "cardback".
     */
    private String takeimgBacktemp;
    /**
     * A type of 2 means a CorpInfoModel arrived under "ITT_MODEL"; next() passes both on
     * unchanged.
     */
    private int type;
    private CorpInfoModel corpInfoModel;

    private String hideConfirm;
    private EditText nametext = null;
    private EditText numtext = null;
    private TextView addresstext = null;
    private TextView sextext = null;
    private TextView nationtext = null;
    private TextView birthtext = null;
    private ImageView headimage = null;
    private String headimgbase64;
    private String idcardPic;

    /**
     * Expected name and ID number from the caller. When they are non-empty, the edited values must
     * match them case-insensitively, or the next button shows a mismatch tip instead of
     * continuing.
     */
    private String realName = "";
    private String realIdcard = "";

    private Button returnBtn = null;
    private Button nextBtn = null;

    /**
     * Written by the worker thread just before it posts message 5, and read by onCreateDialog(5)
     * as the dialog text.
     */
    private String messagestr = "";//提示框显示的信息

    private String interface_url_base = "";
    private String interface_appID = "";
    private String interface_appMacKey = "";
    /**
     * Raw response of the HTTP post; "1" and "2" are treated as status markers rather than parsed
     * as JSON.
     */
    private String deCodeData = null;

    AlertDialog.Builder builder = null;
    /**
     * ProgressDialog shown for handler message 4 (dialog id 1). onCreateDialog, the negative
     * button of the install prompt and onResume dismiss it.
     */
    ProgressDialog dialog = null;
    /**
     * Copied from TxSDKActivity; "1" selects the forwarding route in next() and relabels the next
     * button.
     */
    private String iszmrz;//是否人脸认证

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_message);

        // Endpoint and credentials used by next(). The base URL comes from resources, while the
        // app ID and MAC key are static fields of TxSDKActivity, which must already be set when
        // this screen opens.
        interface_url_base = getResources().getString(R.string.interface_url_base);
        iszmrz = TxSDKActivity.rzleixing;
        interface_appID = TxSDKActivity.interface_appID;
        interface_appMacKey = TxSDKActivity.interface_appMacKey;

        Intent intent = getIntent();
        type = intent.getIntExtra("ITT_TYPE", 0);
        if(type == 2){
            corpInfoModel = (CorpInfoModel) intent.getSerializableExtra("ITT_MODEL");
        }


        // getExtras returns null when the Intent carries no extras, so the bundle reads below
        // require the caller to always supply them.
        Bundle bundle = getIntent().getExtras();   //获取传递过来的Bundle
        realName = intent.getStringExtra("realName");
        realIdcard = intent.getStringExtra("realIdcard");
        name = bundle.getString("name");
        num = bundle.getString("num");
        String address = bundle.getString("address");
        String sex = bundle.getString("sex");
        String nation = bundle.getString("nation");
        String birth = bundle.getString("birth");
        // "cardhead" is a Base64 face image. It is decoded here for display and kept as the
        // original string in headimgbase64 for forwarding; the image view is only set when
        // decoding yields a bitmap.
        Bitmap cardhead =  BitmapManager.base64ToBitmap(bundle.getString("cardhead"));
        headimgbase64 = bundle.getString("cardhead");

        takeimg = bundle.getString("takeimg");
        idcardPic = bundle.getString("idcardPic");
        hideConfirm = intent.getStringExtra("hideConfirm");
        bd = intent.getBooleanExtra("bd",false);

        nametext = (EditText) findViewById(R.id.peoplename);
        numtext = (EditText) findViewById(R.id.peoplecardnum);
        addresstext = (TextView) findViewById(R.id.address);
        sextext = (TextView) findViewById(R.id.sex);
        nationtext = (TextView) findViewById(R.id.nation);
        birthtext = (TextView) findViewById(R.id.birth);
        headimage = (ImageView) findViewById(R.id.peopleheadimg);

        nametext.setText(name);
        numtext.setText(num);
        addresstext.setText(address);
        nationtext.setText(nation);
        sextext.setText(sex);
        birthtext.setText(birth);
        if(cardhead != null)
            headimage.setImageBitmap(cardhead);

        returnBtn = (Button) findViewById(R.id.return_firsh);
        // Opens TxSDKActivity again with the same idcardPic, hideConfirm, telno and bd values so
        // the capture flow restarts with identical options; this screen itself is not finished.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OCRMessageActivity.this, TxSDKActivity.class);
                intent.putExtra("idcardPic",idcardPic);
                intent.putExtra("hideConfirm",hideConfirm);
                intent.putExtra("telno",TxSDKActivity.telno);
                intent.putExtra("bd",bd);
                startActivity(intent);

            }
        });

        nextBtn = (Button) findViewById(R.id.next_message);
        if(iszmrz.equals("1")){
            nextBtn.setText("下一步");
        }
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in a fixed order and only the first failing rule sets str: empty
                // name, empty number, name pattern, number pattern, then a mismatch against
                // realName, then against realIdcard.
                name = nametext.getText().toString().trim();
                num = numtext.getText().toString().trim();
                String str = "";
                if (name.replace(" ", "").equals("") || TextUtils.isEmpty(name)) {
                    str = "请输入姓名";
                } else if (num.replace(" ", "").equals("") || TextUtils.isEmpty(num)) {
                    str = "请输入身份证号";
                } else if (!PatchUtils.match("^[\\u4e00-\\u9fa5\\·\\•]{2,32}$", name)) {
                    str = "姓名可能输入有误";
                } else if (!PatchUtils.match("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)", num)) {
                    str = "身份证号可能输入有误";
                }else if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(realName) && !TextUtils.equals(realName.toUpperCase(),name.toUpperCase())){
                    if("1".equals(getString(R.string.identity_yunchuangbanzhao))){
                        str = getString(R.string.identity_yunchuangbanzhao_ocr_check_tip);
                    }else {
                        str = "识别出的身份证号验证不一致，可能识别有误，请重新拍摄身份证正面（识别结果：姓名 " + name +" 身份证号 "+num+"）";
                    }
                }else if(!TextUtils.isEmpty(num) && !TextUtils.isEmpty(realIdcard) && !TextUtils.equals(realIdcard.toUpperCase(),num.toUpperCase())){
                    if("1".equals(getString(R.string.identity_yunchuangbanzhao))){
                        str = getString(R.string.identity_yunchuangbanzhao_ocr_check_tip);
                    }else {
                        str = "识别出的身份证号验证不一致，可能识别有误，请重新拍摄身份证正面（识别结果：姓名 " + name +" 身份证号 "+num+"）";
                    }
                }
                if (!TextUtils.isEmpty(str) ) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OCRMessageActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage(str);
                    dialog.setPositiveButton("确定", null);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                } else {
                    //确认弹框
                    nextBtn.setEnabled(false);
                    // The button is disabled before the confirmation appears so repeated taps
                    // cannot start several checks. Every outcome that stays on this screen
                    // (negative button, back, a valid result, an exception) re-enables it.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OCRMessageActivity.this);
                    dialog.setTitle("请确认信息");
                    dialog.setMessage("姓名："+ name + "\n身份证号：" + num);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The secondary check sends only the ID number. JSONObject.getString
                            // throws when returnCode or returnMessage is missing, and that
                            // exception, like any other here, lands in the catch block, which
                            // proceeds with next() as if the check had passed.
                            try{
                                JSONObject json = new JSONObject();
                                json.put("idcard",num);
                                VerifyStateManager manager = new VerifyStateManager(getApplicationContext());
                                JSONObject jsonObj = manager.getSecondVerifyResult(json,interface_appMacKey,interface_appID);
                                String returnCode = jsonObj.getString("returnCode");
                                String returnMessage = jsonObj.getString("returnMessage");
                                // When "valid" is present, true continues and false shows the
                                // message (rewritten by PatchUtils.changeMsg) on
                                // VerifyStateActivity and closes this screen. When "valid" is
                                // absent, returnMessage is shown the same way.
                                if(jsonObj.has("valid")){
                                    boolean valid = jsonObj.getBoolean("valid");
                                    String message = jsonObj.getString("message");
                                    int mcode = jsonObj.getInt("mcode");
                                    if(valid){
                                        nextBtn.setEnabled(true);
                                        next();
                                    }else{
                                        message=PatchUtils.changeMsg(getApplicationContext(),message);
                                        Toast.makeText(OCRMessageActivity.this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(OCRMessageActivity.this,VerifyStateActivity.class);
                                        intent.putExtra("message", message);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else{
                                    Toast.makeText(OCRMessageActivity.this.getApplicationContext(),returnMessage,Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(OCRMessageActivity.this,VerifyStateActivity.class);
                                    intent.putExtra("message", returnMessage);
                                    startActivity(intent);
                                    finish();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                nextBtn.setEnabled(true);
                                next();
                            }
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            nextBtn.setEnabled(true);
                        }
                    });
                    // Dismissing with back fires onCancel rather than the negative button, so both
                    // handlers must restore the button.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            nextBtn.setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        });


        //idcardPic为2时需拍摄身份证国徽面
        //True 百度云OCR识别
        if(!TextUtils.isEmpty(idcardPic) && "2".equals(idcardPic)){

            // A true bd opens the Baidu OCR camera. Otherwise the in-app CameraActivity opens
            // directly only when identity_cam_back is not "1" and the device is neither a
            // large-screen layout nor a tall screen; all other devices get a prompt leading to the
            // system camera.
            if(bd){
                startBaiduOCR();
            }else {
                String s = Build.DEVICE;
                String s1 = Build.PRODUCT;
                if(!"1".equals(getString(R.string.identity_cam_back)) && !isTabletDevice(getApplicationContext()) && !isLongDevice(getApplicationContext())){
                    CameraActivity.toCameraActivity(OCRMessageActivity.this, 2);
                }else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OCRMessageActivity.this);
                    builder.setTitle("操作提示");
                    builder.setMessage("请继续拍摄身份证国徽面");
                    builder.setPositiveButton("拍摄国徽面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // cam() can throw; for instance, FileProvider.getUriForFile throws
                                // IllegalArgumentException when no provider matches the authority
                                // or the path is not covered, so the fallback opens the in-app
                                // camera instead.
                                cam();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CameraActivity.toCameraActivity(OCRMessageActivity.this, 2);
                            }
                        }
                    });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(OCRMessageActivity.this.getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    // The prompt cannot be dismissed except through its buttons, so the user must
                    // either capture the back side or leave the screen.
                    builder.setCancelable(false);//点击对话框以外的区域是否让对话框消失
                    builder.show();
                }
            }
        }
    }

    /**
     * Masks the size bits of screenLayout; LARGE and XLARGE count as tablets, while NORMAL and
     * SMALL do not.
     */
    private boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isLongDevice(Context context) {
        // Height over width as reported by ScreenUtils. For example, 2160/1080 = 2.0 counts as
        // long, while 1920/1080 ≈ 1.78 does not. The float cast avoids integer division, which
        // would give 1 for both.
        float screenProp = (float) ScreenUtils.getScreenHeight(OCRMessageActivity.this) / ScreenUtils.getScreenWidth(OCRMessageActivity.this);
        return screenProp > 1.8;
    }

    //拍摄身份证反面
    private void cam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without mounted external storage, nothing is launched; a toast is shown and the method
        // returns.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quasadex/identity";
            File  dirFirstFolder = new File(path);//创建文件夹
            if (!dirFirstFolder.exists()) {//如果不存在
                dirFirstFolder.mkdirs();//创建文件夹
            }
            // A millisecond timestamp keeps each capture file distinct. The path is kept in
            // takeimgBacktemp so onActivityResult can check that the camera actually wrote it.
            takeimgBacktemp  = path + "/" + System.currentTimeMillis() + "idcardBack"+ ".jpg";
            // 从文件中创建uri
            Uri imageUri = Uri.fromFile(new File(takeimgBacktemp));
            // The camera app receives a FileProvider content Uri instead of a file Uri, since
            // passing file Uris to other apps throws FileUriExposedException on newer Android
            // versions. The authority is the process name plus ".identity.provider", e.g.
            // "com.example.app.identity.provider", and must match a declared provider.
            String processName = getApplicationInfo().processName;
            String fileProviderAuthority = processName + ".identity.provider";
            imageUri = getContentUriFromUri(fileProviderAuthority, getApplicationContext(), imageUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA_ORGIN);
    }



    /**
     * Converts only "file" scheme Uris through FileProvider; content or other schemes come back
     * unchanged, and null gives null.
     */
    public static Uri getContentUriFromUri(String FILE_PROVIDER_AUTHORITY, Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri outputUri = uri;
        String uriStr = uri.getScheme();
        if ("file".equals(uriStr)) {
            File file = new File(uri.getPath());
            outputUri = getContentUriFromFile(FILE_PROVIDER_AUTHORITY,context, file);
        }
        return outputUri;
    }

    public static Uri getContentUriFromFile(String FILE_PROVIDER_AUTHORITY, Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        return uri;
    }

    /**
     * Request code for the Baidu camera; bd is read from the "bd" extra in onCreate and chooses
     * between this camera and the others.
     */
    private static final int REQUEST_CODE_CAMERA = 1999;
    private boolean bd = false;
    /**
     * Uses the same timestamped target path as cam(), but hands it to the Baidu camera screen as
     * "outputFilePath". The contentType "IDCardBack" is echoed back in the result for
     * onActivityResult to check.
     */
    private void startBaiduOCR() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quasadex/identity";
        File dirFirstFolder = new File(path);//创建文件夹
        if (!dirFirstFolder.exists()) {//如果不存在
            dirFirstFolder.mkdirs();//创建文件夹
        }

        takeimgBacktemp = path + "/" + System.currentTimeMillis() + "idcardBack"+ ".jpg";

        Intent intent = new Intent(OCRMessageActivity.this, com.baidu.ocr.ui.camera.CameraActivity.class);
        intent.putExtra("outputFilePath",takeimgBacktemp);
        intent.putExtra("nativeEnable", true);
        boolean nativeManual = false;
        String manualStr = getString(R.string.identity_ocr_auto);
        if("1".equals(manualStr)){
            nativeManual = true;
        }
        // 设置是否手动选择本地识别还是在线识别
        intent.putExtra("nativeEnableManual", nativeManual);
        intent.putExtra("contentType", "IDCardBack");
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private ProgressDialog mProgressDialog;

    /**
     * Builds the spinner once and reuses it on later calls. A theme of 0 or less uses the default
     * theme, and the title is replaced only when non-empty, so otherwise an earlier title stays.
     */
    private void showProgress(String title, String msg, int theme) {
        if (mProgressDialog == null) {
            if (theme > 0) {
                mProgressDialog = new ProgressDialog(this, theme);
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Does nothing if showProgress never ran; the dialog object is kept for reuse.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request checks are independent ifs, so each code is examined by its own block.
        // Request 17 with result 18 carries the in-app camera's image path, read via
        // CameraActivity.getImagePath; any other result for 17, or an empty path, finishes the
        // screen.
        if (requestCode == 17 && resultCode == 18) {
            String path = CameraActivity.getImagePath(data);
            if (!TextUtils.isEmpty(path)) {
                takeimgBack = path;
            } else {
                Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (requestCode == 17 && resultCode != 18) {
            Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
            finish();
        }
        // For the Baidu camera, a missing result Intent, a missing contentType or a front-side
        // result all finish the screen; only "IDCardBack" copies the temporary path into
        // takeimgBack.
        if (requestCode == REQUEST_CODE_CAMERA && data != null) {
            String contentType = data.getStringExtra("contentType");

            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront".equals(contentType)) {
                    Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("IDCardBack".equals(contentType)) {
                    takeimgBack = takeimgBacktemp;
                }
            }else {
                Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else if (requestCode == REQUEST_CODE_CAMERA ) {
            Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
            finish();
        }

        // For the system camera, RESULT_OK alone is not enough: the file must also exist at
        // takeimgBacktemp. If it is absent, only a toast is shown and the screen stays open with
        // takeimgBack unset.
        if (requestCode == REQUEST_CODE_CAMERA_ORGIN) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                File file = new File(takeimgBacktemp);
                if(!file.exists()){
                    Toast.makeText(getApplicationContext(), "请拍摄身份证照片", Toast.LENGTH_LONG).show();
                }else{
                    takeimgBack = takeimgBacktemp;
                }
            }
        }
    }

    private void next(){

        String address = addresstext.getText().toString();
        String sex = sextext.getText().toString();
        // Only the exact text "男" maps to "1"; any other value, including an empty one, becomes
        // "0".
        if(sex.equals("男")){
            sex = "1";
        }else{
            sex = "0";
        }
        String nation = nationtext.getText().toString();
        String birth = birthtext.getText().toString();

        // When iszmrz is "1", all fields go to IdCardBackgroundActivity if the cardback resource
        // is "1", otherwise to FaceLiveActivity; this screen stays on the back stack.
        if(iszmrz.equals("1")){
            Intent intent = null;
            if(getApplication().getString(R.string.cardback).equals("1")){
                intent = new Intent(OCRMessageActivity.this, IdCardBackgroundActivity.class);
            }else{
                intent = new Intent(OCRMessageActivity.this, FaceLiveActivity.class);
            }
            intent.putExtra("name", name);
            intent.putExtra("num", num);
            intent.putExtra("address", address);
            intent.putExtra("sex", sex);
            intent.putExtra("nation", nation);
            intent.putExtra("birth", birth);
            intent.putExtra("cardhead", headimgbase64);
            intent.putExtra("takeimg", takeimg);
            intent.putExtra("takeimgBack",takeimgBack);
            // The back image is sent both as a path and as a Base64 thumbnail built by
            // BitmapManager; with no back capture, "cardback" is an empty string.
            if(!TextUtils.isEmpty(takeimgBack)){
                intent.putExtra("cardback", BitmapManager.bitmapToBase64(BitmapManager.createImageThumbnail(takeimgBack)));
            }else{
                intent.putExtra("cardback", "");
            }

            intent.putExtra("ITT_TYPE",type);
            if(type == 2){
                intent.putExtra("ITT_MODEL",corpInfoModel);
            }

            startActivity(intent);
        }else{
            // The network call runs off the main thread, as Android forbids network I/O there, and
            // talks to the UI only through handler messages.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    //显示认证中提示
                    message.what = 4;
                    // Message 4 shows the progress dialog (id 1) before the request starts.
                    handler.sendMessage(message);
                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("cert_name", name);
                        dataJson.put("cert_no", num);
                        dataJson.put("verifyModel", "10010");//支付宝认证模式
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String secretkey = "DES_SECRET_KEY";//加密密钥
                    try {
                        // The business fields are URL-encoded, DES-encrypted with secretkey and
                        // placed in "data". macValue is the lowercase digest of that encrypted
                        // string keyed with interface_appMacKey, and the server reply is checked
                        // the same way.
                        String data = DES.encrypt(HttpUtil.json_urlencode(dataJson), secretkey);
                        JSONObject json = new JSONObject();
                        json.put("data", data);
                        //appid
                        json.put("appId", interface_appID);
                        //接口代号
                        json.put("interfaceCode", "0002");
                        json.put("codeType", HbTxConfig.codeType);
                        //生成的摘要信息
                        String macValue = SHA256.getHmacMd5Str(interface_appMacKey, data).toLowerCase();
                        json.put("macValue", macValue);
                        String reqjson = HttpUtil.json_urlencode(json);
                        //发送请求
                        JSONObject datajson = null;
                        deCodeData = HttpUtil.httpPost(interface_url_base, reqjson);
                        // "1" and "2" are compared before any JSON parsing and route to handler
                        // messages 3 and 2, which both end in the connection-error dialog.
                        if (deCodeData.equals("1")) {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else if (deCodeData.equals("2")) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            //解析返回的数据  返回的是一个json数据
                            JSONObject returncontent = new JSONObject(deCodeData);
                            //返回的摘要信息
                            String returnmacValue = returncontent.getString("macValue");
                            //根据返回验证摘要信息  判断数据是否合法
                            String returnZy = SHA256.getHmacMd5Str(interface_appMacKey, returncontent.getString("data")).toLowerCase();
                            //验证是否合法  返回的签名与自己生成的签名对比
                            if (returnZy.equals(returnmacValue)) {
                                //对返回的第一个data进行解密处理
                                String deCodeData = DES.decrypt(returncontent.getString("data"), secretkey);
                                deCodeData = URLDecoder.decode(deCodeData, "utf-8");
                                datajson = new JSONObject(deCodeData);
                            } else {
                                Message msg = new Message();
                                msg.what = 5;
                                messagestr = "安全性检验失败";
                                handler.sendMessage(msg);
                            }
                            // A returnCode of "0000" hands returnUrl to doVerify; any other code
                            // shows returnMessage through message 5. Exceptions in this block are
                            // printed and otherwise ignored.
                            if (!datajson.getString("returnCode").equals("0000")) {
                                Message msg = new Message();
                                msg.what = 5;
                                messagestr = datajson.getString("returnMessage");
                                handler.sendMessage(msg);
                            } else {
                                doVerify(datajson.getString("returnUrl"));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            thread.start();
        }

    }

    /**
     * Appends the label of each empty argument in order and then a retake suffix. For example, an
     * empty name and birth give "用户名出生日期为空，请重新拍摄", while all filled gives "". A null argument
     * throws NullPointerException from equals.
     */
    private String parameterNotEmpty(String name, String num, String address, String nation, String birth, String headimgbase64){
        String str = "";
        if(name.equals("")){
            str += "用户名";
        }
        if(num.equals("")){
            str += "身份证号";
        }
        if(address.equals("")){
            str += "住址";
        }
        if(nation.equals("")){
            str += "民族";
        }
        if(birth.equals("")){
            str += "出生日期";
        }
        if(headimgbase64.equals("")){
            str += "证件照";
        }
        if(!str.equals("")){
            str += "为空，请重新拍摄";
        }

        return str;
    }

    private void doVerify(String url) {

        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            startActivity(intent);
        } else {
            //没有找到支付宝的客户端
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. It maps worker
     * codes: 1 to the install prompt, 2 and 3 to the connection error, 4 to the spinner, and 5 to
     * the messagestr notice.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new AlertDialog.Builder(OCRMessageActivity.this).setMessage("是否下载并安装支付宝完成认证?").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
                    break;
                case 2:
                    // Codes 2 and 3 request dialog ids 4 and 3, which build the same
                    // connection-error dialog.
                    showDialog(4);
                    break;

                case 3:
                    showDialog(3);
                    break;
                case 4:
                    showDialog(1);
                    break;
                case 5:
                    showDialog(5);
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any open spinner is closed first so a result dialog replaces it rather than stacking on
        // top.
        if (dialog != null) {
            dialog.dismiss();
        }
        switch (id) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The new spinner is stored in dialog so later dialogs, onResume and the install
                // prompt's negative button can close it.
                dialog = new ProgressDialog(OCRMessageActivity.this);
                dialog.setTitle("请稍候");
                dialog.setIndeterminate(true);
                dialog.setMessage("认证中，请稍候···");
                dialog.setCancelable(true);
                return dialog;
            case 2:

                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(OCRMessageActivity.this);
                builder.setMessage("请求超时，请重新认证");
                builder.setTitle("错误信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();

            // No break: id 3 falls through to the id 4 connection-error dialog.
            case 3:

            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(OCRMessageActivity.this);
                builder.setMessage("连接不到服务器，请检查网络或者联系服务商");
                builder.setTitle("错误信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();
            // Text comes from messagestr, as set by the worker thread before it posted message 5.
            case 5:
                if (dialog != null) {
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(OCRMessageActivity.this);
                builder.setMessage(messagestr);
                builder.setTitle("友情提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();
        }
        return null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example after the app opened by doVerify, closes a spinner
        // still left from the request.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
