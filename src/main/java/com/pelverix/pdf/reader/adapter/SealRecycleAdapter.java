/*
 * Shows IPDFSeal items in the shared grid using the seal's raw picture bytes, with the extra cell
 * labelled for making a new seal.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;

import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.global.PDFSeal;

import java.util.List;

/**
 * 印章的网格；isadd 时末尾多一个“添加”格（位置为 size()），用于制作印章。
 */
public class SealRecycleAdapter extends GridRecycleAdapter<IPDFSeal> {

    public SealRecycleAdapter(Context context, List<IPDFSeal> list, boolean isadd) {
        super(context, list, isadd);
    }

    @Override
    byte[] picture(IPDFSeal seal) {
        return seal.getPictureData();
    }

    @Override
    String name(IPDFSeal seal) {
        // PDFSeal items show their name; other IPDFSeal implementations fall back to the serial
        // number.
        return seal instanceof PDFSeal ? ((PDFSeal) seal).getName() : seal.getSerialNumber();
    }

    @Override
    String addText() {
        return "+ 制作印章";
    }
}
