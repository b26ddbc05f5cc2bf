/*
 * Response model for the seals under one certificate: a MainBean whose data is directly a list,
 * each item giving a seal's id, name, type and picture path.
 */
package com.wk.mobilesign.bean;

import java.util.List;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 证书下的印章
 */
public class SealDetailByCertCnBean extends MainBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String picPath;
        private String sealName;
        private String sealType;
        /**
         * The seal id is kept as a String, not a number.
         */
        private String sealId;

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getSealType() {
            return sealType;
        }

        public void setSealType(String sealType) {
            this.sealType = sealType;
        }

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }
    }
}
