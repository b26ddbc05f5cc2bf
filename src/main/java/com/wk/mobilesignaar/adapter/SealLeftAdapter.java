/*
 * Extends SignatureAdapter with one extra trailing cell, which the parent draws as an add button.
 * It is labelled "添加印章" when userType is "1" and "添加签名" otherwise.
 */
package com.wk.mobilesignaar.adapter;

import android.content.Context;

import com.wk.mobilesignaar.bean.SignatureBean;

import java.util.ArrayList;

/**
 * 【描述】扫码盖章：我的印章宫格适配器，末项为添加印章（单位）或添加签名（个人）
 */
public class SealLeftAdapter extends SignatureAdapter {
    private String userType;

    public SealLeftAdapter(Context context, ArrayList<SignatureBean> list, String userType) {
        super(context, list);
        this.userType = userType;
    }

    @Override
    public int getCount() {
        // The +1 makes position list.size() reachable in getView.
        return list.size() + 1;
    }

    @Override
    protected String addText() {
        return "1".equals(userType) ? "添加印章" : "添加签名";
    }
}
