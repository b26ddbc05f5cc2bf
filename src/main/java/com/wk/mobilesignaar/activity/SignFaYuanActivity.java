/*
 * Runs a PDF sealing flow whose parameters arrive as intent extras. initData registers a receiver
 * for the sealing-result broadcast, reads the extras and calls toSign, which packs them into a
 * JSON string and starts PDFViewFYActivity. When that broadcast arrives, a result of "0" uploads
 * the sealed file at pdfPath to the server; any other result closes this screen. The receiver
 * stays registered until onDestroy.
 */
package com.wk.mobilesignaar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.ui.PDFViewFYActivity;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;

public class SignFaYuanActivity extends BaseActivity {

    private String passCode = "";
    private String serviceNo = "";
    private String commonCert = "";
    private String pdfUrl = "";

    /**
     * Seal placement as received: a page number or "n"/"N", an "x,y" position using an ASCII or
     * full-width comma, and the image width and height.
     */
    private String sealPage = "";
    private String sealPosition = "";
    private String sealImgWidth = "";
    private String sealImgHeight = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_fayuan_sign;
    }

    @Override
    public void initView() {
        // The waiting dialog is created here, shown only while the upload runs, and hidden in both
        // upload callbacks.
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yizhengqian.qianzhang");
        // Registered before toSign starts the viewer, so the result broadcast can be received.
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, intentFilter);

        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        commonCert = getIntent().getStringExtra("commonCert");
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        sealPage = getIntent().getStringExtra("sealPage");
        sealPosition = getIntent().getStringExtra("sealPosition");
        sealImgWidth = getIntent().getStringExtra("sealImgWidth");
        sealImgHeight = getIntent().getStringExtra("sealImgHeight");

        toSign();
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.yizhengqian.qianzhang": {
                    String signResult = intent.getStringExtra("signResult");
                    // Only "0" counts as success; the path of the sealed file comes from the same
                    // broadcast.
                    if (signResult.equals("0")) {
                        String pdfPath = intent.getStringExtra("pdfPath");
                        Log.e("wk", "pdfPath==" + pdfPath);

                        showMyDialog();
                        //上传签章后的PDF
                        fayuanUploadPDF(new File(pdfPath));
                    } else {
                        //签字失败
                        Log.e("wk", "法院PDF签字失败");
                        finish();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 组装签章参数并打开PDF签章页面
     */
    private void toSign() {
        // signpan is passed through as a fixed value. For the page, sealPage "3" becomes 2 and "n"
        // or "N" becomes -1; a non-numeric value throws NumberFormatException.
        String signpan = "1:0.6";
        //页码从0开始，n或N时为-1
        int page = (sealPage.equals("n") || sealPage.equals("N")) ? -1 : (Integer.parseInt(sealPage) - 1);
        //服务器证书
        String psigncertg = commonCert;

        //x,y之间的分隔符改为冒号
        String signposition = "";
        // Example: "120,300" or "120，300" becomes "120:300", and a position with neither comma
        // leaves signposition empty. Width "80" and height "60" give signrect "80:60".
        if (sealPosition.contains(",")) {
            signposition = sealPosition.replace(",", ":");
        } else if (sealPosition.contains("，")) {
            signposition = sealPosition.replace("，", ":");
        }
        //宽:高
        String signrect = sealImgWidth + ":" + sealImgHeight;

        String downloadurl = pdfUrl;

        // The viewer receives all parameters as one JSON string in the "json" extra.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("signpan", signpan);
        jsonObject.put("page", page);
        jsonObject.put("psigncertg", psigncertg);
        jsonObject.put("signposition", signposition);
        jsonObject.put("signrect", signrect);
        jsonObject.put("downloadurl", downloadurl);

        Intent intent = new Intent(this, PDFViewFYActivity.class);
        intent.putExtra("json", jsonObject.toString());
        startActivity(intent);
    }


    /**
     * 法院上传签名后的pdf
     *
     * @param file 签名后的pdf文件
     */
    private void fayuanUploadPDF(File file) {
        SendRequest.fayuanUploadPDF(SignFaYuanActivity.this, passCode, serviceNo, file, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // An empty body or one containing "html>" is treated as a server error and closes
                // the screen.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(SignFaYuanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    // Status 0 reports success and anything else reports failure; the screen
                    // closes in both cases.
                    if (status == 0)
                        Toast.makeText(SignFaYuanActivity.this, "签字成功", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(SignFaYuanActivity.this, "签字失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(SignFaYuanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver outlives neither this screen
        // nor its viewer result.
        unregisterReceiver(broadcastReceiver);
    }
}
