/*
 * Shows the seals of the certificate stored as the common certificate, each with a usage count,
 * and opens the authorization screen for a tapped seal. Each onResume picks that certificate from
 * the provider's signing certificates and asks GetSeSealByCert for its seals. The listener posts
 * the list to the handler as message 0, or sends message 1 on failure. The handler stores the
 * list, builds the serial-number array and calls getSealCountBySn, whose response fills the
 * adapter. The parser list, the serial array and passCode are shared between these steps.
 */
package com.wk.mobilesign.fragment.SignatureManage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.seseal.ISealParser;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesign.adapter.SignatureManage.SealManageAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.SealCountBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: SealManageFragment
 * @Description: 印章管理
 */

public class SealManageFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;
    /**
     * Signing certificate whose subject item (7, 0) matched the stored commonCert value; set back
     * to null on every onResume and passed to CreateSeal.
     */
    private Cert cert = null;
    /**
     * Seals of cert. onResume replaces it with an empty list, and message 0 replaces it again; the
     * click listener and the adapter both read it.
     */
    private List<ISealParser> iSealParserList;
    /**
     * Serial numbers of iSealParserList in the same order; built in the handler and sent with the
     * count request.
     */
    private String[] sealSNArray;
    private SealManageAdapter sealManageAdapter;
    /**
     * Read from SPUtils in onResume and sent with the count request.
     */
    private String passCode = "";

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_manage;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_seal_manage_no_data);
        listView = view.findViewById(R.id.lv_seal_manage_manage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is still the empty one set in onResume.
                if (iSealParserList.size() == 0) {
                    return;
                }
                // Only the seal serial number carries a value; the other three extras are sent as
                // empty strings.
                startActivity(new Intent(getActivity(), AuthorizationUseActivity.class).putExtra("sealSN", iSealParserList.get(position).getSerialNumber()).putExtra("sealId", "").putExtra("toUserId", "").putExtra("sealAuthId", ""));
            }
        });
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * fragment. This is how the seal list reaches the views, whatever thread the listener calls
     * back on. A what of 0 carries a List<ISealParser>; a what of 1 marks failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                iSealParserList = (List<ISealParser>) msg.obj;
                if (iSealParserList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("您还未办理印章");
                    listView.setVisibility(View.GONE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // For seals with serials "S1" and "S2" this gives {"S1", "S2"}, with each
                    // index matching the list.
                    sealSNArray = new String[iSealParserList.size()];
                    for (int i = 0; i < iSealParserList.size(); i++) {
                        sealSNArray[i] = iSealParserList.get(i).getSerialNumber();
                    }
                    // The ListView gets no adapter here; the adapter is set only once the count
                    // request succeeds.
                    getSealCountBySn();
                }
            } else if (msg.what == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取签章列表失败");
                listView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initData() {

    }

    /**
     * Runs on every resume, so the seal list is fetched again each time the fragment returns to
     * the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        String commonCertCn = SPUtils.getString("commonCert", "");
        passCode = SPUtils.getString("passCode", "");
        iSealParserList = new ArrayList<>();
        try {
            List<Cert> certList = new ArrayList<>();
            CertUtil.getProviderManager(getActivity()).reset();
            int size = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < size; i++) {
                certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }
            cert = null;
            // The loop has no break, so when several certificates match, the last one in provider
            // order is used.
            for (int i = 0; i < certList.size(); i++) {
                if (commonCertCn.equals(certList.get(i).getSubjectItem(7, 0))) {
                    cert = certList.get(i);
                }
            }
            // With no match, no seal request is sent and the visibility of the list and the
            // no-data text stays as it was; only the text and a toast change.
            if (cert != null) {
                getSealParserListByCert();
            } else {
                tvNoData.setText("您还未办理个人签名");
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            // Any exception from the provider or certificate reads is only logged, and the views
            // are left as they were.
            Log.e("wkException", e1.toString());
        }
    }

    private void getSealParserListByCert() {
        GetSeSealByCert getSeSealByCert = new GetSeSealByCert(getActivity());
        getSeSealByCert.CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> iSealParserList) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = iSealParserList;
                handler.sendMessage(msg);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void getSealCountBySn() {
        // The serials are sent as one string in Arrays.toString form, so {"S1", "S2"} goes out as
        // "[S1, S2]".
        SendRequest.getSealCountBySn(passCode, Arrays.toString(sealSNArray), new MOkCallBack() {
            @Override
            public void onSuccess(String json) {
                hideMyDialog();
                Log.e("wkSuccess", json);
                // A response containing "<html>" is treated as a server page, not JSON, and is not
                // parsed.
                if (json.contains("<html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                    return;
                }
                SealCountBean sealCountBean = JSON.parseObject(json, SealCountBean.class);
                // Only status 0 fills the list; any other status sets no new adapter.
                if (sealCountBean.getStatus() == 0) {
                    // data is a comma-separated string; for example "3,5" becomes {"3", "5"} and
                    // is handed to the adapter with the seal list.
                    String[] snCountArray = sealCountBean.getData().split(",");
                    sealManageAdapter = new SealManageAdapter(getActivity(), iSealParserList, snCountArray);
                    listView.setAdapter(sealManageAdapter);
                    sealManageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
