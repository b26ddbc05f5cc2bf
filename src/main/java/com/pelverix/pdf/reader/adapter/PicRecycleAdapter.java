/*
 * Shows handwritten signature images from PicSealBean items in the shared grid; each picture is
 * Base64-decoded from the bean's b64Image on every bind, and the extra cell is labelled as an add
 * action.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.util.Base64;

import com.pelverix.pdf.reader.beans.PicSealBean;

import java.util.List;

/**
 * 手写签名图片的网格；isadd 时末尾多一个“添加”格。
 */
public class PicRecycleAdapter extends GridRecycleAdapter<PicSealBean> {

    public PicRecycleAdapter(Context context, List<PicSealBean> list, boolean isadd) {
        super(context, list, isadd);
    }

    @Override
    byte[] picture(PicSealBean item) {
        return Base64.decode(item.getB64Image(), Base64.DEFAULT);
    }

    @Override
    String name(PicSealBean item) {
        return item.getSealName();
    }

    @Override
    String addText() {
        return "+ 添加";
    }
}
