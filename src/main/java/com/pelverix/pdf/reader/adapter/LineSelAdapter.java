/*
 * Feeds pen-width options to an AdapterView, reusing recycled rows and showing each option's
 * picture and a "name width" label. The highlighted row is held in mSelected, set through
 * setSelectedPosition; -1 means none. The setter does not call notifyDataSetChanged, so a new
 * highlight shows only when the list is redrawn.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.LineSelBean;

import java.util.List;

/**
 * 笔粗细列表，选中项高亮。
 */
public class LineSelAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<LineSelBean> mList;
    private int mSelected = -1;

    public LineSelAdapter(Context context, List<LineSelBean> list) {
        mContext = context;
        mList = list;
    }

    public void setSelectedPosition(int position) {
        mSelected = position;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_line_sel, parent, false);
        }
        LineSelBean bean = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_line_pic)).setImageBitmap(bean.getBitmap());
        ((TextView) convertView.findViewById(R.id.tv_line_name)).setText(bean.getName() + " " + bean.getWidth());
        // Both branches set a colour, so a recycled row never keeps the highlight of the item it
        // showed before.
        convertView.setBackgroundColor(position == mSelected ? Color.LTGRAY : Color.TRANSPARENT);
        return convertView;
    }
}
