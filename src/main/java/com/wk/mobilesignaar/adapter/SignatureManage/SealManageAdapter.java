/*
 * Fills a ListView with one row per parsed seal, reusing row views through a holder stored in each
 * view's tag. For each row it decodes the seal picture bytes into a bitmap, shows a state badge
 * based on the seal's expiry time, and shows the seal name, its issue time and a count taken from
 * a string array that runs parallel to the list. The delete label is hidden but still wired, and
 * the next arrow reports the row index to the caller.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.seseal.ISealParser;
import com.wk.mobilesignaar.R;
import com.tellafen.identity.util.BitmapManager;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.Date;
import java.util.List;

/**
 * 【描述】印章管理列表适配器
 */
public class SealManageAdapter extends BaseAdapter {
    private Context context;
    private List<ISealParser> iSealParserList;
    /**
     * Indexed in step with iSealParserList, so count[i] is the count shown for seal i; an empty
     * array makes every row show "0".
     */
    private String[] count;
    private onDeleteSealListener onDeleteSealListener;
    private onNextListener onNextListener;

    public SealManageAdapter(Context context, List<ISealParser> iSealParserList, String[] count) {
        this.context = context;
        this.iSealParserList = iSealParserList;
        this.count = count;
    }

    @Override
    public int getCount() {
        return iSealParserList.size();
    }

    @Override
    public Object getItem(int i) {
        return iSealParserList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when the ListView has no recycled view to offer; the holder
        // is stored in the tag so later reuse skips the findViewById lookups.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_seal_manage, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSeal = view.findViewById(R.id.iv_item_seal_manage_img);
            viewHolder.tvState = view.findViewById(R.id.tv_item_seal_manage_state);
            viewHolder.tvSealName = view.findViewById(R.id.tv_item_seal_manage_seal_name);
            viewHolder.tvStartTime = view.findViewById(R.id.tv_item_seal_manage_start_time);
            viewHolder.tvFileNumber = view.findViewById(R.id.tv_item_seal_manage_file_number);
            viewHolder.tvDelete = view.findViewById(R.id.tv_item_seal_manage_delete);
            viewHolder.ivNext = view.findViewById(R.id.iv_item_seal_manage_next);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 加载印章头像
        Bitmap bitmap;
        byte[] imageData = iSealParserList.get(i).getSealPic();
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
        // 印章状态
        try {
            Date expiretime = iSealParserList.get(i).getSealExpiryTime();

            // An expiry time equal to the current millisecond still counts as in effect.
            if (expiretime.getTime() >= System.currentTimeMillis()) {
                viewHolder.tvState.setText("生效中");
                viewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_green);
            } else {
                viewHolder.tvState.setText("已失效");
                viewHolder.tvState.setBackgroundResource(R.mipmap.img_bg_black);
            }
        } catch (Exception e) {
            viewHolder.tvState.setText("");
            viewHolder.tvState.setBackgroundResource(0);
            Log.e("wkException", e.toString());
        }

        viewHolder.ivSeal.setImageBitmap(bitmap);
        viewHolder.tvSealName.setText(iSealParserList.get(i).getSealName());
        Date time = iSealParserList.get(i).getIssuerTime();
        viewHolder.tvStartTime.setText("创建时间 " + WKUtils.GetStringDate(time));
        viewHolder.tvFileNumber.setText(count.length == 0 ? "0" : count[i]);
        // INVISIBLE keeps the label's space in the layout, unlike GONE, and its click listener is
        // still attached.
        viewHolder.tvDelete.setVisibility(View.INVISIBLE);
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set through setOnDeleteSealClickListener before a click
                // arrives; it receives the row index, which is also the seal's index in the list.
                onDeleteSealListener.onDeleteSealClick(i);
            }
        });
        viewHolder.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextListener.onNextClick(i);
            }
        });
        return view;
    }

    /**
     * Caches the row's child views; it is static so it holds no reference to the adapter.
     */
    final static class ViewHolder {
        ImageView ivSeal;
        TextView tvState;
        TextView tvSealName;
        TextView tvStartTime;
        TextView tvFileNumber;
        TextView tvDelete;
        ImageView ivNext;
    }

    public interface onDeleteSealListener {
        void onDeleteSealClick(int i);
    }

    public void setOnDeleteSealClickListener(onDeleteSealListener onDeleteSealListener) {
        this.onDeleteSealListener = onDeleteSealListener;
    }

    public interface onNextListener {
        void onNextClick(int i);
    }

    public void setOnNextListener(onNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }
}
