/*
 * Shows seals that others have authorized to the current user. sync() builds a GET URL from the
 * stored passCode and deviceId and asks for the first page of 100 entries. On a status-0 reply it
 * replaces the shared list and refreshes the adapter. The adapter decodes each seal picture and
 * shows company and seal name. It marks each entry active or expired by comparing authEnd with the
 * current time. sync() is public, so the list can be reloaded from outside.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 授权给我的章：他人授权给我的印章及其有效期
 */
public class BeAuthorizedSealFragment extends BaseFragment {
    private ListView listView;
    private TextView tvNoData;
    /**
     * sync() clears and refills this list, and the adapter reads it by position. The list object
     * is never reassigned, so the adapter sees each refill after notifyDataSetChanged().
     */
    private List<GetSealAuthListBean.DataBean.SealAuthListBean> list = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_be_authorized_seal;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_be_authorized_seal_no_data);
        listView = view.findViewById(R.id.lv_be_authorized_seal);
        adapter = new SealAuthAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        sync();
    }

    /**
     * 重新获取授权给我的章（同步证书章之后调用；页面未创建时在创建后获取）
     */
    public void sync() {
        // Without this guard, adapter and tvNoData would still be null when the reply arrives.
        if (listView == null) {
            return;
        }
        // Only page 1 with a size of 100 is requested; entries beyond it are never fetched.
        String url = MyUrl.getInstance(getActivity()).getSealAuth1() + "?passCode=" + SPUtils.getString("passCode", "")
                + "&deviceSN=" + SPUtils.getString("deviceId", "") + "&pageNum=1&pageSize=100";
        SendRequest.getSealUseRecord(url, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A reply containing "html>" is an HTML page rather than JSON, so it is reported
                // with a toast and not parsed.
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                GetSealAuthListBean mBean = JSON.parseObject(response, GetSealAuthListBean.class);
                if (mBean.getStatus() == 0) {
                    // Clearing before addAll makes each successful sync replace the list rather
                    // than append to it.
                    list.clear();
                    list.addAll(mBean.getData().getSealAuthList());
                    adapter.notifyDataSetChanged();
                    tvNoData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    tvNoData.setText("暂无授权给我的章");
                } else {
                    Toast.makeText(getActivity(), "获取授权章失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private class SealAuthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Rows use the item_signature layout. The delete button is hidden when a row is
                // first inflated, and recycled rows keep it hidden.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_signature, null);
                view.findViewById(R.id.tv_item_signature_delete).setVisibility(View.GONE);
            }
            GetSealAuthListBean.DataBean.SealAuthListBean bean = list.get(i);
            try {
                // picPath is URL-decoded as UTF-8 and then Base64-decoded into image bytes. Any
                // exception, including one from a null picPath, goes to the catch and clears the
                // image, so a recycled row does not keep the previous picture.
                byte[] pic = Base64.decode(URLDecoder.decode(bean.getPicPath(), "UTF-8"), Base64.DEFAULT);
                ((ImageView) view.findViewById(R.id.iv_item_signature_img)).setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                ((ImageView) view.findViewById(R.id.iv_item_signature_img)).setImageBitmap(null);
            }
            ((TextView) view.findViewById(R.id.tv_item_signature_name)).setText(bean.getCompanyName() + " " + bean.getSealName());
            ((TextView) view.findViewById(R.id.tv_item_signature_time)).setText("有效期至 " + WKUtils.GetStringDate(bean.getAuthEnd()));
            TextView tvState = view.findViewById(R.id.tv_item_signature_state);
            // authEnd is compared as epoch milliseconds, and the comparison is inclusive: authEnd
            // 1000 checked at time 1000 still shows the green active state.
            if (bean.getAuthEnd() >= System.currentTimeMillis()) {
                tvState.setText("生效中");
                tvState.setBackgroundResource(R.mipmap.img_bg_green);
            } else {
                tvState.setText("已过期");
                tvState.setBackgroundResource(R.mipmap.img_bg_black);
            }
            return view;
        }
    }
}
