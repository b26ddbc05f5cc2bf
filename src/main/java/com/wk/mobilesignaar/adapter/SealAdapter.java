/*
 * Shows PDFSealModel items as rows with their seal picture and company name, painting checked rows
 * yellow and the others white. Rows are recycled through a ViewHolder kept in the view's tag. The
 * list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.wk.mobilesignaar.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.PDFSealModel;

import java.util.List;

/**
 * 【描述】授权给我的印章选择列表适配器，选中项高亮
 */
public class SealAdapter extends BaseAdapter {
    protected Context context;
    private List<PDFSealModel> list;

    public SealAdapter(Context context, List<PDFSealModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Caches the two child views so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        ImageView ivSeal;
        TextView tvName;
    }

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
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_seal_select, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSeal = view.findViewById(R.id.iv_item_seal_select_img);
            viewHolder.tvName = view.findViewById(R.id.tv_item_seal_select_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PDFSealModel model = list.get(i);
        byte[] pic = model.getIpdfSeal().getPictureData();
        // The picture bytes are decoded into a new bitmap on every bind.
        viewHolder.ivSeal.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
        viewHolder.tvName.setText(model.getCompanyName());
        // Both colors are set explicitly because a recycled row keeps the background of the item
        // it showed before.
        view.setBackgroundColor(context.getResources().getColor(model.isChecked() ? R.color.yellow_main : R.color.white));
        return view;
    }
}
