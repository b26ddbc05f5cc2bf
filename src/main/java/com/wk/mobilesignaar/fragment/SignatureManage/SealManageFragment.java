/*
 * Lists the seals tied to the saved common signing certificate, asks the server for a count per
 * seal, and lets the user revoke a seal or open its authorization screen. onResume picks the
 * certificate and starts the seal lookup. The lookup listener posts to handler, which collects the
 * serial numbers and calls getSealCountBySn, and that reply builds the adapter. Revoking goes from
 * a confirm dialog to cancelSeal on a worker thread, which reports by broadcast to the receiver
 * registered in initData; success reloads the list. iSealParserList is shared by handler, the
 * count callback and the adapter listeners, which index it by row position.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesign.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesignaar.adapter.SignatureManage.SealManageAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.SealCountBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.CancelSealUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SealManageFragment extends BaseFragment {

    private ListView listView;
    /**
     * Set in onResume to the signing certificate whose subject item (7, 0) equals the saved
     * commonCert value, or null when none matches; getSealParserListByCert reads it, including on
     * each reload after a revoke.
     */
    private Cert cert = null;
    private TextView tvNoData;

    /**
     * Replaced by handler with the lookup result. The adapter is built from it and the row
     * listeners call get(position) on it, so its order must match the adapter rows.
     */
    private List<ISealParser> iSealParserList;// cert下所有印章
    /**
     * Filled by handler in the same order as iSealParserList and sent with Arrays.toString, so
     * serials A and B go out as "[A, B]".
     */
    private String[] sealSNArray;// cert下所有印章sn

    private String passCode = "";

    private SealManageAdapter sealManageAdapter;


    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_manage_0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_seal_manage_no_data);
        listView = view.findViewById(R.id.lv_seal_manage_manage);
    }

    @Override
    protected void initData() {
        createMyDialog("请稍候···");

        // Only cancelSeal sends these two actions. The receiver must be registered here before any
        // revoke can report back, and onDestroyView unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sealDelete.success");
        intentFilter.addAction("com.sealDelete.failed");

        SyncUtils.registerOwnReceiver(getActivity(), broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        String commonCert = SPUtils.getString("commonCert", "");// 常用证书
        passCode = SPUtils.getString("passCode", "");// passCode
        // A fresh list on each resume, so rows from an earlier visit are not kept when the lookup
        // fails.
        iSealParserList = new ArrayList<ISealParser>();

        try {
            List<Cert> allSignCertList = new ArrayList<Cert>(); // cert集合
            // Reset runs before the count and the indexed reads, and the loop reads certificates 0
            // to certCount-1 from the same provider manager.
            CertUtil.getProviderManager(getActivity()).reset();
            int certCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();// cert数量
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }

            // Cleared first so a certificate found on an earlier resume is not reused; if several
            // match, the loop keeps the last one.
            cert = null;
            for (int j = 0; j < allSignCertList.size(); j++) {
                if (commonCert.equals(allSignCertList.get(j).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(j);//与保存常用证书匹配
                }
            }

            if (cert != null) {
                getSealParserListByCert();
            } else {
                Log.e("wk", "证书不存在");
                tvNoData.setText("您还未办理个人签名");
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 根据证书列出cert下所有印章
     */
    private void getSealParserListByCert() {
        // Both outcomes are forwarded to handler, so views and the list are touched on the thread
        // whose looper the no-argument Handler bound to when this fragment was built.
        GetSeSealByCert getSeSealByCert = new GetSeSealByCert(getActivity());
        getSeSealByCert.CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> list) {
                // what 0 carries the seal list in obj; what 1 marks a failed lookup.
                Message message = new Message();
                message.what = 0;
                message.obj = list;
                handler.sendMessage(message);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void getSealCountBySn() {
        SendRequest.getSealCountBySn(getContext(), passCode, Arrays.toString(sealSNArray), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A reply containing "html>" is an HTML page, not JSON, so it is not parsed.
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    SealCountBean mBean = JSON.parseObject(response, SealCountBean.class);
                    // Only status 0 builds the list; any other status leaves the current view
                    // unchanged.
                    if (mBean.getStatus() == 0) {
                        // data is a comma list of counts, one string each. For example, "3,0"
                        // gives ["3","0"] for two seals, which is handed to the adapter together
                        // with iSealParserList.
                        String[] count = mBean.getData().split(",");

                        sealManageAdapter = new SealManageAdapter(getActivity(), iSealParserList, count);
                        listView.setAdapter(sealManageAdapter);
                        sealManageAdapter.notifyDataSetChanged();

                        sealManageAdapter.setOnDeleteSealClickListener(new SealManageAdapter.onDeleteSealListener() {
                            @Override
                            public void onDeleteSealClick(int position) {
                                // position is the tapped row and indexes iSealParserList, the list
                                // the adapter was built from.
                                showSealDeleteDialog(iSealParserList.get(position).getSerialNumber());
                            }
                        });

                        sealManageAdapter.setOnNextListener(new SealManageAdapter.onNextListener() {
                            @Override
                            public void onNextClick(int position) {
                                // Only sealSN carries a value; the other three extras are sent as
                                // empty strings.
                                startActivity(new Intent(getActivity(), AuthorizationUseActivity.class)
                                        .putExtra("sealSN", iSealParserList.get(position).getSerialNumber())
                                        .putExtra("sealId", "")
                                        .putExtra("toUserId", "")
                                        .putExtra("sealAuthId", ""));
                            }
                        });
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                iSealParserList = (List<ISealParser>) msg.obj;
                // An empty list shows the no-seal text and sends no count request.
                if (iSealParserList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("您还未办理印章");
                    listView.setVisibility(View.GONE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // One serial per seal in list order, so index i refers to the same seal in
                    // both arrays.
                    sealSNArray = new String[iSealParserList.size()];
                    for (int i = 0; i < iSealParserList.size(); i++) {
                        sealSNArray[i] = iSealParserList.get(i).getSerialNumber();
                    }
                    getSealCountBySn();
                }
            } else if (msg.what == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取签章列表失败");
                listView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The confirm dialog uses a custom layout. It is shown before its buttons are wired, and
     * outside touches do not close it.
     */
    private void showSealDeleteDialog(final String sealSN) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_seal_delete, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = view.findViewById(R.id.tv_item_seal_delete_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_item_seal_delete_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Shows the wait dialog before starting the revoke; the receiver hides it when the
                // result broadcast arrives.
                showMyDialog();
                cancelSeal(sealSN);
            }
        });
    }

    private void cancelSeal(final String sealSN) {
        // Captured on the calling thread so the worker keeps using this activity even if the
        // fragment detaches while the revoke runs.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sealSN", sealSN);

                    CancelSealUtils cancelSealUtils = new CancelSealUtils(activity);
                    // Any return value counts as success and is only logged; only an exception
                    // sends the failed action.
                    String s = cancelSealUtils.CreateSeal(jsonObject.toString());
                    Log.e("wk", "s==" + s);
                    Intent intent = new Intent();
                    intent.setAction("com.sealDelete.success");
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    Intent intent = new Intent();
                    intent.setAction("com.sealDelete.failed");
                    activity.sendBroadcast(intent);
                }
            }
        }).start();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.sealDelete.success":
                    // Empties the list and starts a fresh lookup; hideMyDialog runs right after
                    // the lookup starts, not when it finishes.
                    iSealParserList.clear();
                    getSealParserListByCert();
                    hideMyDialog();
                    break;
                case "com.sealDelete.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "废除失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
