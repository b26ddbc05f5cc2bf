/*
 * Lets the user pick one seal, either from the seals bound to a matching device signing
 * certificate or from authorized seals listed by the backend. It then signs the PDF digest with
 * that seal and posts the signature back. initData reads the intent extras and starts both loads:
 * seals for the certificate load on an AsyncTask into the first horizontal list, and the
 * authorized seals arrive over HTTP into the second. The two lists share one selection, stored as
 * a serial number in sealSN. Confirm runs seal, which closes the activity on every outcome except
 * an HTML reply from the backend.
 */
package com.wk.mobilesignaar.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.base.SealManager;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.pelverix.pdf.reader.util.GetSealResult;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SealAdapter;
import com.wk.mobilesignaar.adapter.SignatureAdapter;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.PDFSealModel;
import com.wk.mobilesignaar.bean.SignatureBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.view.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import org.bouncycastle.util.encoders.Base64;

public class Seal1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as a query parameter when listing authorized seals, and sent again with the final
     * signature.
     */
    private String passCode = "";
    /**
     * Compared with subject item (7, 0) of each device signing certificate to choose cert, and
     * also sent along with the signature.
     */
    private String commonCert = "";
    private String serviceNo = "";
    /**
     * JSON text whose "hash" field holds the Base64 PDF digest that seal signs.
     */
    private String pdfJson = "";
    /**
     * Serial number of the one seal selected across both lists. It stays empty until an item is
     * clicked, so the confirm button does nothing before that.
     */
    private String sealSN = "";
    /**
     * The device certificate whose subject item matched commonCert. It stays null when nothing
     * matched, and then the seal lookup for it is skipped.
     */
    private Cert cert = null;
    private SignatureAdapter signatureAdapter;
    private SealAdapter sealAdapter;
    /**
     * Serial numbers passed to SyncUtils.filterSealList together with the backend response.
     */
    private Set<String> authSealSNSet;
    /**
     * Backs the first list. Each entry wraps one parser returned for cert.
     */
    private ArrayList<SignatureBean> signatureBeanArrayList = new ArrayList<>();
    /**
     * Assigned on the AsyncTask worker thread and returned to onPostExecute. It stays null if the
     * lookup throws before the assignment.
     */
    private List<ISealParser> iSealParserList;
    private HListView hListView1;
    private HListView hListView2;
    private TextView tvConfirm;
    /**
     * Backs the second list. It is cleared and refilled on each successful authorized-seal
     * response.
     */
    private List<PDFSealModel> pdfSealModelList = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_seal;
    }

    @Override
    public void initView() {
        hListView1 = findViewById(R.id.hlv_seal_signature);
        hListView2 = findViewById(R.id.hlv_seal_seal);
        // Selecting a certificate-bound seal clears every check mark in both lists, so only one
        // seal is checked across the two, and then records that seal's serial number.
        hListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击签章PDFSealModel置UNCHECK
                if (pdfSealModelList.size() > 0) {
                    // The size guard avoids touching sealAdapter while the backend list is empty,
                    // because sealAdapter is only created once that list has items.
                    for (PDFSealModel pdfSealModel : pdfSealModelList) {
                        pdfSealModel.setChecked(false);
                    }
                    sealAdapter.notifyDataSetChanged();
                }
                //所有SignatureBean置UNCHECK
                for (SignatureBean bean : signatureBeanArrayList) {
                    bean.setChecked(false);
                }
                //选择SignatureBean置CHECK
                signatureBeanArrayList.get(position).setChecked(true);
                signatureAdapter.notifyDataSetChanged();
                // position indexes signatureBeanArrayList because that list backs hListView1's
                // adapter. This overwrites any serial picked in the other list.
                sealSN = signatureBeanArrayList.get(position).getiSealParser().getSerialNumber();
                Log.e("wk", "sealSN==" + sealSN);
            }
        });
        hListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击签章SignatureBean置UNCHECK
                if (signatureBeanArrayList.size() > 0) {
                    // The guard skips signatureAdapter while its list is empty, which includes the
                    // case where no certificate matched and the adapter was never created.
                    for (SignatureBean bean : signatureBeanArrayList) {
                        bean.setChecked(false);
                    }
                    signatureAdapter.notifyDataSetChanged();
                }
                //所有PDFSealModel置UNCHECK
                for (PDFSealModel pdfSealModel : pdfSealModelList) {
                    pdfSealModel.setChecked(false);
                }
                //选择PDFSealModel置CHECK
                pdfSealModelList.get(position).setChecked(true);
                sealAdapter.notifyDataSetChanged();
                // The serial comes from the model's seal object, replacing any serial chosen in
                // the first list.
                sealSN = pdfSealModelList.get(position).getIpdfSeal().getSerialNumber();
                Log.e("wk", "sealSN==" + sealSN);
            }
        });
        tvConfirm = findViewById(R.id.tv_seal_confirm);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The extras must be read before the two loads start, because displaySignature uses
        // commonCert and displaySeal uses passCode.
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        pdfJson = getIntent().getStringExtra("pdfJson");
        // Unchecked cast of the serializable extra to a set of serial strings.
        authSealSNSet = (Set<String>) getIntent().getSerializableExtra("authSealSNSet");
        //外接证书
        displaySignature();
        //从后台接口获取签章
        displaySeal();
    }

    //证书是否存在
    private void displaySignature() {
        // Collects every signing certificate from the provider and then scans them for a subject
        // item equal to commonCert. The loop has no break, so the last match wins: with three
        // certificates where indexes 0 and 2 match, cert ends up as index 2.
        try {
            List<Cert> certList = new ArrayList<>();
            int signCertCount = CertUtil.getProviderManager(this).getSignCertCount();
            for (int i = 0; i < signCertCount; i++) {
                certList.add(CertUtil.getProviderManager(this).getSignCert(i));
            }
            for (int i = 0; i < certList.size(); i++) {
                if (commonCert.equals(certList.get(i).getSubjectItem(7, 0))) {
                    cert = certList.get(i);
                }
            }
            // A missing match only shows a toast. The first list stays empty, but confirm can
            // still use a seal from the backend list.
            if (cert == null) {
                Toast.makeText(this, "证书不存在", Toast.LENGTH_SHORT).show();
            } else {
                getSealParserListByCert();
            }
        } catch (Exception e) {
            // Any failure here, including one from the provider, is only logged.
            Log.e("wkException", e.toString());
        }
    }

    /**
     * Suppresses the static-field-leak lint warning, which is raised because the anonymous
     * AsyncTask keeps a reference to the activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private void getSealParserListByCert() {
        new AsyncTask<Void, List<ISealParser>, List<ISealParser>>() {
            @Override
            protected List<ISealParser> doInBackground(Void... voids) {
                try {
                    // Runs off the main thread. The seal service address comes from the
                    // BaseSEALURL string resource.
                    SealManager sealManager = new SealManager(Seal1Activity.this);
                    Log.e("wk", cert.getSubjectItem(7, 0));
                    iSealParserList = sealManager.getSealParserListByCert(cert, getString(R.string.BaseSEALURL));
                    Log.e("wk", "签名个数==" + iSealParserList.size());
                } catch (Exception e) {
                    Log.e("wkGetSealException", e.toString());
                }
                // The method returns the field itself, so a failed lookup hands null to
                // onPostExecute.
                return iSealParserList;
            }

            @Override
            protected void onPostExecute(List<ISealParser> iSealParsers) {
                super.onPostExecute(iSealParsers);
                // A null result means the lookup failed, and the first list then gets no adapter.
                if (iSealParsers == null) {
                    return;
                }
                for (ISealParser iSealParser : iSealParsers) {
                    SignatureBean signatureBean = new SignatureBean();
                    signatureBean.setiSealParser(iSealParser);
                    signatureBean.setChecked(false);
                    // Entries are appended to the existing list rather than replacing it.
                    signatureBeanArrayList.add(signatureBean);
                }
                signatureAdapter = new SignatureAdapter(Seal1Activity.this, signatureBeanArrayList);
                hListView1.setAdapter(signatureAdapter);
                signatureAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void displaySeal() {
        // The device identifier from TelephonyManager goes into the URL as deviceSN, next to
        // passCode.
        TelephonyManager TelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
        String deviceId = TelephonyMgr.getDeviceId();
        String url = MyUrl.getInstance(this).getSealAuth1() + "?passCode=" + passCode + "&deviceSN=" + deviceId;
        SendRequest.getSealUseRecord(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A body containing "<html>" is treated as an error page rather than as JSON.
                if (result.contains("<html>")) {
                    Toast.makeText(Seal1Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                } else {
                    GetSealAuthListBean getSealAuthListBean = JSON.parseObject(result, GetSealAuthListBean.class);
                    // Status 1 marks success for this endpoint. The reply check in seal uses
                    // status 0 instead.
                    if (getSealAuthListBean.getStatus() == 1) {
                        pdfSealModelList.clear();
                        // The list is cleared before the filtered seals are added, so a repeated
                        // response does not duplicate entries.
                        pdfSealModelList.addAll(SyncUtils.filterSealList(getSealAuthListBean, authSealSNSet));
                        Log.e("wk", pdfSealModelList.size() + "====");
                        // An empty filtered list creates no sealAdapter, which is why the click
                        // handlers check the size before notifying it.
                        if (pdfSealModelList.size() > 0) {
                            sealAdapter = new SealAdapter(Seal1Activity.this, pdfSealModelList);
                            hListView2.setAdapter(sealAdapter);
                            sealAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Seal1Activity.this, "获取授权章失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(Seal1Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Confirm does nothing until a seal has been picked in either list.
        if (v.getId() == R.id.tv_seal_confirm && !TextUtils.isEmpty(sealSN)) {
            seal();
        }
    }

    /**
     * Builds the signing request from the "hash" field of pdfJson and the chosen sealSN, signs it
     * through GetSealResult, and forwards the Base64 signature to the backend.
     */
    private void seal() {
        try {
            JSONObject jsonObject = new JSONObject(pdfJson);
            String randomFileName = UUID.randomUUID() + ".pdf";
            String hash = jsonObject.getString("hash");
            JSONObject reqData = new JSONObject();
            reqData.put("fileName", randomFileName);//随机生成的PDF文件名  随意给
            // The digest is stored as raw bytes decoded from Base64, not as the Base64 string.
            reqData.put("digest", Base64.decode(hash));//PDF文件摘要
            reqData.put("sealSN", sealSN);//选中的印章序列号
            new GetSealResult(this).SignResult(reqData, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {
                    try {
                        // The "signature" value is cast to byte[]. Any other type throws into the
                        // catch below, which shows a toast and closes the activity.
                        byte[] signature = (byte[]) jsonObject.get("signature");
                        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
                        String signatureBase64 = android.util.Base64.encodeToString(signature, android.util.Base64.NO_WRAP);
                        Log.e("wkSignB64", signatureBase64);
                        //签名传给后台
                        SendRequest.qrCodeSeal(Seal1Activity.this, serviceNo, passCode, commonCert, signatureBase64, new MOkCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                Log.e("wkSuccess", result);
                                // An HTML reply only shows a toast and leaves the activity open.
                                // Every other successful reply reaches finish below.
                                if (result.contains("<html>")) {
                                    Toast.makeText(Seal1Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                                } else {
                                    MainBean mainBean = JSON.parseObject(result, MainBean.class);
                                    // Here status 0 means success. Any other status shows the
                                    // server's message.
                                    if (mainBean.getStatus() == 0) {
                                        Toast.makeText(Seal1Activity.this, "数据发送成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Seal1Activity.this, "" + mainBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.e("wkFailure", throwable.toString());
                                Toast.makeText(Seal1Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(Seal1Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onSealResultFailed(String error) {
                    Toast.makeText(Seal1Activity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // Malformed pdfJson, a missing "hash" field or bad Base64 ends up here, and the
            // activity closes with only a log entry.
            Log.e("wkException", e.toString());
            finish();
        }
    }
}
