/*
 * Binds seal usage records to list rows, each row showing a signed file name and its formatted
 * creation date.
 */
package com.wk.mobilesign.adapter.SignatureManage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.bean.AuthorizationUseBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

/**
 * 印章使用记录：签署的文件名和时间
 */
public class AuthorizationUseAdapter extends BaseAdapter {
    private Context context;
    private List<AuthorizationUseBean.DataBean> list;

    public AuthorizationUseAdapter(Context context, List<AuthorizationUseBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is offered for reuse. No holder is kept, so both TextViews are
        // looked up with findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_authorization_use, parent, false);
        }
        // Both texts are written on every bind, so a recycled row never keeps an earlier entry's
        // values.
        AuthorizationUseBean.DataBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_authorization_use_name)).setText(bean.getSealFileName());
        ((TextView) convertView.findViewById(R.id.tv_item_authorization_use_time)).setText(WKUtils.GetStringDate(bean.getCreateDate()));
        return convertView;
    }
}
