/*
 * Feeds a list view with either local file records or file cabinet records, picking the source on
 * every call by reading the "fileType" preference, where "0" or an unset value means local.
 * getCount, getItem and getView all read that same preference, so after it changes the caller must
 * notify the adapter before the list is drawn again. Rows are recycled through a ViewHolder kept
 * in each view's tag. A selection icon appears only while setLongClick(true) is in effect.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.FileBankListBean;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.utils.SPUtils;

import java.util.List;

/**
 * 我的文件列表：fileType 为 "0" 时显示本地文件（list），否则显示文件柜文件（bankList）；
 * 多选状态下每行显示选择框
 */
public class FileAdapter extends BaseAdapter {
    private Context context;
    /**
     * Both lists are held by reference, so the caller's later changes show after
     * notifyDataSetChanged. Only the list that matches the current fileType is read.
     */
    private List<LocalFileInfoBean> list;
    private List<FileBankListBean.DataBean> bankList;
    /**
     * Multi-select mode only controls whether the icon is visible; each item's checked state lives
     * in its bean.
     */
    private boolean isLongClick = false;

    public FileAdapter(Context context, List<LocalFileInfoBean> list, List<FileBankListBean.DataBean> bankList) {
        this.context = context;
        this.list = list;
        this.bankList = bankList;
    }

    /**
     * 是否多选状态
     */
    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

    /**
     * Read again on each call rather than cached, so switching the preference changes which list
     * every method uses.
     */
    private boolean isLocal() {
        return SPUtils.getString("fileType", "0").equals("0");
    }

    @Override
    public int getCount() {
        return isLocal() ? list.size() : bankList.size();
    }

    @Override
    public Object getItem(int position) {
        return isLocal() ? list.get(position) : bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in its tag saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            holder = new ViewHolder();
            holder.ivSelect = convertView.findViewById(R.id.iv_item_file_select);
            holder.tvName = convertView.findViewById(R.id.tv_item_file_name);
            holder.tvTime = convertView.findViewById(R.id.tv_item_file_time);
            holder.tvSign = convertView.findViewById(R.id.tv_item_file_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean select;
        if (isLocal()) {
            LocalFileInfoBean bean = list.get(position);
            String path = bean.getFilePath();
            // Shows only the part after the last slash, e.g. "/sdcard/docs/a.pdf" gives "a.pdf".
            // With no slash, lastIndexOf returns -1 and the whole path is shown.
            holder.tvName.setText(path.substring(path.lastIndexOf("/") + 1));
            // Visibility is set in both branches because a recycled row may come from the other
            // mode, where these views were hidden.
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(WKUtils.GetStringDate(bean.getReceiveTime()) + "  " + bean.getFileSize());
            holder.tvSign.setVisibility(View.VISIBLE);
            // Comparing from the literal side treats null, or any value other than exactly "true",
            // as unsigned.
            holder.tvSign.setText("true".equals(bean.getIsSign()) ? "已签章" : "未签章");
            select = bean.isSelect();
        } else {
            FileBankListBean.DataBean bean = bankList.get(position);
            holder.tvName.setText(bean.getFileShowName());
            holder.tvTime.setVisibility(View.GONE);
            holder.tvSign.setVisibility(View.GONE);
            select = bean.isSelect();
        }
        holder.ivSelect.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
        // The image is set even while hidden, so it is already correct the moment multi-select is
        // turned on.
        holder.ivSelect.setImageResource(select ? R.mipmap.img_checked : R.mipmap.img_unchecked);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivSelect;
        TextView tvName;
        TextView tvTime;
        TextView tvSign;
    }
}
