/*
 * Builds one list of the user's signatures from two sources: seals read for the saved common
 * signing certificate and, when the string resource ms_is_show_imgSeal is "0", image seals fetched
 * from the server. Each row is a JSONObject with sealImage, sealName, createTime and isInvalid,
 * plus either sealSN or sealId. onResume clears jsonObjectList and either starts the seal lookup
 * or goes straight to the server step; handler and queryImage both end in showSealAll, which sorts
 * and sets the adapter. Deleting revokes by sealSN on a worker thread or deletes by sealId over
 * the network; both report by broadcast, and success clears and reloads.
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SignatureManage.Signature2Adapter;
import com.wk.mobilesignaar.adapter.SignatureAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.CancelSealUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignatureFragment extends BaseFragment {

    private ListView listView;
    private Cert cert = null;
    private TextView tvNoData;
    private String passCode = "";

    private SignatureAdapter signatureAdapter;
    private Signature2Adapter signature2Adapter;
    /**
     * Shared row list. Handler and queryImage append to it, showSealAll sorts it and hands it to
     * the adapter, and onResume and the delete receiver clear it. Row positions index it after
     * sorting.
     */
    private List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_signature_no_data);
        listView = view.findViewById(R.id.lv_signature);
    }

    @Override
    protected void initData() {
        createMyDialog("请稍候···");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.signDelete.success");
        intentFilter.addAction("com.signDelete.failed");

        SyncUtils.registerOwnReceiver(getActivity(), broadcastReceiver, intentFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass tears down the view, pairing the registration made in
        // initData.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        passCode = SPUtils.getString("passCode", "");// passCode
        String commonCert = SPUtils.getString("commonCert", "");// 常用证书
        // Cleared, and the old adapter notified, so previous rows vanish before this load appends;
        // without this, each resume would add the same rows again.
        jsonObjectList.clear();
        if (signature2Adapter != null) signature2Adapter.notifyDataSetChanged();

        try {
            List<Cert> allSignCertList = new ArrayList<Cert>(); // cert集合
            CertUtil.getProviderManager(getActivity()).reset();
            int certCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();// cert数量
            for (int i = 0; i < certCount; i++) {
                allSignCertList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }

            // Cleared first so a certificate from an earlier resume is not reused; if several
            // match, the loop keeps the last one.
            cert = null;
            for (int j = 0; j < allSignCertList.size(); j++) {
                if (commonCert.equals(allSignCertList.get(j).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(j);
                }
            }

            if (cert != null) {
                getSealParserListByCert();
            } else {
                // With no certificate, the lookup is skipped and flow goes straight to the server
                // images or to showing the current list.
                Log.e("wk", "证书不存在");
                // "0" means server image seals are fetched and added before showing; any other
                // value shows only certificate seals.
                if (getActivity().getString(R.string.ms_is_show_imgSeal).equals("0")) {
                    queryImage();
                } else {
                    showSealAll();
                }
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    private void getSealParserListByCert() {
        GetSeSealByCert getSeSealByCert = new GetSeSealByCert(getActivity());
        // The result reaches handler as what 0 with the seal list in obj, or what 1 on failure.
        getSeSealByCert.CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> list) {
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<ISealParser> listSeal = (List<ISealParser>) msg.obj;
                // Each seal becomes one row. The keys match those written by queryImage, so the
                // sort and the adapter treat both kinds alike.
                for (ISealParser iSealParser : listSeal) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sealImage", iSealParser.getSealPic());// sealPic
                    jsonObject.put("sealName", iSealParser.getSealName());// 印章名称
                    // createTime is the millisecond value from getTime of the issue time, and it
                    // is the key showSealAll sorts on.
                    jsonObject.put("createTime", iSealParser.getIssuerTime().getTime());// 办理时间
                    // An expiry at or after now gives 0 and an earlier one gives 1; an expiry
                    // equal to the current millisecond still counts as valid.
                    int isInvalid = iSealParser.getSealExpiryTime().getTime() >= System.currentTimeMillis() ? 0 : 1;
                    jsonObject.put("isInvalid", isInvalid);// 是否过期：0-没过期，1-过期了
                    jsonObject.put("sealSN", iSealParser.getSerialNumber());// 印章sn
                    jsonObjectList.add(jsonObject);
                }
            } else if (msg.what == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取签章列表失败");
                listView.setVisibility(View.GONE);
            }

            // The message can arrive after the fragment is detached, and getString needs the
            // activity.
            if (getActivity() == null) return;
            if (getActivity().getString(R.string.ms_is_show_imgSeal).equals("0")) {
                queryImage();
            } else {
                showSealAll();
            }

        }
    };

    private void queryImage() {
        SendRequest.queryImage(getActivity(), passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // HTML or empty replies are not parsed; the rows already collected are still shown
                // below.
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("status") == 0) {
                        // data holds the array as a string and is parsed a second time; each
                        // element is parsed again through toString.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject2 = JSON.parseObject(jsonArray.get(i).toString());
                            JSONObject jsonObject3 = new JSONObject();
                            // b64Image is decoded with NO_WRAP into raw bytes, which are stored as
                            // sealImage.
                            jsonObject3.put("sealImage", Base64.decode(jsonObject2.getString("b64Image"), Base64.NO_WRAP));// sealPic
                            jsonObject3.put("sealName", jsonObject2.getString("sealName"));// 印章名称
                            // createDate is stored under createTime so server rows sort together
                            // with certificate rows.
                            jsonObject3.put("createTime", jsonObject2.getLong("createDate"));// 办理时间
                            // Server images carry no expiry here and are always marked 0.
                            jsonObject3.put("isInvalid", 0);// 是否过期：0-没过期，1-过期了
                            // sealId, with no sealSN, routes this row to deleteSeal in the confirm
                            // handler.
                            jsonObject3.put("sealId", jsonObject2.getString("id"));// sealId
                            jsonObjectList.add(jsonObject3);
                        }
                    }
                }
                // Runs for every success reply, whatever its status, so the list is always
                // refreshed.
                showSealAll();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                // On a network failure, the rows already collected are still shown.
                showSealAll();
            }
        });
    }

    private void showSealAll() {
        // Network callbacks can arrive after the fragment is detached.
        if (getActivity() == null) return;
        if (jsonObjectList.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText("您还未办理个人签名");
            listView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Sorts descending on createTime, so rows at 2000 and 1000 show the 2000 row first.
            // This happens before the adapter is built, so adapter positions follow the sorted
            // order.
            Collections.sort(jsonObjectList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return (o2.getLong("createTime")).compareTo(o1.getLong("createTime"));
                }
            });
            // A new adapter over the same list object, so later clears of jsonObjectList empty it
            // as well.
            signature2Adapter = new Signature2Adapter(getActivity(), jsonObjectList);
            listView.setAdapter(signature2Adapter);
            signature2Adapter.notifyDataSetChanged();

            signature2Adapter.setOnDeleteSealClickListener(new Signature2Adapter.onDeleteSealListener() {
                @Override
                public void onDeleteSealClick(int position) {
                    // position indexes the sorted jsonObjectList.
                    showSealDeleteDialog(jsonObjectList.get(position));
                }
            });
        }
    }

    private void showSealDeleteDialog(final JSONObject jsonObject) {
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
                showMyDialog();

                // sealSN is checked first. A certificate seal is revoked locally, and a server
                // image is removed by its sealId.
                if (jsonObject.containsKey("sealSN")) {
                    cancelSeal(jsonObject.getString("sealSN"));
                } else if (jsonObject.containsKey("sealId")) {
                    deleteSeal(jsonObject.getString("sealId"));
                }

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
                    intent.setAction("com.signDelete.success");
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    Intent intent = new Intent();
                    intent.setAction("com.signDelete.failed");
                    activity.sendBroadcast(intent);
                }
            }
        }).start();
    }

    private void deleteSeal(String sealId) {
        // The wait dialog is hidden on any reply. The outcome goes through the same broadcasts as
        // cancelSeal, so one receiver handles both delete paths.
        SendRequest.deleteImage(getActivity(), passCode, sealId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // An HTML or empty reply shows a toast and sends no broadcast, so the list is not
                // reloaded.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Status 0 means deleted; any other status sends the failed action.
                    if (jsonObject.getIntValue("status") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.signDelete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.signDelete.failed");
                        getActivity().sendBroadcast(intent);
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


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.signDelete.success":
                    // Clears the rows and redraws before restarting the certificate lookup, whose
                    // handler then goes on to queryImage or showSealAll. The wait dialog is hidden
                    // right away.
                    jsonObjectList.clear();
                    if (signature2Adapter != null) signature2Adapter.notifyDataSetChanged();
                    getSealParserListByCert();
                    hideMyDialog();
                    break;
                case "com.signDelete.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "废除失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
