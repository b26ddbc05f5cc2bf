/*
 * Horizontal scroll view with one horizontal LinearLayout whose children are rebuilt from the
 * adapter. The rebuild happens whenever the adapter is set, changes or is invalidated. Item views
 * are created fresh each time, never recycled. Each gets a click handler that forwards its
 * position and item id to the listener.
 */
package com.wk.mobilesignaar.utils.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按 adapter 横排各项，可左右滑动，点击回调 OnItemClickListener
 */
public class HListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes a single child, so the LinearLayout fills that slot and all
        // items go into it.
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering keeps a replaced adapter from rebuilding this view when its own data
            // changes.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void fill() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The parent argument is null because there is no AdapterView here. The
                        // listener is read at click time, so one set after fill() still applies.
                        onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                }
            });
            container.addView(item);
        }
    }
}
