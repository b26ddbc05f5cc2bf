/*
 * Adapts a seal parser to IPDFSeal. Most values come straight from the parser. Begin date, holder
 * and default size come from a SealInfo parsed once from the seal's Base64 in the constructor.
 */
package com.quasadex.pdf.seal.global;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;

import java.util.Date;

/**
 * 绑定到设备中某一证书的印章。
 */
public class PDFSeal implements IPDFSeal {
    private final ISealParser mParser;
    private final SealInfo mInfo;
    private final PDFCert mCert;
    private int mWidth;
    private int mHeight;

    public PDFSeal(ISealParser parser, PDFCert cert) {
        mParser = parser;
        mInfo = new TXSealUtil().parseSeal(parser.getSealBase64());
        mCert = cert;
    }

    @Override
    public IPDFCert getBindingCert() throws PDFException {
        // A seal built with a null certificate reports code 1 here instead of returning null.
        if (mCert == null) {
            throw new PDFException(1, "印章没有绑定证书");
        }
        return mCert;
    }

    @Override
    public String getSerialNumber() {
        return mParser.getSerialNumber();
    }

    @Override
    public byte[] getPictureData() {
        return mParser.getSealPic();
    }

    @Override
    public String getSealBase64() {
        return mParser.getSealBase64();
    }

    @Override
    public int getFormatType() {
        return mParser.getSealFormatType();
    }

    @Override
    public Date getValidDataBegin() {
        return mInfo.getBeginDate();
    }

    @Override
    public Date getValidDataEnd() {
        // The end date comes from the parser, not from mInfo as the begin date does.
        return mParser.getSealExpiryTime();
    }

    public String getName() {
        return mParser.getSealName();
    }

    public String getHolder() {
        return mInfo.getSealHolder();
    }

    /** 盖章时的大小（毫米），不设则用印章自身的大小 */
    public void setSize(int width, int height) {
        // Each dimension falls back on its own: setSize(40, 0) gives width 40 and the seal's own
        // height. Zero or negative means unset.
        mWidth = width;
        mHeight = height;
    }

    /** 印章宽度（毫米） */
    public int getWidth() {
        return mWidth > 0 ? mWidth : mInfo.getWidth();
    }

    /** 印章高度（毫米） */
    public int getHeight() {
        return mHeight > 0 ? mHeight : mInfo.getHeight();
    }
}
