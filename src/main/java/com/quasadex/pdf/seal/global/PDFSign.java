/*
 * Immutable value: all fields are final and set once in the constructor, with no checks on their
 * values.
 */
package com.quasadex.pdf.seal.global;

/**
 * 签名（签批文字或手写签名）：证书、图片（Base64）与大小（毫米）。authType 为写入签名域的认证类型，签名不为 0。
 */
public class PDFSign {
    private final int mAuthType;
    private final PDFCert mCert;
    private final float mWidth;
    /**
     * Sizes are floats here, unlike PDFSeal's whole-millimetre ints.
     */
    private final float mHeight;
    /**
     * Held as given; no decoding happens in this class.
     */
    private final String mPicture;

    public PDFSign(int authType, PDFCert cert, float width, float height, String picture) {
        mAuthType = authType;
        mCert = cert;
        mWidth = width;
        mHeight = height;
        mPicture = picture;
    }

    public int getAuthType() {
        return mAuthType;
    }

    public PDFCert getCert() {
        return mCert;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public String getPicture() {
        return mPicture;
    }
}
