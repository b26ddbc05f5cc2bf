/*
 * Lets the user take or pick a seal photo, copies it to a fixed cache file and uploads it with the
 * color, cut and image options from the intent. The server returns a Base64 image, which is
 * written to a new cache file and opened in SealCompareActivity along with the same options; this
 * screen then returns RESULT_OK and closes. Camera and picker results arrive in onActivityResult,
 * which calls convert; any error only shows a toast and keeps this screen open.
 */
package com.wk.mobilesignaar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 采集印章：拍照或从相册选取印章（手签）照片，由后台绘制成透明底的印章图片后到 SealCompareActivity 确认
 */
public class SealConvertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult whether the image came from the camera or the
     * gallery.
     */
    private static final int TAKE_PHOTO = 301;
    private static final int SELECT_PHOTO = 302;

    /**
     * Upload options with these defaults, overridden by intent extras and forwarded unchanged to
     * SealCompareActivity.
     */
    private String color = "0";
    private String cut = "1";
    private String yzqAddImage = "0";
    private String title = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_convert;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_seal_convert_back).setOnClickListener(this);
        findViewById(R.id.tv_seal_convert_camera).setOnClickListener(this);
        findViewById(R.id.tv_seal_convert_album).setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // Each extra replaces its default only when present, so a caller may pass any subset.
        if (getIntent().getStringExtra("color") != null) {
            color = getIntent().getStringExtra("color");
        }
        if (getIntent().getStringExtra("cut") != null) {
            cut = getIntent().getStringExtra("cut");
        }
        if (getIntent().getStringExtra("yzqAddImage") != null) {
            yzqAddImage = getIntent().getStringExtra("yzqAddImage");
        }
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
            ((TextView) findViewById(R.id.tv_seal_convert_title)).setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_seal_convert_back) {
            finish();
        } else if (id == R.id.tv_seal_convert_camera) {
            // With no output Uri given, the camera returns only a small thumbnail bitmap in the
            // result extras, which is what onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (id == R.id.tv_seal_convert_album) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or a missing data intent, ends here silently.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        OutputStream out = null;
        InputStream in = null;
        try {
            // Both sources write to the same path, so each new photo overwrites the last; the seal
            // folder created here also receives the converted image.
            File file = new File(getCacheDir(), "seal/photo.jpg");
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // Camera bitmaps are re-encoded as JPEG at quality 100; gallery images are copied byte
            // for byte in whatever format they have.
            if (requestCode == TAKE_PHOTO) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
            }
            // Closed before convert so every byte is flushed to the file before it is uploaded.
            out.close();
            convert(file);
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            Toast.makeText(this, "未获取到图片", Toast.LENGTH_LONG).show();
        } finally {
            SyncUtils.closeIO(in, out);
        }
    }

    //后台绘制印章
    private void convert(File file) {
        showMyDialog();
        // The dialog shown above stays up until one of the callbacks below hides it.
        SendRequest.uploadImgFile2template(this, file, color, cut, yzqAddImage, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                // A reply containing "html>" is taken as an error page rather than JSON, and an
                // empty reply also stops here before parsing.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(SealConvertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                // Any status other than 0 is shown to the user as the server's msg text.
                if (jsonObject.getIntValue("status") != 0) {
                    Toast.makeText(SealConvertActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // A time-stamped name keeps each converted image distinct inside the seal
                    // folder that onActivityResult created.
                    File operated = new File(getCacheDir(), "seal/" + System.currentTimeMillis() + "seal.png");
                    OutputStream out = new FileOutputStream(operated);
                    out.write(Base64.decode(jsonObject.getString("data"), Base64.DEFAULT));
                    out.close();
                    startActivity(new Intent(SealConvertActivity.this, SealCompareActivity.class).putExtra("type", 1)
                            .putExtra("operatedPath", operated.getPath())
                            .putExtra("color", color).putExtra("cut", cut).putExtra("yzqAddImage", yzqAddImage)
                            .putExtra("title", title));
                    // The caller gets RESULT_OK because the flow has moved on to
                    // SealCompareActivity, and this screen leaves the back stack.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    Toast.makeText(SealConvertActivity.this, "印章图片保存失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(SealConvertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
