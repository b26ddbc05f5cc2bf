/*
 * Renders SignatureBean items with the picture and name from each bean's seal parser, highlighting
 * checked ones. getCount covers only the list. getView and getItem also handle position
 * list.size(), which subclasses reach by raising getCount; that cell shows the add icon and
 * addText().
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
import com.wk.mobilesignaar.bean.SignatureBean;

import java.util.ArrayList;

/**
 * 【描述】证书下的印章选择列表适配器，选中项高亮
 */
public class SignatureAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Protected so subclasses such as SealLeftAdapter can base their count on it.
     */
    protected ArrayList<SignatureBean> list;

    public SignatureAdapter(Context context, ArrayList<SignatureBean> list) {
        this.context = context;
        this.list = list;
    }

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
        // Returns null for the trailing add position instead of throwing.
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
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
        // Returns early so the bean lookup below never reads past the end of the list.
        if (i == list.size()) {
            // 末项为添加
            viewHolder.ivSeal.setImageResource(R.drawable.aar_seal_add);
            viewHolder.tvName.setText(addText());
            // White is set here too because the recycled view may have shown a highlighted seal.
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            return view;
        }
        SignatureBean bean = list.get(i);
        byte[] pic = bean.getiSealParser().getSealPic();
        viewHolder.ivSeal.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
        viewHolder.tvName.setText(bean.getiSealParser().getSealName());
        view.setBackgroundColor(context.getResources().getColor(bean.isChecked() ? R.color.yellow_main : R.color.white));
        return view;
    }

    protected String addText() {
        // Empty by default; subclasses override it to label the add cell.
        return "";
    }
}
