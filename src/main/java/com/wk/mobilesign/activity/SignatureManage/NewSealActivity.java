/*
 * Creates a new seal from a signing certificate and uploads it. initData reads the stored pass
 * code, device id and certificate name, then branches on the userType extra. With 0 it goes
 * straight to newSeal; with 1 it first lets the user pick an image, checks the image for
 * transparency and keeps it as Base64 before calling newSeal. newSeal finds the matching
 * certificate, builds a JSON request and asks GetSealByCert to render the seal. The returned
 * picture path, serial number and Base64 seal are kept in fields that saveSeal sends to the
 * server, and most failures end by finishing the activity.
 */
package com.wk.mobilesign.activity.SignatureManage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.util.BitmapManager;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.MainBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;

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

    private String passCode = "";
    private Cert cert = null;
    private String certB64 = "";
    /**
     * Holds the picked image as Base64 for userType 1; it stays empty for userType 0, so the
     * request sent for that type carries an empty image.
     */
    private String sealB64 = "";
    private String sealName = "";
    private int userType = -1;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static int SELECT_PHOTO = 103;
    private String picPath= "";
    private String sealTypeId = "";
    private String sealSN = "";
    /**
     * Seal image returned by the seal creator; it is separate from sealB64, which is the input
     * image.
     */
    private String sealBase64 = "";
    private String deviceSN = "";
    /**
     * Compared against subject item (7,0) of each signing certificate to choose the one to use.
     */
    private String commonCert = "";
    private String certCN = "";

    @Override
    public void initView() {
        // The dialog is created once here; saveSeal shows it and hides it on both callbacks.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = (String) SPUtils.getString("passCode","");
        deviceSN = (String) SPUtils.getString("deviceId","");
        commonCert = (String) SPUtils.getString("commonCert","");
        // The default is -1 when the extra is missing; any value other than 0 or 1 starts nothing,
        // and the activity stays open.
        userType = getIntent().getIntExtra("userType",-1);
        if (userType == 0){
            newSeal();
        }else if (userType == 1){
            selectImg();
        }
    }

    public void selectImg() {
        // The picked image comes back in onActivityResult under SELECT_PHOTO.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i,SELECT_PHOTO);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_new_seal;
    }

    private void newSeal(){
        try {
            List<Cert> certList = new ArrayList<Cert>();
            // The provider is reset before its signing certificates are read by index, from 0 to
            // count minus 1.
            CertUtil.getProviderManager(NewSealActivity.this).reset();
            int signCertCount = CertUtil.getProviderManager(NewSealActivity.this).getSignCertCount();
            for(int i= 0; i < signCertCount; i++)
            {
                certList.add(CertUtil.getProviderManager(NewSealActivity.this).getSignCert(i));
            }
            // The last certificate whose subject item (7,0) equals commonCert is kept; if none
            // matches, cert stays null and the else branch closes the activity with a toast.
            for (int i = 0;i<certList.size();i++){
                if (commonCert.equals((String) certList.get(i).getSubjectItem(7,0))){
                    cert = certList.get(i);
                }
            }
            if (cert != null) {
                certB64 = cert.getCertB64();
                sealName = cert.getSubjectItem(0, 0) + "的签章";
                certCN = cert.getSubjectItem(7, 0);
                Log.e("wkNewSeal", certB64 + "||||" + sealName + "||||" + certCN);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("certB64", certB64);
                jsonObject.put("sealB64", sealB64);
                jsonObject.put("sealName", sealName);
                jsonObject.put("userType", userType);
                jsonObject.put("userName", certCN);
                jsonObject.put("sealOwner", cert.getSubjectItem(0, 0));
                // The validity bounds are sent as epoch milliseconds through Date.getTime.
                jsonObject.put("sealStart", cert.getNotBefore().getTime());
                jsonObject.put("sealExprie", cert.getNotAfter().getTime());
                GetSealByCert sealByCert = new GetSealByCert(NewSealActivity.this);
                // The result arrives through the listener: on success its JSON fields fill
                // picPath, sealSN and sealBase64, and on failure the activity closes.
                sealByCert.CreateSeal(jsonObject.toString(), new ISealCreateListener() {
                    @Override
                    public void onSealCreateSuccess(String s) {
                        Log.e("wk", "onSealCreateSuccessJson==" + s);
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            Log.e("wk", "pictureType==" + jsonObject1.getString("pictureType"));
                            picPath = jsonObject1.getString("picture");
                            // The picture path is URL-encoded as UTF-8 before saveSeal sends it.
                            picPath = URLEncoder.encode(picPath, "UTF-8");
                            sealSN = jsonObject1.getString("sealSerialNumber");
                            sealBase64 = jsonObject1.getString("sealBase64");
                            // saveSeal shows the dialog and starts the request, so it is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveSeal();
                                }
                            });
                        } catch (Exception e) {
                            Log.e("wkException", e.toString());
                            finish();
                        }
                    }

                    @Override
                    public void onSealCreateFailed(String s) {
                        Log.e("wk", "onSealCreateFailed==" + s);
                        finish();
                    }
                });
            }else {
                Toast.makeText(NewSealActivity.this,"证书不存在",Toast.LENGTH_SHORT).show();
                finish();
            }
        }catch (Exception e){
            Log.e("wkException",e.toString());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        // 0 is Activity.RESULT_CANCELED, so any cancelled result, such as backing out of the
        // picker, closes this activity.
        if (resultCode == 0){
            finish();
            return;
        }
        // This result carries the same picture, sealSerialNumber and sealBase64 fields as the
        // listener callback, plus a code and a msg.
        if (requestCode == 101 && resultCode == 102){
            String json = arg2.getStringExtra("json");
            Log.e("wk","onActivityResultJson=="+json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only code "0" continues to saveSeal; any other code shows msg and closes.
                if (jsonObject.getString("code").equals("0")){
                    picPath = jsonObject.getString("picture");
                    picPath = URLEncoder.encode(picPath,"UTF-8");
                    sealSN = jsonObject.getString("sealSerialNumber");
                    sealBase64 = jsonObject.getString("sealBase64");
                    saveSeal();
                }else {
                    Toast.makeText(NewSealActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }catch (Exception e){
                Log.e("wkException",e.toString());
                finish();
            }
        }else if (requestCode == SELECT_PHOTO){
            Uri originalUri = arg2.getData();        //获得图片的uri
            // The MediaStore DATA column is queried to turn the picked content Uri into a file
            // path.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
            if (cursor == null){
                finish();
                return;
            }
            String path;
            try {
                cursor.moveToFirst();
                //获取图片路径
                path = cursor.getString(cursor.getColumnIndex(proj[0]));
            } finally {
                // The cursor is closed in finally, even if reading the path throws.
                cursor.close();
            }
            try {
                // The file's Base64 text is stored in sealB64 so that newSeal sends it as the seal
                // image.
                sealB64 = WKUtils.encodeBase64File(path);
                Bitmap bitmap = null;
                // On API 21 and up the image is decoded at full size.
                if(Build.VERSION.SDK_INT >= 21) {
                    bitmap = android.graphics.BitmapFactory.decodeByteArray(Base64.decode(sealB64,Base64.DEFAULT),0,Base64.decode(sealB64,Base64.DEFAULT).length);
                }else {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass, with inJustDecodeBounds, reads only the dimensions;
                    // BitmapManager then picks a sample size for a cap of 16384 pixels, for
                    // example 128 by 128, and the second pass decodes with that sample size.
                    int maxNumOfPixels = 16384;
                    int sampleSize = -1;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(Base64.decode(sealB64,Base64.DEFAULT), 0,  Base64.decode(sealB64,Base64.DEFAULT).length, options);
                    sampleSize = BitmapManager.computeSampleSize(options, -1, maxNumOfPixels);

                    options.inSampleSize= sampleSize;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0,  Base64.decode(sealB64,Base64.DEFAULT).length, options);
                }
                // Images without an alpha channel are rejected with a toast before any seal is
                // created.
                if (bitmap.hasAlpha()){
                    if (path.contains(".png")){
                        // For paths containing ".png", the raw file's byte at offset 25 is
                        // checked, and a value of 3 rejects the image.
                        if (image2byte(path)[25] == 3){
                            Toast.makeText(NewSealActivity.this,"所选图片格式不符合要求，请更换其它图片",Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            newSeal();
                        }
                    }else {
                        newSeal();
                    }
                }else {
                    Toast.makeText(NewSealActivity.this,"请选择带有透明度的图片",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }catch (Exception e){
                Log.e("wkException",e.toString());
                finish();
            }
        }else {
            finish();
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks; if opening or reading fails, the error is only
     * printed and null is returned.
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

    private void saveSeal(){
        showMyDialog();
        SendRequest.saveSeal(passCode, sealName, picPath, sealTypeId, sealSN, sealBase64, deviceSN, certCN,"", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess",result);
                if (result.contains("<html>")){
                    Toast.makeText(NewSealActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's msg is shown and the activity finishes, whatever status the
                // response holds.
                MainBean bean = JSON.parseObject(result, MainBean.class);
                Toast.makeText(NewSealActivity.this,""+bean.getMsg(),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                // On a network failure the activity stays open after the toast.
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(NewSealActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }

}
