/*
 * Fills a ListView with one row per personal signature record, each held as a JSON object. For
 * each row it decodes the "sealImage" bytes into a bitmap, shows "sealName", formats "createTime"
 * as the creation time, and sets the state badge from the "isInvalid" flag. Row views are reused
 * through a holder kept in the view's tag. The delete label is hidden but still reports the
 * clicked index to the registered listener.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.tellafen.identity.util.BitmapManager;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.List;

/**
 * 【描述】个人印章签名列表适配器
 */
public class Signature2Adapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> jsonObjectList;
    private onDeleteSealListener onDeleteSealListener;

    public Signature2Adapter(Context context, List<JSONObject> jsonObjectList) {
        this.context = context;
        this.jsonObjectList = jsonObjectList;
    }

    static final class ViewHolder {
        ImageView ivSignature;
        TextView tvState;
        TextView tvName;
        TextView tvTime;
        TextView tvDelete;
    }

    @Override
    public int getCount() {
        return jsonObjectList.size();
    }

    @Override
    public Object getItem(int i) {
        return jsonObjectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new view is inflated only when there is no recycled view; otherwise the cached holder
        // is taken from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_signature, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSignature = view.findViewById(R.id.iv_item_signature_img);
            viewHolder.tvState = view.findViewById(R.id.tv_item_signature_state);
            viewHolder.tvName = view.findViewById(R.id.tv_item_signature_name);
            viewHolder.tvTime = view.findViewById(R.id.tv_item_signature_time);
            viewHolder.tvDelete = view.findViewById(R.id.tv_item_signature_delete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 加载印章头像
        Bitmap bitmap;
        byte[] imageData = jsonObjectList.get(i).getBytes("sealImage");
        // Android5.0之前按采样率缩小后解码，5.0及之后直接解码
        if (Build.VERSION.SDK_INT < 21) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            options.inSampleSize = BitmapManager.computeSampleSize(options, -1, 128 * 128);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        } else {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        // 图片信息
        viewHolder.ivSignature.setImageBitmap(bitmap);
        viewHolder.tvName.setText(jsonObjectList.get(i).getString("sealName"));
        // The record's createTime is read as a long and formatted by WKUtils.GetStringDate.
        long time = jsonObjectList.get(i).getLong("createTime");
        viewHolder.tvTime.setText("创建时间 " + WKUtils.GetStringDate(time));

        // Only the flag decides the state, with no date check: 0 shows in effect, and any other
        // value, such as 1, shows invalid.
        int status = jsonObjectList.get(i).getInteger("isInvalid");
        if (status == 0) {
            viewHolder.tvState.setText("生效中");
            viewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_green);
        } else {
            viewHolder.tvState.setText("已失效");
            viewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_black);
        }
        // The label is hidden but keeps its space in the layout, and its listener below is still
        // attached.
        viewHolder.tvDelete.setVisibility(View.INVISIBLE);
        // 删除
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the row index, which is also the record's index in jsonObjectList; a
                // listener must be registered through setOnDeleteSealClickListener first.
                onDeleteSealListener.onDeleteSealClick(i);
            }
        });
        return view;
    }

    public interface onDeleteSealListener {
        void onDeleteSealClick(int i);
    }

    public void setOnDeleteSealClickListener(onDeleteSealListener onDeleteSealListener) {
        this.onDeleteSealListener = onDeleteSealListener;
    }
}
