/*
 * Lists the seals the user may use, lets them pick one, and signs with it through a chain of
 * asynchronous server calls. initData reads the arguments and finds the matching device signing
 * certificate, then displaySealRight loads the allowed seal list and fills the grid. Confirm
 * branches on opType: 18 signs a decoded text on a worker thread and hands the result to
 * saveSealResult through deliverSealAction and the in-memory receiver. Other values upload the
 * seal with saveSealHash, poll getSealHash until a hash arrives, sign it with seal(), seals() or
 * signHash(), and post it with qrCodeSeal. Every accepted submission ends in saveSealAuthLog,
 * which finishes the activity or, for opType 17, goes back to polling, with the selection, hash
 * and certificate shared through fields.
 */
package com.wk.mobilesignaar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.seal.app.SealFactory;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.pelverix.pdf.reader.util.GetSealResult;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SealRightAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.GetSealHashBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.PDFSealModel;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SealRightFragment extends BaseFragment implements View.OnClickListener {
    private GridView gridView;
    private SealRightAdapter sealRightAdapter;
    private TextView tvCancel, tvConfirm, tvDescribe, tvNumber, tvNoData;
    /**
     * Serial numbers from the arguments that SyncUtils.filterSealList uses to narrow the server's
     * list; null when the argument is absent.
     */
    private Set<String> authSealSNSet;

    /**
     * Device signing certificate whose subject item matches commonCert. It stays null when none
     * matches, and the signing paths then throw into their catch blocks.
     */
    private Cert cert = null;
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String pdfJson = "";
    private String userId = "";
    /**
     * Stays -1 when the argument is missing; the values 9, 17 and 18 choose the dialog in onClick,
     * and 18 alone chooses text signing.
     */
    private int opType = -1;
    /**
     * Base64 (no line wrap) of the DER encoding of cert, sent with saveSealHash; it stays empty if
     * no certificate matched.
     */
    private String certB64 = "";
    private List<PDFSealModel> pdfSealModelList = new ArrayList<>();
    /**
     * Set by a grid tap; sealB64 must be non-empty or confirm does nothing.
     */
    private String sealSN = "";
    private String sealB64 = "";
    private String sealBindCert = "";//印章绑定证书信息
    /**
     * Empty when saveSealHash first uploads; later holds the server's hash, which may be a
     * comma-separated list of hashes.
     */
    private String sealhash = "";
    /**
     * Bound to the looper of the thread that built the fragment; it carries the 2-second polls and
     * the worker-thread results, and onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Fixed when the fragment is built, so every file signed here, including each round of opType
     * 17, is logged under the same name.
     */
    private String fileName = "文档" + System.currentTimeMillis() + ".pdf";
    /**
     * Fields for the multi-hash path: the split hashes, their count, and the growing comma-joined
     * signatures.
     */
    private String[] sealHashArray;
    private int sealHashCount = 0;
    private String signB64s = "";
    /**
     * Last update time seen from the server. It starts at 0, so the first opType 17 record with a
     * non-zero time counts as a new file.
     */
    private long updateTime = 0;
    private int sealFileNumber = 0;
    /**
     * Only one page, of up to 100 seals, is ever requested.
     */
    private int pageNum = 1;
    private int pageSize = 100;
    private String originalB64;
    private SealFactory sealFactory;
    /**
     * Written on the worker thread in sealString and read by saveSealResult after the result is
     * posted to the handler.
     */
    private String sealStringResult;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_right;
    }

    @Override
    protected void initView(View mRootView, Bundle savedInstanceState) {
        tvNoData = mRootView.findViewById(R.id.tv_seal_right_no_data);
        gridView = mRootView.findViewById(R.id.gv_seal_right);
        tvCancel = mRootView.findViewById(R.id.tv_seal_right_cancel);
        tvConfirm = mRootView.findViewById(R.id.tv_seal_right_confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Single selection: every model is unchecked, then the tapped one is checked and the grid
        // redrawn.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PDFSealModel model : pdfSealModelList) {
                    model.setChecked(false);
                }
                pdfSealModelList.get(position).setChecked(true);
                sealRightAdapter.notifyDataSetChanged();
                // The serial number and seal image of the chosen seal are copied into the fields
                // that confirm and the signing calls read.
                sealSN = pdfSealModelList.get(position).getIpdfSeal().getSerialNumber();
                Log.e("wk", "sealSN==" + sealSN);
                sealB64 = pdfSealModelList.get(position).getIpdfSeal().getSealBase64();
                Log.e("wk", "sealB64==" + sealB64);
                // Name of the certificate bound to the seal. On PDFException it is reset to empty,
                // so sealString then skips the second device login.
                try {
                    sealBindCert=pdfSealModelList.get(position).getIpdfSeal().getBindingCert().getCertGivenName();
                    Log.e("wk","sealBindCert=="+sealBindCert);
                } catch (PDFException e) {
                    sealBindCert = "";
                    Log.e("wkPDFException","=="+e.toString());
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // With no arguments, nothing is read and no list is requested, so the screen keeps its
        // layout defaults.
        if (bundle == null) {
            return;
        }
        passCode = bundle.getString("passCode");
        commonCert = bundle.getString("commonCert");
        serviceNo = bundle.getString("serviceNo");
        pdfJson = bundle.getString("pdfJson");
        // Unchecked cast; the argument must hold a Set of String serials.
        authSealSNSet = (Set<String>) bundle.getSerializable("authSealSNSet");
        userId = bundle.getString("userId");
        opType = bundle.getInt("opType", -1);
        originalB64=bundle.getString("originalB64");
        // Counts and reads every signing certificate first, then scans them all without breaking,
        // so the last match wins. Any exception, including a null commonCert, is only logged and
        // leaves cert null, but the seal list still loads.
        try {
            List<Cert> allSignCertList = new ArrayList<>();
            int certCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }
            for (int i = 0; i < allSignCertList.size(); i++) {
                if (commonCert.equals(allSignCertList.get(i).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(i);
                    certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }

        // 新启动的进程中印章列表为空（只有同步或 asyncLoadSeals 填充），先载入设备中的印章，同 GetSealResult
        if (PDFApplication.getCertList().size() == 0) {
            // Both outcomes show the list; a failed local load only means local seals are missing
            // from the filter step.
            PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                @Override
                public void onExecutePre() {
                }

                @Override
                public void onExecuteSuccess() {
                    displaySealRight();
                }

                @Override
                public void onExecuteFail(PDFException e) {
                    displaySealRight();
                }
            });
        } else {
            displaySealRight();
        }
    }

    /**
     * 显示拥有的授权章
     */
    private void displaySealRight() {
        // This can run from the async load callback after the fragment is detached, when
        // getActivity() is null.
        if (getActivity() == null) return;
        TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // On Android, TelephonyManager.getDeviceId needs the phone-state permission; the id is
        // sent to the server as deviceSN.
        String deviceSN = tm.getDeviceId();
        String url = MyUrl.getInstance(getContext()).getSealAuth1() + "?passCode=" + passCode + "&deviceSN=" + deviceSN + "&pageNum=" + pageNum + "&pageSize=" + pageSize;
        SendRequest.getSealUseRecord(url, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing an HTML tag is treated as a server error page, not JSON.
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    GetSealAuthListBean mBean = JSON.parseObject(response, GetSealAuthListBean.class);
                    if (mBean.getStatus() == 0) {
                        // Appends rather than replaces, so the list depends on this running once
                        // per fragment.
                        pdfSealModelList.addAll(SyncUtils.filterSealList(mBean, authSealSNSet));
                        Log.e("wk", "Right个数==" + pdfSealModelList.size());
                        if (pdfSealModelList.size() > 0) {
                            tvNoData.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            tvConfirm.setVisibility(View.VISIBLE);
                            // The adapter exists only when the list is non-empty. Otherwise the
                            // grid is hidden, so item clicks, which use the adapter, cannot fire.
                            sealRightAdapter = new SealRightAdapter(getActivity(), pdfSealModelList);
                            gridView.setAdapter(sealRightAdapter);
                            sealRightAdapter.notifyDataSetChanged();
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无");
                            gridView.setVisibility(View.GONE);
                            tvConfirm.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取授权章失败", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seal_right_cancel:
                getActivity().finish();
                break;
            case R.id.tv_seal_right_confirm:
                // Nothing happens until a seal has been selected.
                if (!TextUtils.isEmpty(sealB64)) {
                    // Only the dialog depends on opType here: 9 shows a continue-on-PC prompt, 17
                    // shows the counter dialog with an end button, and any other value shows a
                    // generic wait prompt.
                    if (opType == 9) {
                        createMyDialog("请到PC端继续盖章···");
                        showMyDialog();
                    } else if (opType == 17) {
                        showSealWaitingDialog();
                    } else {
                        createMyDialog("请稍候···");
                        showMyDialog();
                    }
                    // Only opType 18 signs locally; every other value, 9 and 17 included, starts
                    // the upload-and-poll chain.
                    if(opType==18){
                        sealString();
                    }else {
                        saveSealHash();
                    }
                }
                break;
        }
    }

    private void sealString(){
        // The device calls and signing run on a new thread, and both outcomes are reported back
        // through deliverSealAction.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    sealFactory=new SealFactory(getActivity());
                    // Opens and logs in the device of the certificate matched in initData; a null
                    // cert throws here and reports failure.
                    cert.getContainer().getDevice().open();
                    cert.getContainer().getDevice().login("123456");
                    // When the seal names a bound certificate, the provider is reset and
                    // re-listed, and the device of the last certificate whose subject item equals
                    // that name is also opened. If none matches, signing goes on with the first
                    // device only.
                    if(!TextUtils.isEmpty(sealBindCert)){
                        Cert cert1=null;
                        List<Cert> allSignCertList = new ArrayList<>();
                        CertUtil.getProviderManager(getActivity()).reset();
                        int certCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
                        for (int i = 0; i < certCount; i++) {
                            allSignCertList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
                        }
                        for(int i=0;i<allSignCertList.size();i++){
                            if(sealBindCert.equals(allSignCertList.get(i).getSubjectItem(7,0))){
                                cert1=allSignCertList.get(i);
                            }
                        }
                        if(cert1!=null){
                            cert1.getContainer().getDevice().open();
                            cert1.getContainer().getDevice().login("123456");
                        }
                    }
                    // Seals are loaded only after the devices are opened and logged in.
                    sealFactory.loadSeals();
                    // originalB64 is decoded and read as UTF-8 text; a null or bad value throws
                    // and is reported as failure.
                    String originalText=new String(org.bouncycastle.util.encoders.Base64.decode(originalB64),"utf-8");
                    Log.e("wk","originalB64=="+originalB64);
                    sealStringResult=sealFactory.SignSeal(sealSN,originalText);
                    Log.e("wk","sealStringResult=="+sealStringResult);
                    // sealStringResult is set only on this success path before it is handed to the
                    // main flow.
                    deliverSealAction("com.sealRight.success");
                } catch (Exception e) {
                    Log.e("wkException",e.toString());
                    deliverSealAction("com.sealRight.failed");
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    private void deliverSealAction(String action) {
        // The receiver is never registered; the Intent only carries the action string into
        // onReceive, which the handler post runs on its thread.
        final Intent intent = new Intent();
        intent.setAction(action);
        handler.post(new Runnable() {
            @Override
            public void run() {
                broadcastReceiver.onReceive(getActivity(), intent);
            }
        });
    }

    private void saveSealResult(){
        // Sends the text-signing result under serviceNo; the dialog is hidden first in both
        // callbacks.
        SendRequest.saveSealResult(getActivity(), serviceNo, sealStringResult, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // An empty body or an HTML page both count as no usable data.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    MainBean mBean = JSON.parseObject(response, MainBean.class);
                    // Status 0 goes on to the usage log; any other status shows the server message
                    // and closes the screen.
                    if(mBean.getStatus()==0){
                        Toast.makeText(getActivity(),"数据发送成功",Toast.LENGTH_LONG).show();
                        saveSealAuthLog();
                    }else{
                        Toast.makeText(getActivity(),""+mBean.getMsg(),Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSealWaitingDialog() {
        // Used only for opType 17. It fills tvDescribe and tvNumber, which stay null until this
        // runs and are then updated by getSealHash and saveSealAuthLog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.item_seal_waiting, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back and outside taps can't close it; only the end row cancels it and finishes the
        // activity.
        dialog.setCancelable(false);
        tvDescribe = view.findViewById(R.id.tv_item_seal_waiting_describe);
        tvNumber = view.findViewById(R.id.tv_item_seal_waiting_number);
        LinearLayout llEnd = view.findViewById(R.id.ll_item_seal_waiting_end);
        llEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                getActivity().finish();
            }
        });
    }

    private void saveSealHash() {
        // First step of the chain: uploads the seal image, the current sealhash (empty on the
        // first call) and certB64. Status 0 starts polling.
        SendRequest.saveSealHash(getContext(), serviceNo, sealB64, sealhash, certB64, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    MainBean mBean = JSON.parseObject(response, MainBean.class);
                    if (mBean.getStatus() == 0) {
                        getSealHash();
                    } else {
                        hideMyDialog();
                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getSealHash() {
        // Polls for the hash: while it is empty, the call repeats every 2 seconds until one
        // arrives or onDestroy clears the handler.
        SendRequest.getSealHash(getContext(), serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    GetSealHashBean mBean = JSON.parseObject(response, GetSealHashBean.class);
                    if (mBean.getStatus() == 0) {
                        sealhash = mBean.getData().getSealhash();
                        if (TextUtils.isEmpty(sealhash)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSealHash();
                                }
                            }, 2000);
                        } else {
                            // Branches on the opType returned in the server data, not on the
                            // field: 9 and 17 sign with the device certificate, and any other
                            // value signs with the seal.
                            if (mBean.getData().getOpType() == 9) {
                                signHash();
                            } else if (mBean.getData().getOpType() == 17) {
                                // Example: updateTime is 0 and the server returns 5, so the values
                                // differ, 5 is stored and the hash is signed; the next poll still
                                // returns 5, so it waits 2 seconds and polls again until the time
                                // changes.
                                if (updateTime == mBean.getData().getUpdateTime()) {
                                    updateTime = mBean.getData().getUpdateTime();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSealHash();
                                        }
                                    }, 2000);
                                } else {
                                    Log.e("wk", "时间不一样");
                                    updateTime = mBean.getData().getUpdateTime();
                                    // Shows the number of the file now being signed, one more than
                                    // those already done.
                                    tvDescribe.setText("正在签署第" + (sealFileNumber + 1) + "份文件");
                                    signHash();
                                }
                            } else {
                                // A comma-separated hash is signed piece by piece. For example,
                                // "a,b,c" gives three items; the joined signatures are reset and
                                // signing starts at index 0.
                                if (sealhash.contains(",")) {
                                    sealHashArray = sealhash.split(",");
                                    sealHashCount = sealHashArray.length;
                                    signB64s = "";
                                    seals(sealHashArray[0], 0);
                                } else {
                                    seal();
                                }
                            }
                        }
                    } else {
                        hideMyDialog();
                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Signs hash n, then calls itself for n + 1 from the success callback, so the hashes are
     * signed strictly in order, one at a time.
     */
    private void seals(final String sealHas, final int n) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName", fileName);
            // The seal request carries the shared fileName, the raw decoded digest bytes and the
            // selected seal serial.
            jsonObject.put("digest", org.bouncycastle.util.encoders.Base64.decode(sealHas));
            jsonObject.put("sealSN", sealSN);
            new GetSealResult(getActivity()).SignResult(jsonObject, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject signResultJson) {
                    try {
                        // The listener's JSON must hold the signature as a byte array under
                        // "signature"; otherwise the cast throws and the activity closes.
                        byte[] signatureResult = (byte[]) signResultJson.get("signature");
                        String signB64 = Base64.encodeToString(signatureResult, Base64.NO_WRAP) + ",";
                        signB64s += signB64;
                        // Once the last index is signed, the joined signatures go to the server in
                        // one qrCodeSeal call.
                        if (n + 1 < sealHashCount) {
                            seals(sealHashArray[n + 1], n + 1);
                        } else {
                            signB64s = signB64s.substring(0, signB64s.lastIndexOf(","));
                            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64s, new MOkCallBack() {
                                @Override
                                public void onSuccess(String response) {
                                    Log.e("wkSuccess", response);
                                    if (response.contains("html>")) {
                                        hideMyDialog();
                                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                    } else {
                                        MainBean mBean = JSON.parseObject(response, MainBean.class);
                                        if (mBean.getStatus() == 0) {
                                            Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                            // Success continues to the usage log, which closes the
                                            // screen or keeps polling.
                                            saveSealAuthLog();
                                        } else {
                                            Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                                            getActivity().finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    Log.e("wkFailure", e.toString());
                                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                // A failed seal signing shows the message it reports and ends the activity without
                // submitting.
                @Override
                public void onSealResultFailed(String methodName) {
                    Toast.makeText(getActivity(), methodName, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    /**
     * Single-hash form of seals(): the one decoded sealhash is signed with the selected seal and
     * its signature is sent without a comma.
     */
    private void seal() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName", fileName);
            jsonObject.put("digest", org.bouncycastle.util.encoders.Base64.decode(sealhash));
            jsonObject.put("sealSN", sealSN);
            new GetSealResult(getActivity()).SignResult(jsonObject, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject signResultJson) {
                    try {
                        byte[] signatureResult = (byte[]) signResultJson.get("signature");
                        String signB64 = Base64.encodeToString(signatureResult, Base64.NO_WRAP);
                        Log.e("wkSignB64", signB64);
                        // Submits the one signature under serviceNo with passCode and commonCert;
                        // success continues to the usage log.
                        SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                Log.e("wkSuccess", response);
                                if (response.contains("html>")) {
                                    hideMyDialog();
                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                } else {
                                    MainBean mBean = JSON.parseObject(response, MainBean.class);
                                    if (mBean.getStatus() == 0) {
                                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                        saveSealAuthLog();
                                    } else {
                                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                                        getActivity().finish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                Log.e("wkFailure", e.toString());
                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void onSealResultFailed(String methodName) {
                    Toast.makeText(getActivity(), methodName, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    /**
     * Signs the decoded hash with the device certificate instead of the seal. This is used when
     * the server reports opType 9 or 17.
     */
    private void signHash() {
        try {
            byte[] hash = org.bouncycastle.util.encoders.Base64.decode(sealhash);
            // The device is opened and logged in before each sign, since this runs again for every
            // file in the opType 17 loop.
            cert.getContainer().getDevice().open();
            cert.getContainer().getDevice().login("123456");
            byte[] signResult = cert.sign(hash);
            String signB64 = Base64.encodeToString(signResult, Base64.NO_WRAP);
            Log.e("wkSignB64", signB64);
            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.e("wkSuccess", response);
                    if (response.contains("html>")) {
                        hideMyDialog();
                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    } else {
                        MainBean mBean = JSON.parseObject(response, MainBean.class);
                        if (mBean.getStatus() == 0) {
                            Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                            saveSealAuthLog();
                        } else {
                            Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("wkFailure", e.toString());
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            // A null cert, a failed login or a failed signing all land here and close the activity
            // without telling the server.
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    /**
     * 保存授权使用的日志
     */
    private void saveSealAuthLog() {
        // Logs the seal use with passCode, userId, sealSN and fileName. Success and failure are
        // handled the same, so a failed log never stops the flow.
        SendRequest.saveSealAuthLog(getContext(), passCode, userId, sealSN, fileName, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // In opType 17 the counter goes up and polling restarts, so the dialog keeps
                // taking files until the user ends it; any other opType closes the screen.
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber += 1;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                // Same handling as success, so a failed log still counts the file and keeps the
                // loop going.
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber += 1;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending 2-second polls and posted results so none of them run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions from deliverSealAction are handled; any other action is
            // ignored. Success submits sealStringResult, and failure hides the dialog and reports
            // the failed seal.
            switch (intent.getAction()) {
                case "com.sealRight.success":
                    saveSealResult();
                    break;
                case "com.sealRight.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "盖章失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
