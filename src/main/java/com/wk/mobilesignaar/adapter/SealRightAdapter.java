/*
 * Reuses SealAdapter unchanged: same rows, same highlighting, and no extra add cell.
 */
package com.wk.mobilesignaar.adapter;

import android.content.Context;

import com.wk.mobilesignaar.bean.PDFSealModel;

import java.util.List;

/**
 * 【描述】扫码盖章：授权给我的印章宫格适配器
 */
public class SealRightAdapter extends SealAdapter {

    public SealRightAdapter(Context context, List<PDFSealModel> list) {
        super(context, list);
    }
}
