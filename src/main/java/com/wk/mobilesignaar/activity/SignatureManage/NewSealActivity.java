/*
 * Creates a new seal from the user's signing certificate or a picked image and saves it to the
 * server. initData reads the passCode, device id and commonCert preferences and the userType and
 * type extras, then either opens another screen for a result, opens the gallery, or starts seal
 * creation from the certificate. newSeal and onActivityResult write the seal fields (picPath,
 * sealName, sealSN, sealBase64, certCN) from a creation result. They then reload seals through
 * PDFApplication.asyncLoadSeals, whose success and failure callbacks both call saveSeal, which
 * sends those fields with SendRequest.saveSeal. Nearly every other branch ends by calling
 * finish(), so the activity only lives as long as one creation flow.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SealConvertActivity;
import com.wk.mobilesignaar.activity.SealCropActivity;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.i.Setting;
import com.tellafen.identity.util.BitmapManager;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewSealActivity extends BaseActivity {

    /**
     * Request codes for the two gallery picks: SELECT_PHOTO leads to a transparency check and then
     * newSeal, and SELECT_PHOTO1 sends the picked file on to SealCropActivity.
     */
    private static int SELECT_PHOTO = 103;
    private static int SELECT_PHOTO1 = 104;

    /**
     * Read from preferences in initData, put in newSealImage's request and passed to
     * SendRequest.saveSeal.
     */
    private String passCode = "";
    private Cert cert = null;
    /**
     * sealB64 stays empty unless the SELECT_PHOTO branch fills it with the picked file's Base64
     * before calling newSeal, so only that path sends a picture in the creation request.
     */
    private String certB64 = "";
    private String sealB64 = "";
    /**
     * Set in newSeal as the certificate's subject item (0, 0) plus a fixed suffix, and replaced
     * only by a non-empty "sealName" from a creation result.
     */
    private String sealName = "";
    /**
     * Both default to -1 when the extra is missing; with userType -1 initData starts nothing and
     * the activity stays open with an empty layout.
     */
    private int userType = -1;
    private int type = -1;
    /**
     * Filled from a creation result and read by saveSeal; picPath holds the URL-encoded form of
     * the "picture" value.
     */
    private String picPath = "";
    private String sealTypeId = "";
    private String sealSN = "";
    private String sealBase64 = "";
    /**
     * deviceSN comes from the "deviceId" preference; commonCert picks which signing certificate is
     * used; certCN is copied from the chosen certificate and sent as both userName and a saveSeal
     * argument.
     */
    private String deviceSN = "";
    private String commonCert = "";
    private String certCN = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_new_seal;
    }

    @Override
    public void initView() {
        // Created once here so the showMyDialog and hideMyDialog calls in the load and save
        // callbacks reuse the same dialog.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // Preferences are read before branching because the certificate lookup matches on
        // commonCert and saveSeal needs passCode and deviceSN.
        passCode = SPUtils.getString("passCode", "");
        deviceSN = SPUtils.getString("deviceId", "");
        commonCert = SPUtils.getString("commonCert", "");
        userType = getIntent().getIntExtra("userType", -1);
        type = getIntent().getIntExtra("type", -1);
        // For userType 0, types 1 and 3 open SealConvertActivity with different color, cut and
        // title extras, and type 0 uses newSealImage only when the ms_is_show_imgSeal resource is
        // "0"; for userType 1, type 1 opens the converter, type 2 picks then crops, and any other
        // type picks then checks. Example: userType 1, type 2 leads to selectImg1, then
        // SELECT_PHOTO1, then the crop screen.
        if (userType == 0) {
            if (type == 1) {
                startActivityForResult(new Intent(NewSealActivity.this, SealConvertActivity.class).putExtra("userType", userType).putExtra("color", "0").putExtra("cut", "1").putExtra("title", "方章"), 9901);
            } else if (type == 3) {
                String yzqAddImage;
                // Inverts the resource flag: "0" gives yzqAddImage "1", and any other value gives
                // "0".
                if (getString(R.string.ms_is_show_imgSeal).equals("0")) {
                    yzqAddImage = "1";
                } else {
                    yzqAddImage = "0";
                }
                startActivityForResult(new Intent(NewSealActivity.this, SealConvertActivity.class).putExtra("userType", userType).putExtra("color", "1").putExtra("cut", "0").putExtra("yzqAddImage", yzqAddImage).putExtra("title", "手签"), 9901);
            } else if (type == 0) {
                if (getString(R.string.ms_is_show_imgSeal).equals("0")) {
                    newSealImage();
                } else {
                    newSeal();
                }
            } else {
                newSeal();
            }
        } else if (userType == 1) {
            if (type == 1) {
                // Code 9901 results are only used to close this activity in onActivityResult, so
                // these branches just launch the converter.
                startActivityForResult(new Intent(NewSealActivity.this, SealConvertActivity.class).putExtra("userType", userType).putExtra("title", "圆章"), 9901);
            } else if (type == 2) {
                selectImg1();
            } else {
                selectImg();
            }
        }
    }

    //选择图片
    public void selectImg() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    //选择图片后裁剪
    public void selectImg1() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO1);
    }

    //印章制作
    private void newSeal() {
        try {
            List<Cert> allSignCertList = new ArrayList<>();
            // Collects every signing certificate from the provider manager, then keeps the one
            // whose subject item (7, 0) equals commonCert; the loop does not break, so with
            // several matches the last one wins.
            CertUtil.getProviderManager(this).reset();
            int certCount = CertUtil.getProviderManager(this).getSignCertCount();
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(this).getSignCert(i));
            }

            for (int j = 0; j < allSignCertList.size(); j++) {
                if (commonCert.equals(allSignCertList.get(j).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(j);
                }
            }
            if (cert != null) {
                // The certificate's DER encoding in Base64 without line breaks.
                certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                sealName = cert.getSubjectItem(0, 0) + "的签章";
                certCN = cert.getSubjectItem(7, 0);
                Log.e("wkNewSeal", certB64 + "||||" + sealName + "||||" + certCN);
                // sealStart and sealExprie are the certificate's validity bounds in epoch
                // milliseconds from Date.getTime().
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("certB64", certB64);
                jsonObject.put("sealB64", sealB64);
                jsonObject.put("sealName", sealName);
                jsonObject.put("userType", userType);
                jsonObject.put("userName", certCN);
                jsonObject.put("sealOwner", cert.getSubjectItem(0, 0));
                jsonObject.put("sealStart", cert.getNotBefore().getTime());
                jsonObject.put("sealExprie", cert.getNotAfter().getTime());

                // Only userType 0 adds verification fields, taking isVerify from the "writingRec"
                // setting and verifyName from subject item (0, 0).
                if (userType == 0) {
                    String writingRec = Setting.getSetting(this, "writingRec");
                    jsonObject.put("isVerify", writingRec);
                    jsonObject.put("verifyName", cert.getSubjectItem(0, 0));
                }
                // The success JSON must hold pictureType, picture, sealSerialNumber and
                // sealBase64; a missing key makes getString throw, and the outer catch closes the
                // activity even though pictureType is only logged.
                new GetSealByCert(NewSealActivity.this).CreateSeal(
                        jsonObject.toString(),
                        new ISealCreateListener() {
                            @Override
                            public void onSealCreateSuccess(String json) {
                                Log.e("wk", "onSealCreateSuccessJson==" + json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    Log.e("wk", "pictureType==" + jsonObject.getString("pictureType"));
                                    picPath = jsonObject.getString("picture");
                                    // Encoded here so saveSeal can pass it on unchanged; for
                                    // example "a b/c" becomes "a+b%2Fc".
                                    picPath = URLEncoder.encode(picPath, "UTF-8");

                                    // A missing sealName only throws inside this inner try, and an
                                    // empty one is ignored, so in both cases the
                                    // certificate-derived name is kept.
                                    try {
                                        String s = jsonObject.getString("sealName");
                                        if (!TextUtils.isEmpty(s)) {
                                            sealName = s;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sealSN = jsonObject.getString("sealSerialNumber");
                                    sealBase64 = jsonObject.getString("sealBase64");

                                    // Posted to the UI thread because the loader callbacks show
                                    // and hide the dialog.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Set before the reload and cleared only in
                                            // onExecuteSuccess, so it stays true after a failed
                                            // load.
                                            PDFApplication.isRequestOnline = true;
                                            PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                                                @Override
                                                public void onExecutePre() {
                                                    isRunning = true;
                                                    showMyDialog();
                                                }

                                                @Override
                                                public void onExecuteSuccess() {
                                                    PDFApplication.isRequestOnline = false;
                                                    saveSeal();
                                                    hideMyDialog();
                                                }

                                                @Override
                                                public void onExecuteFail(PDFException e) {
                                                    SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                                                    saveSeal();
                                                    hideMyDialog();
                                                }
                                            });
                                        }
                                    });


                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                    finish();
                                }
                            }

                            @Override
                            public void onSealCreateFailed(String error) {
                                Log.e("wk", "onSealCreateFailed==" + error);
                                Toast.makeText(NewSealActivity.this, error, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                );
            } else {
                // No signing certificate matched commonCert, so the user is told and the activity
                // closes.
                Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            finish();
        }
    }

    //印章制作
    private void newSealImage() {
        try {
            List<Cert> allSignCertList = new ArrayList<>();
            CertUtil.getProviderManager(this).reset();
            int certCount = CertUtil.getProviderManager(this).getSignCertCount();
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(this).getSignCert(i));
            }

            for (int j = 0; j < allSignCertList.size(); j++) {
                if (commonCert.equals(allSignCertList.get(j).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(j);
                }
            }
            if (cert != null) {
                JSONObject jsonObject = new JSONObject();
                // Sends only passCode, the upload URL from MyUrl.addImage() and an empty sealB64;
                // both listener methods only log, and in this mode a 101/102 result in
                // onActivityResult just closes the activity.
                jsonObject.put("passCode", passCode);
                jsonObject.put("upPicUrl", MyUrl.getInstance(NewSealActivity.this).addImage());
                jsonObject.put("sealB64", "");
                new GetSealByCert(NewSealActivity.this).CreateSeal(
                        jsonObject.toString(),
                        new ISealCreateListener() {
                            @Override
                            public void onSealCreateSuccess(String json) {
                                Log.e("wk", "onSealCreateSuccessJson==" + json);
                            }

                            @Override
                            public void onSealCreateFailed(String error) {
                                Log.e("wk", "onSealCreateFailed==" + error);
                            }
                        }
                );
            } else {
                Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 equals Activity.RESULT_CANCELED, so backing out of a picker, converter
        // or crop screen also closes this activity.
        if (resultCode == 0) {
            finish();
        } else {
            // A 101 result with code 102 carries a "json" extra; "code" equal to "0" fills the
            // same fields newSeal fills and then reloads and saves, and any other code shows "msg"
            // and closes.
            if (requestCode == 101 && resultCode == 102) {
                if (type == 0 && getString(R.string.ms_is_show_imgSeal).equals("0")) {
                    finish();
                } else {
                    String json = data.getStringExtra("json");
                    Log.e("wk", "onActivityResultJson==" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        if (code.equals("0")) {
                            picPath = jsonObject.getString("picture");
                            picPath = URLEncoder.encode(picPath, "UTF-8");
                            sealSN = jsonObject.getString("sealSerialNumber");
                            sealBase64 = jsonObject.getString("sealBase64");
                            try {
                                String s = jsonObject.getString("sealName");
                                if (!TextUtils.isEmpty(s)) {
                                    sealName = s;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called directly rather than through runOnUiThread because
                            // onActivityResult already runs on the main thread.
                            PDFApplication.isRequestOnline = true;
                            PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                                @Override
                                public void onExecutePre() {
                                    isRunning = true;
                                    showMyDialog();
                                }

                                @Override
                                public void onExecuteSuccess() {
                                    PDFApplication.isRequestOnline = false;
                                    saveSeal();
                                    hideMyDialog();
                                }

                                @Override
                                public void onExecuteFail(PDFException e) {
                                    SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                                    saveSeal();
                                    hideMyDialog();
                                }
                            });
                        } else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(this, "" + msg, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        finish();
                    }
                }
            } else if (requestCode == SELECT_PHOTO) {
                try {
                    // Resolves the picked Uri to a file path through the MediaStore DATA column,
                    // then stores the whole file as Base64 in sealB64, which newSeal sends.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    sealB64 = WKUtils.encodeBase64File(picturePath);
                    Bitmap mSeal;
                    // Below API 21 a first decode with inJustDecodeBounds reads only the size,
                    // computeSampleSize sets inSampleSize, and the second decode gives a
                    // downscaled bitmap; API 21 and later decode at full size.
                    if (Build.VERSION.SDK_INT < 21) {
                        BitmapFactory.Options opts1 = new BitmapFactory.Options();
                        opts1.inJustDecodeBounds = true;
                        mSeal = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0, Base64.decode(sealB64, Base64.DEFAULT).length, opts1);
                        opts1.inSampleSize = BitmapManager.computeSampleSize(opts1, -1, 16384);
                        opts1.inJustDecodeBounds = false;
                        mSeal = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0, Base64.decode(sealB64, Base64.DEFAULT).length, opts1);
                    } else {
                        mSeal = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0, Base64.decode(sealB64, Base64.DEFAULT).length);
                    }

                    // Only images with an alpha channel are accepted. A path without the lowercase
                    // ".png" substring skips the byte check, so "seal.webp" with alpha goes to
                    // newSeal, while "seal.png" whose byte 25 is 0x03 is rejected.
                    if (mSeal.hasAlpha()) {
                        // PNG 的第 25 字节为颜色类型，3 表示索引色（调色板）图片
                        if (!picturePath.contains(".png") || image2byte(picturePath)[25] != 0x03) {
                            newSeal();
                        } else {
                            Toast.makeText(this, "所选图片格式不符合要求，请更换其它图片", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "请选择带有透明度的图片", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    finish();
                }
            } else if (requestCode == SELECT_PHOTO1) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // An empty path is turned into an exception so the catch shows the message
                    // asking for an album image.
                    if (TextUtils.isEmpty(picturePath)) throw new Exception();
                    Uri imgUri = Uri.fromFile(new File(picturePath));
                    // The crop screen gets a file Uri under code 9902, and its result only closes
                    // this activity.
                    startActivityForResult(new Intent(NewSealActivity.this, SealCropActivity.class).putExtra("imgUri", imgUri), 9902);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    SyncUtils.showShortToast(getApplicationContext(), "请从相册选取图片");
                    finish();
                }
            } else if (requestCode == 9901 || requestCode == 9902) {
                finish();
            } else {
                finish();
            }

        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; if the file is missing or a read
     * fails, the exception is caught and null is returned.
     */
    public byte[] image2byte(String path) {
        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, numBytesRead);
            }
            data = output.toByteArray();
            output.close();
            input.close();
        } catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return data;
    }

    /**
     * Sends the collected seal fields with an empty final argument. A body containing "html>" is
     * treated as a page rather than data and the activity stays open; any other body is parsed
     * into MainBean with fastjson, its msg is shown, and the activity closes whatever msg says. A
     * network failure shows a toast and leaves the activity open.
     */
    private void saveSeal() {
        showMyDialog();
        SendRequest.saveSeal(getApplicationContext(), passCode, sealName, picPath, sealTypeId, sealSN, sealBase64, deviceSN, certCN, "", new MOkCallBack() {
            @Override
            public void onSuccess(String data) {
                hideMyDialog();
                Log.e("wkSuccess", data);
                if (data.contains("html>")) {
                    Toast.makeText(NewSealActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    MainBean mBean = JSON.parseObject(data, MainBean.class);
                    Toast.makeText(NewSealActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                hideMyDialog();
                Log.e("wkFailure", ex.toString());
                Toast.makeText(NewSealActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

}
