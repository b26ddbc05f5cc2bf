/*
 * Response model for the image upload in SendRequest.uploadImgFiles, extending MainBean with one
 * data object that holds the resulting PDF path.
 */
package com.wk.mobilesign.bean;

import com.wk.mobilesignaar.bean.MainBean;

/**
 * 图片转 pdf 的返回：data.pdfPath 为相对 BaseIP 的路径
 */
public class ImgToPdfBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String pdfPath;

        public String getPdfPath() {
            return pdfPath;
        }

        public void setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
        }
    }
}
