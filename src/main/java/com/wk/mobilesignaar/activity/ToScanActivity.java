/*
 * Resolves a service number into the right operation screen. The number arrives as the "serviceNo"
 * extra from a push, or inside QR JSON. That JSON is either given as the "content" extra or
 * decoded from a camera thumbnail or gallery image. getSignResult sends the number with passCode
 * to the server. On status 0, toOperate picks SignActivity, SignFaYuanActivity or Seal2Activity
 * from opType and the data fields, passing along the user extras read in initData. After any
 * server reply or network failure the activity finishes.
 */
package com.wk.mobilesignaar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellafen.identity.util.BitmapManager;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码与推送入口：二维码内容（拍照或相册图片中识别，或推送带来的 serviceNo）取得业务信息后，
 * 按 opType 打开签名确认、盖章或法院签字页面
 */
public class ToScanActivity extends BaseActivity implements View.OnClickListener {
    private static final int TAKE_PHOTO = 201;
    private static final int SELECT_PHOTO = 202;
    //登录、签名、注册、批量登录签名、撤章确认
    private static final List<Integer> SIGN_OP_TYPES = Arrays.asList(0, 1, 6, 10, 15);

    private String passCode = "";
    private String commonCert = "";
    private String userId = "";
    private String userType = "";
    private String serviceNo = "";
    /**
     * Received as a Serializable extra and handed on unchanged, only to Seal2Activity.
     */
    private Serializable authSealSNSet;

    @Override
    public int intiLayout() {
        return R.layout.activity_to_scan;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_to_scan_back).setOnClickListener(this);
        findViewById(R.id.tv_to_scan_camera).setOnClickListener(this);
        findViewById(R.id.tv_to_scan_album).setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        userId = getIntent().getStringExtra("userId");
        userType = getIntent().getStringExtra("userType");
        authSealSNSet = getIntent().getSerializableExtra("authSealSNSet");
        serviceNo = getIntent().getStringExtra("serviceNo");
        String content = getIntent().getStringExtra("content");
        // A serviceNo extra takes priority, and content is used only when serviceNo is empty. With
        // neither, the screen waits for the camera or album buttons.
        if (!TextUtils.isEmpty(serviceNo)) {
            //推送
            getSignResult();
        } else if (!TextUtils.isEmpty(content)) {
            toService(content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_to_scan_back) {
            finish();
        } else if (id == R.id.tv_to_scan_camera) {
            // Without an output location, the camera app returns a small thumbnail in the "data"
            // extra, which onActivityResult decodes.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (id == R.id.tv_to_scan_album) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            // A null bitmap from either source makes decodeQRCode throw, which lands in the catch
            // and shows the same not-recognised message.
            Bitmap bitmap = requestCode == TAKE_PHOTO ? (Bitmap) data.getExtras().get("data") : decodeUri(data.getData());
            String content = decodeQRCode(bitmap);
            if (content == null) {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
            } else {
                toService(content);
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes in two passes. The first reads only the image bounds. A sample size computed from
     * those bounds and the value 1024 * 1024 then shrinks the real decode. The stream is opened
     * twice because the first pass consumes it.
     */
    private Bitmap decodeUri(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = BitmapManager.computeSampleSize(options, -1, 1024 * 1024);
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * 识别图片中的二维码，识别不到时返回null
     */
    public static String decodeQRCode(Bitmap bitmap) {
        // Copies every pixel as packed ARGB ints, row by row, into a width * height array for
        // ZXing's RGBLuminanceSource.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search, and the decoded text bytes are read
        // as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            // Any ZXing failure, such as no code found or a checksum error, becomes null.
            return null;
        }
    }

    /**
     * 二维码内容为 {"serviceNo":"..."}
     */
    private void toService(String content) {
        try {
            // Content that is not a JSON object, or that lacks serviceNo, leaves serviceNo null.
            // For {"serviceNo":"A1"} it becomes "A1".
            serviceNo = JSON.parseObject(content).getString("serviceNo");
        } catch (Exception e) {
            serviceNo = null;
        }
        if (TextUtils.isEmpty(serviceNo)) {
            Toast.makeText(this, "二维码无效", Toast.LENGTH_LONG).show();
            return;
        }
        getSignResult();
    }

    private void getSignResult() {
        showMyDialog();
        SendRequest.getSignResult(this, passCode, serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A reply containing "html>", or an empty reply, is treated as unusable and closes
                // the screen.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(ToScanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") == 0) {
                    toOperate(jsonObject.getJSONObject("data"));
                } else {
                    Toast.makeText(ToScanActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
                // Finishes even after toOperate has started the next screen, so back navigation
                // skips this one. A non-zero status shows msg and also closes.
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(ToScanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void toOperate(JSONObject data) {
        // getIntValue gives 0 when opType is absent, and 0 is in SIGN_OP_TYPES, so such data goes
        // to SignActivity.
        int opType = data.getIntValue("opType");
        Intent intent;
        // The opType list is tested first, so pdfUrl only matters for other opTypes. containsKey
        // is true even when pdfUrl maps to null.
        if (SIGN_OP_TYPES.contains(opType)) {
            intent = new Intent(this, SignActivity.class)
                    .putExtra("appName", data.getString("appName"))
                    .putExtra("originalB64", data.getString("originalB64"));
        } else if (data.containsKey("pdfUrl")) {
            //法院签字
            intent = new Intent(this, SignFaYuanActivity.class)
                    .putExtra("pdfUrl", data.getString("pdfUrl"))
                    .putExtra("sealPage", data.getString("sealPage"))
                    .putExtra("sealPosition", data.getString("sealPosition"))
                    .putExtra("sealImgWidth", data.getString("sealImgWidth"))
                    .putExtra("sealImgHeight", data.getString("sealImgHeight"));
        } else {
            intent = new Intent(this, Seal2Activity.class)
                    .putExtra("pdfJson", data.getString("pdfJson"))
                    .putExtra("authSealSNSet", authSealSNSet)
                    .putExtra("userId", userId)
                    .putExtra("userType", userType)
                    .putExtra("originalB64", data.getString("originalB64"));
        }
        // These extras are added whichever screen was chosen; serviceNo is the value just
        // resolved.
        startActivity(intent.putExtra("passCode", passCode)
                .putExtra("commonCert", commonCert)
                .putExtra("serviceNo", serviceNo)
                .putExtra("opType", opType));
    }
}
