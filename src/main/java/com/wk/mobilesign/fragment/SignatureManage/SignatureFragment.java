/*
 * Lists the personal signature seals of the certificate that matches the stored commonCert value.
 * onResume picks that certificate from the provider's signing certificates and calls
 * getSealParserListByCert. Its listener sends the list to the handler as message 0, or sends
 * message 1 on failure. The handler then shows either the no-data text or a SignatureAdapter over
 * the list.
 */
package com.wk.mobilesign.fragment.SignatureManage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.crypto.Cert;
import com.quasadex.seseal.ISealParser;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.adapter.SignatureManage.SignatureAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SignatureFragment
 * @Description: 我的个人签名
 */

public class SignatureFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;
    /**
     * Chosen anew on every onResume; null when no signing certificate matched.
     */
    private Cert cert = null;
    private SignatureAdapter signatureAdapter;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.lv_signature);
        tvNoData = view.findViewById(R.id.tv_signature_no_data);
    }

    /**
     * Built without a Looper argument, so messages are handled on the thread that created the
     * fragment, which lets the listener's result update the views. A what of 0 carries a
     * List<ISealParser>; a what of 1 means the seal lookup failed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // An empty list shows the no-data text; otherwise a new adapter replaces any
                // earlier one.
                List<ISealParser> iSealParserList = (List<ISealParser>) msg.obj;
                if (iSealParserList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("您还未办理个人签名");
                    listView.setVisibility(View.GONE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    signatureAdapter = new SignatureAdapter(getActivity(), iSealParserList);
                    listView.setAdapter(signatureAdapter);
                    signatureAdapter.notifyDataSetChanged();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The seal list is rebuilt on every resume from the stored commonCert value.
     */
    @Override
    public void onResume() {
        super.onResume();
        String commonCertCn = SPUtils.getString("commonCert", "");
        try {
            List<Cert> certList = new ArrayList<>();
            int size = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < size; i++) {
                certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }
            cert = null;
            // The loop does not stop at the first match, so the last matching certificate is used.
            for (int i = 0; i < certList.size(); i++) {
                if (commonCertCn.equals(certList.get(i).getSubjectItem(7, 0))) {
                    cert = certList.get(i);
                }
            }
            // With no match, no seal request is sent; the no-data text changes, but its visibility
            // and the list's visibility do not.
            if (cert != null) {
                getSealParserListByCert();
            } else {
                tvNoData.setText("您还未办理个人签名");
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            // Failures while reading certificates are only logged.
            Log.e("wkException", e1.toString());
        }
    }

    private void getSealParserListByCert() {
        // CreateSeal gets the chosen cert and false; its result arrives only through the listener
        // below.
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
}
