/*
 * Data holder for a saved handwritten signature; b64Image is Base64 image data that
 * PicRecycleAdapter and PDFViewActivity decode, and createDate is a plain long.
 */
package com.pelverix.pdf.reader.beans;

/**
 * 后台保存的手写签名图片（sealImage/query 的 data 项）。
 */
public class PicSealBean {
    private String id;
    private String sealName;
    private String b64Image;
    private long createDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getB64Image() {
        return b64Image;
    }

    public void setB64Image(String b64Image) {
        this.b64Image = b64Image;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
