/*
 * Shows a processed seal or handwritten-signature image beside a sample picture and, once the user
 * confirms, registers it. On submit it requires an image with transparency, rejects indexed-colour
 * PNGs, then branches on yzqAddImage: "0" runs newSeal, which re-saves the image as PNG, matches a
 * signing certificate against the stored commonCert, creates the seal through GetSealByCert,
 * reloads seals through PDFApplication and posts the record with saveSeal. Any other value uploads
 * the Base64 image directly through yzqAddImage. initData must run first, because it fills the
 * fields the requests read (passCode, deviceSN, userType, operatedPath). onActivityResult takes a
 * seal-creation result from a started screen into the same reload-and-save path.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SealCompareActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_seal_compare_title;
    private TextView tv_seal_compare_top;
    private android.widget.ImageView seal_compare_orgin_im;
    private android.widget.ImageView seal_compare_operated_im;
    private android.widget.TextView seal_compare_submit_tv;
    private android.widget.TextView seal_compare_collect_tv;
    private android.widget.EditText seal_compare_name_et;
    private android.widget.ImageView ms_seal_compare_back_im;
    /**
     * Path of the processed image passed in the intent; initData closes the screen when no file
     * exists at this path.
     */
    private String operatedPath = "";
    private String passCode = "";
    /**
     * Stays null unless newSeal finds a signing certificate whose subject item matches commonCert.
     */
    private Cert cert = null;
    private String certB64 = "";
    /**
     * First holds the Base64 of the file at operatedPath; newSeal then replaces it with the Base64
     * of the re-saved PNG.
     */
    private String sealB64 = "";
    private String sealName = "";
    /**
     * Remains -1 when the stored isCompany flag is neither "0" nor "1", and is sent to the seal
     * builder as is.
     */
    private int userType = -1;
    /**
     * picPath, sealSN and sealBase64 are filled from a seal-creation result, in
     * onSealCreateSuccess or onActivityResult, before saveSeal sends them.
     */
    private String picPath = "";
    private String sealTypeId = "";
    private String sealSN = "";
    private String sealBase64 = "";
    private String deviceSN = "";
    private String commonCert = "";
    private String certCN = "";
    /**
     * Read from the intent; 1 or 2 picks the screen opened on retake, and any other value just
     * closes this one.
     */
    private int type = -1;
    /**
     * color, cut and yzqAddImage keep these defaults unless the intent carries the extra; they are
     * forwarded to SealConvertActivity on retake.
     */
    private String color = "0";
    private String cut = "1";
    private String yzqAddImage = "0";
    private String title = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_compare;
    }

    @Override
    public void initView() {
        tv_seal_compare_title = findViewById(R.id.tv_seal_compare_title);
        tv_seal_compare_top = findViewById(R.id.tv_seal_compare_top);
        seal_compare_orgin_im = findViewById(R.id.seal_compare_orgin_im);
        seal_compare_operated_im = findViewById(R.id.seal_compare_operated_im);
        seal_compare_submit_tv = findViewById(R.id.seal_compare_submit_tv);
        seal_compare_collect_tv = findViewById(R.id.seal_compare_collect_tv);
        seal_compare_name_et = findViewById(R.id.seal_compare_name_et);
        ms_seal_compare_back_im = findViewById(R.id.ms_seal_compare_back_im);
        seal_compare_submit_tv.setOnClickListener(this);
        seal_compare_collect_tv.setOnClickListener(this);
        ms_seal_compare_back_im.setOnClickListener(this);
        // The waiting dialog is created once here; showMyDialog and hideMyDialog later toggle it
        // around each long-running step.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // Each string extra overrides its default only when present, so a missing extra keeps the
        // field initializer rather than setting null.
        type = getIntent().getIntExtra("type",-1);
        if(getIntent().getStringExtra("color")!=null){
            color = getIntent().getStringExtra("color");
        }
        if(getIntent().getStringExtra("cut")!=null){
            cut = getIntent().getStringExtra("cut");
        }
        //0本地 1印章圈
        if(getIntent().getStringExtra("yzqAddImage")!=null){
            yzqAddImage = getIntent().getStringExtra("yzqAddImage");
        }
        if(getIntent().getStringExtra("title")!=null){
            title = getIntent().getStringExtra("title");
        }
        //获取秘钥
        passCode = SPUtils.getString("passCode","");
        //获取设备唯一编号
        deviceSN = SPUtils.getString("deviceId","");
        commonCert = SPUtils.getString("commonCert","");//CA证书
        String isCompany = SPUtils.getString("isCompany","");
        if("0".equals(isCompany)){//个人
            userType = 0;
        }else if("1".equals(isCompany)){//公司
            userType = 1;
        }
        // The intent must carry operatedPath, because new File throws on a null path; the
        // existence check below covers only a path with no file behind it.
        operatedPath = getIntent().getStringExtra("operatedPath");
        File operatedFile = new File(operatedPath);
        if(!operatedFile.exists()){
            SyncUtils.showShortToast(getApplicationContext(),"未获取到图片");
            finish();
            return;
        }
        // The title picks the labels and the sample image. Any title other than these two,
        // including the empty default, uses the generic seal sample.
        if(title.equals("方章")){
            tv_seal_compare_title.setText("印章确认");
            tv_seal_compare_top.setText("请确认您要采集的印章");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg2);
        }else if(title.equals("手签")){
            tv_seal_compare_title.setText("手签确认");
            tv_seal_compare_top.setText("请确认您要采集的手写签名");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg3);
        }else{
            tv_seal_compare_title.setText("印章确认");
            tv_seal_compare_top.setText("请确认您要采集的印章");
            seal_compare_orgin_im.setImageResource(R.mipmap.ms_seal_eg);
        }
        seal_compare_operated_im.setImageURI(Uri.fromFile(operatedFile));
        // Companies (userType 1) use companyName; personal users and an unknown userType of -1
        // both use idCardName.
        String userName = SPUtils.getString(userType==1 ? "companyName" : "idCardName", "");
        seal_compare_name_et.setText(userName + "的章");
        //屏蔽印章名称
        seal_compare_name_et.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Submit flow: read the image, check its transparency and PNG colour type, then create the
        // seal locally or upload it, depending on yzqAddImage.
        if(v.getId() == R.id.seal_compare_submit_tv){
            String seal_compare_name = seal_compare_name_et.getText().toString();
            if(TextUtils.isEmpty(seal_compare_name)){
                SyncUtils.showShortToast(getApplicationContext(),"请输入印章名称");
                return;
            }
            sealName = seal_compare_name;
            try {
                // Reads the whole file into Base64. The bytes are then decoded back from this
                // string so that the same data is later re-saved or uploaded.
                sealB64 = WKUtils.encodeBase64File(operatedPath);
                Bitmap bitmap;
                // Below API 21 the image is decoded twice. The first pass reads only the bounds,
                // then a sample size aimed at 128 * 128 = 16384 pixels shrinks the real decode.
                if (Build.VERSION.SDK_INT < 21) {
                    //Bitmap的宽高信息放在Options类中
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    //inJustDecodeBounds设置为true，代表decode时不申请内存空间，但Options中会保留图片的宽高信息
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0,
                            Base64.decode(sealB64, Base64.DEFAULT).length, opts);
                    //计算压缩比例
                    opts.inSampleSize = BitmapManager.computeSampleSize(opts, -1, 128 * 128);
                    //使用压缩比例进行decode操作
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0,
                            Base64.decode(sealB64, Base64.DEFAULT).length, opts);
                } else {
                    bitmap = BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0,
                            Base64.decode(sealB64, Base64.DEFAULT).length);
                }
                // Only images with an alpha channel are accepted; opaque images get a toast and
                // the screen closes.
                if (bitmap.hasAlpha()) {
                    if(operatedPath.contains(".png")){
                        byte[] bytes = image2byte(operatedPath);
                        // In a PNG, byte 25 is the IHDR colour type: 8 signature bytes + 4 length
                        // + 4 chunk type + 4 width + 4 height + 1 bit depth = 25. The value 3
                        // marks a palette image.
                        if(bytes[25] == 3){//索引颜色的PNG图片
                            Toast.makeText(SealCompareActivity.this, "所选图片格式不符合要求，请更换其它图片", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                    if(yzqAddImage.equals("0")){
                        // The seal height and width come from string resources and are passed
                        // through unchanged into the seal request JSON.
                        newSeal(bitmap,getString(R.string.ms_seal_height_server), getString(R.string.ms_seal_width_server));
                    }else{
                        yzqAddImage(sealB64);
                    }
                } else {
                    Toast.makeText(SealCompareActivity.this, "请选择带有透明度的图片", Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch (Exception e){
                Log.e("wkException", e.toString());
                finish();
            }
        }else if(v.getId() == R.id.seal_compare_collect_tv){//重新采集
            // Retake: type 1 reopens SealConvertActivity with the current settings, type 2 reopens
            // SealCropActivity, and either way this screen closes.
            if(type==1){
                startActivity(new Intent(SealCompareActivity.this,SealConvertActivity.class).putExtra("userType",userType)
                        .putExtra("color",color).putExtra("cut",cut).putExtra("yzqAddImage",yzqAddImage).putExtra("title",title));
            }else if(type==2){
                startActivity(new Intent(SealCompareActivity.this,SealCropActivity.class));
            }
            finish();
        }else if (v.getId() == R.id.ms_seal_compare_back_im){
            finish();
        }
    }

    /**
     * Turns the confirmed image into a seal bound to the user's signing certificate. Success
     * continues asynchronously through the seal-creation and seal-loading callbacks to saveSeal,
     * while any failure hides the dialog or closes the screen.
     */
    private void newSeal(Bitmap bitmap,String sealHeight,String sealWidth){
        showMyDialog();
        try {
            if (bitmap != null) {
                //文件的名称，根据当前系统的时间生成
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                // Timestamp with seconds precision, so the file name is 14 digits followed by
                // "seal0.png".
                String filename = format.format(new Date());
                //文件保存的路径和文件名
                String sealPath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + filename + "seal0.png";
                //输出图片文件
                File file = SyncUtils.saveBitmapToPNG(getApplicationContext(),
                        BitmapFactory.decodeByteArray(Base64.decode(sealB64, Base64.DEFAULT), 0,
                                Base64.decode(sealB64, Base64.DEFAULT).length, null), sealPath);
                sealB64 = WKUtils.encodeBase64File(file.getPath());
            }
            List<Cert> allSignCertList = new ArrayList<>();
            // The provider manager is reset before the sign certificates are counted and read by
            // index, and the list is rebuilt on every call.
            CertUtil.getProviderManager(SealCompareActivity.this).reset();
            int certCount = CertUtil.getProviderManager(SealCompareActivity.this).getSignCertCount();
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(SealCompareActivity.this).getSignCert(i));
            }
            //用于查找证书是否存在,比较的是证书名称
            for(int j=0; j<allSignCertList.size();j++){
                if(commonCert.equals(allSignCertList.get(j).getSubjectItem(7, 0))){
                    cert = allSignCertList.get(j);
                }
            }
            if (cert != null) {
                // Encodes the certificate as DER and then as Base64 with NO_WRAP, so the value
                // holds no line breaks inside the JSON.
                certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                certCN = cert.getSubjectItem(7, 0);
                Log.e("wkNewSeal",certB64 + "||||" + sealName + "||||" + certCN);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("certB64",certB64);
                jsonObject.put("sealB64",sealB64);
                jsonObject.put("sealName",sealName);
                jsonObject.put("userType",userType);//0个人 1单位
                jsonObject.put("userName",certCN);
                jsonObject.put("sealOwner",cert.getSubjectItem(0, 0));
                // Seal validity copies the certificate validity as epoch milliseconds taken from
                // notBefore and notAfter.
                jsonObject.put("sealStart",cert.getNotBefore().getTime());
                jsonObject.put("sealExprie",cert.getNotAfter().getTime());
                jsonObject.put("sealHeight",sealHeight);
                jsonObject.put("sealWidth",sealWidth);
                // The seal builder answers through the listener. The success JSON must contain
                // picture, sealSerialNumber and sealBase64, or the JSON exception closes the
                // screen. pictureType is only logged.
                new GetSealByCert(this).CreateSeal(jsonObject.toString(), new ISealCreateListener() {
                    @Override
                    public void onSealCreateSuccess(String json) {
                        Log.e("wk","onSealCreateSuccessJson==" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String pictureType = jsonObject.getString("pictureType");
                            Log.e("wk","pictureType==" + pictureType);
                            picPath = jsonObject.getString("picture");
                            // The picture value is URL-encoded as UTF-8 before it is stored for
                            // saveSeal.
                            picPath = URLEncoder.encode(picPath, "UTF-8");
                            sealSN =jsonObject.getString("sealSerialNumber");
                            sealBase64 = jsonObject.getString("sealBase64");
                            // Seal loading is started from the UI thread because its callbacks
                            // touch the dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The online flag is set before loading and cleared only in
                                    // the success callback; the failure callback leaves it true.
                                    PDFApplication.isRequestOnline = true;
                                    PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                                        @Override
                                        public void onExecutePre() {
                                            //显示等待
                                            isRunning = true;
                                            SealCompareActivity.this.showMyDialog();
                                        }
                                        @Override
                                        public void onExecuteSuccess() {
                                            //取消等待进度条
                                            PDFApplication.isRequestOnline = false;
                                            // saveSeal runs on both the success and the failure of
                                            // seal loading, so the record is posted even when
                                            // reloading fails; the failure also shows its message.
                                            SealCompareActivity.this.saveSeal();
                                            hideMyDialog();
                                        }
                                        @Override
                                        public void onExecuteFail(PDFException ex) {
                                            SyncUtils.showShortToast(getApplicationContext(),ex.getMessage());
                                            SealCompareActivity.this.saveSeal();
                                            hideMyDialog();
                                        }
                                    });
                                }
                            });
                        }catch (Exception e){
                            Log.e("wkException", e.toString());
                            finish();
                        }
                    }

                    @Override
                    public void onSealCreateFailed(String s) {
                        Log.e("wk","onSealCreateFailed==" + s);
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }else{
                // With no matching certificate the seal cannot be built, so the user is told and
                // the screen closes.
                hideMyDialog();
                Toast.makeText(getApplicationContext(),"证书不存在",Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            hideMyDialog();
            Log.e("wkException", e.toString());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 equals Activity.RESULT_CANCELED, so a cancelled or backed-out screen
        // is ignored.
        if (resultCode == 0) {//返回时
            return;
        }
        //重新采集印章
        if (requestCode == 101 && resultCode == 102) {
            String json = data.getStringExtra("json");
            Log.e("wk","onActivityResultJson==" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                // Code "0" means success; any other code shows the "msg" field and closes the
                // screen.
                if(code.equals("0")){
                    picPath = jsonObject.getString("picture");
                    picPath = URLEncoder.encode(picPath, "UTF-8");
                    sealSN =jsonObject.getString("sealSerialNumber");
                    sealBase64 = jsonObject.getString("sealBase64");
                    // Same flow as in newSeal: mark loading online, reload seals, then save the
                    // record whether the reload succeeds or fails.
                    PDFApplication.isRequestOnline = true;
                    PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                        @Override
                        public void onExecutePre() {
                            //显示等待
                            isRunning = true;
                            SealCompareActivity.this.showMyDialog();
                        }
                        @Override
                        public void onExecuteSuccess() {
                            //取消等待进度条
                            PDFApplication.isRequestOnline = false;
                            SealCompareActivity.this.saveSeal();
                            hideMyDialog();
                        }
                        @Override
                        public void onExecuteFail(PDFException ex) {
                            SyncUtils.showShortToast(getApplicationContext(),ex.getMessage());
                            SealCompareActivity.this.saveSeal();
                            hideMyDialog();
                        }
                    });
                }else{
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch (Exception e){
                Log.e("wkException", e.toString());
                finish();
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null when the file cannot
     * be opened or read, after printing the stack trace.
     */
    public byte[] image2byte(String path){
        byte[] data = null;
        try {
            FileInputStream input = new FileInputStream(new File(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            // read returns -1 at end of stream; each chunk writes only the bytes actually read, so
            // the last, shorter chunk adds no stale bytes.
            while((numBytesRead = input.read(buf)) != -1){
                output.write(buf,0,numBytesRead);
            }
            data = output.toByteArray();
            output.close();
            input.close();
        }
        catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        }
        catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return data;
    }

    //调用接口保存印章信息
    private void saveSeal(){
        showMyDialog();
        SendRequest.saveSeal(getApplicationContext(), passCode, sealName, picPath, sealTypeId, sealSN,
                sealBase64, deviceSN, certCN,"", new MOkCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        hideMyDialog();
                        Log.e("wkSuccess",response);
                        // A response containing "html>" is treated as an error page; the toast is
                        // shown but the screen stays open.
                        if(response.contains("html>")){
                            Toast.makeText(getApplicationContext(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                        }else{
                            // Parses the reply with fastjson into MainBean, shows its message and
                            // closes the screen, whatever the message says.
                            MainBean mBean = JSON.parseObject(response,MainBean.class);
                            Toast.makeText(getApplicationContext(),"" + mBean.getMsg(),Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    @Override
                    public void onFailure(Throwable e) {
                        hideMyDialog();
                        Log.e("wkFailure",e.toString());
                        Toast.makeText(getApplicationContext(),"请检查网络",Toast.LENGTH_LONG).show();
                    }
                });
    }

    //调用印章圈接口
    private void yzqAddImage(String b64Image){
        showMyDialog();
        try{
            // The single-argument URLEncoder.encode uses the platform default charset; it
            // percent-encodes the Base64 characters +, / and = so they survive form encoding.
            SendRequest.addImage(SealCompareActivity.this, passCode, URLEncoder.encode(b64Image), sealName, new MOkCallBack() {
                @Override
                public void onSuccess(String response) {
                    hideMyDialog();
                    Log.e("wkSuccess",response);
                    // An empty body is rejected along with an HTML error page; otherwise the "msg"
                    // field of the JSON reply is shown and the screen closes.
                    if(response.contains("html>") || TextUtils.isEmpty(response)){
                        Toast.makeText(SealCompareActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    }else{
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                @Override
                public void onFailure(Throwable e) {
                    hideMyDialog();
                    Log.e("wkFailure",e.toString());
                    Toast.makeText(SealCompareActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            hideMyDialog();
            Log.e("wkException", e.toString());
            finish();
        }
    }
}
