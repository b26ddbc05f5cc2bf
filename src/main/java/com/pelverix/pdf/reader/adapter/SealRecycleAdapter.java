package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.pelverix.pdf.reader.R;

import java.util.List;

/**
 * 印章的网格；isadd 时末尾多一个“添加”格（位置为 size()），用于制作印章。
 */
public class SealRecycleAdapter extends RecyclerView.Adapter<SealRecycleAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_seal_pic);
            name = (TextView) view.findViewById(R.id.tv_seal_name);
        }
    }

    private final Context mContext;
    private final List<IPDFSeal> mList;
    private final boolean mIsAdd;
    private OnItemClickListener mListener;

    public SealRecycleAdapter(Context context, List<IPDFSeal> list, boolean isadd) {
        mContext = context;
        mList = list;
        mIsAdd = isadd;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_seal_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (position < mList.size()) {
            IPDFSeal seal = mList.get(position);
            byte[] pic = seal.getPictureData();
            holder.image.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
            holder.name.setText(seal instanceof PDFSeal ? ((PDFSeal) seal).getName() : seal.getSerialNumber());
        } else {
            holder.image.setImageBitmap(null);
            holder.name.setText("+ 制作印章");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size() + (mIsAdd ? 1 : 0);
    }
}
