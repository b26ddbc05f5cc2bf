/*
 * Base adapter for picture-and-name grids. Subclasses supply an item's picture bytes, its name and
 * the add-cell label, and onBindViewHolder decodes and shows them. getItemCount adds one extra
 * cell when mIsAdd is set. Every cell, including that extra one, reports its position to the
 * single listener.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;

import java.util.List;

/**
 * 图片加名称的网格；isadd 时末尾多一个“添加”格（位置为 size()）。
 */
abstract class GridRecycleAdapter<T> extends RecyclerView.Adapter<GridRecycleAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_seal_pic);
            name = view.findViewById(R.id.tv_seal_name);
        }
    }

    private final Context mContext;
    private final List<T> mList;
    private final boolean mIsAdd;
    private OnItemClickListener mListener;

    GridRecycleAdapter(Context context, List<T> list, boolean isadd) {
        mContext = context;
        mList = list;
        mIsAdd = isadd;
    }

    /** 格中的图片 */
    abstract byte[] picture(T item);

    /** 格中的名称 */
    abstract String name(T item);

    /** “添加”格的文字 */
    abstract String addText();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_seal_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Positions past the list belong to the add cell. For example, with 3 items and isadd,
        // position 3 shows addText() with no image.
        if (position < mList.size()) {
            byte[] pic = picture(mList.get(position));
            // The bytes are decoded on the UI thread at every bind; if decodeByteArray cannot
            // decode them it returns null and the image is left blank.
            holder.image.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
            holder.name.setText(name(mList.get(position)));
        } else {
            // Clearing the image matters because holders are recycled and may still carry an
            // earlier item's picture.
            holder.image.setImageBitmap(null);
            holder.name.setText(addText());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The add cell reports a position equal to the list size.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 4 items with isadd give 5 cells, and without it 4.
        return mList.size() + (mIsAdd ? 1 : 0);
    }
}
