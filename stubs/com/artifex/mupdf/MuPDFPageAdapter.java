/*
 * Stand-in for MuPDF's MuPDFPageAdapter: one MuPDFPageView per page of the core, sized in page
 * units.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Unlike MuPDF's adapter, this stub reads no page sizes ahead; each size is asked of the core when
 * its page view is made.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context c, MuPDFCore core) {
        mContext = c;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub ignores convertView and builds a new page view on every call, where MuPDF's
        // adapter reuses the view it is passed.
        MuPDFPageView pageView = new MuPDFPageView(mContext);
        pageView.mCore = mCore;
        pageView.setPage(position, mCore.getPageSize(position));
        return pageView;
    }
}
