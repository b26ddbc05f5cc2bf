/*
 * Binds message log entries to rows showing type, content and formatted creation time, reusing
 * rows through a ViewHolder stored in each row's tag.
 */
package com.wk.mobilesign.adapter.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.bean.NewsBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

/**
 * 消息（日志）列表：类型、内容和时间
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's later edits appear after notifyDataSetChanged.
     */
    private List<NewsBean.DataBean.LogsBean> list;

    public NewsAdapter(Context context, List<NewsBean.DataBean.LogsBean> list) {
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
        // The position serves as the id, so ids change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when nothing is recycled; the tag holder saves three findViewById calls on
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.tvType = convertView.findViewById(R.id.tv_item_news_type);
            holder.tvContent = convertView.findViewById(R.id.tv_item_news_content);
            holder.tvTime = convertView.findViewById(R.id.tv_item_news_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsBean.DataBean.LogsBean bean = list.get(position);
        holder.tvType.setText(bean.getType());
        holder.tvContent.setText(bean.getContent());
        // createTime is a raw long, turned into display text by WKUtils.GetStringDate, the same
        // formatter the other list adapters use.
        holder.tvTime.setText(WKUtils.GetStringDate(bean.getCreateTime()));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvType;
        TextView tvContent;
        TextView tvTime;
    }
}
