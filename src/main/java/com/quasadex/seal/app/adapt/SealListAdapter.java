/*
 * Feeds an Android list with one row per ISealParser, each row a horizontal LinearLayout built in
 * code that holds an image and a text label. getView either reuses a recycled row and finds its
 * two children by the configurable ids, or builds a new row and stamps those ids on its children.
 * It then fills the label with the seal name and decodes the seal picture bytes into a bitmap. Set
 * both ids before the list first asks for rows, because recycled rows are searched by the ids they
 * were built with.
 */
package com.quasadex.seal.app.adapt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasadex.seseal.ISealParser;

import java.util.List;

public class SealListAdapter extends BaseAdapter {
    private List<ISealParser> mSealList;
    private Context mContext;
    /**
     * These ids are stamped on each row's label and image so that recycled rows can find them
     * again, so the two values must differ.
     */
    private int textViewId = 111;
    private int imageViewId = 222;

    public SealListAdapter(Context context, List<ISealParser> sealList) {
        this.mSealList = sealList;
        this.mContext = context;
    }

    // 获取列表的记录数
    @Override
    public int getCount() {
        return this.mSealList.size();
    }

    // 获取某一条记录对象
    @Override
    public Object getItem(int position) {
        return this.mSealList.get(position);
    }

    // 获取某一条记录的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 获取列表某一条记录的视图对象
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll;
        ImageView imageView;
        TextView textView;
        // A recycled row is cast straight to LinearLayout, so the list must only hand back rows
        // that this adapter built.
        if (convertView != null) {
            ll = (LinearLayout) convertView;
            imageView = ll.findViewById(getImageViewId());
            textView = ll.findViewById(getTextViewId());
        } else {
            // 手动编写布局，根据控件编号把控件添加到布局中
            ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setLayoutParams(params);
            // 创建图片框
            imageView = new ImageView(mContext);
            imageView.setId(getImageViewId());
            // The image has a fixed size of 120 by 120 pixels, with a left margin of 20, top of 10
            // and bottom of 5. The label uses the same height and margins so the two line up.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
            lp.setMargins(20, 10, 0, 5);
            imageView.setLayoutParams(lp);
            ll.addView(imageView);
            // 创建标题
            textView = new TextView(mContext);
            textView.setId(getTextViewId());
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120);
            lllp.setMargins(20, 10, 0, 5);
            // A weight of 1 lets the label take whatever row width the image leaves over.
            lllp.weight = 1;
            textView.setLayoutParams(lllp);
            ll.addView(textView);
        }

        ISealParser seal = mSealList.get(position);
        String title = seal.getSealName();
        textView.setText(title);

        byte[] imageData = seal.getSealPic();
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view empty
        // instead of failing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        imageView.setImageBitmap(bitmap);
        return ll;
    }

    public int getTextViewId() {
        return textViewId;
    }

    public void setTextViewId(int textViewId) {
        this.textViewId = textViewId;
    }

    public int getImageViewId() {
        return imageViewId;
    }

    public void setImageViewId(int imageViewId) {
        this.imageViewId = imageViewId;
    }
}
