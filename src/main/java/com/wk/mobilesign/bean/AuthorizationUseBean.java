/*
 * Response model for seal usage records. It inherits the base response fields from MainBean and
 * carries a list of entries, each a file name and a creation time that AuthorizationUseAdapter
 * formats for display.
 */
package com.wk.mobilesign.bean;

import java.util.List;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 印章授权的使用记录
 */
public class AuthorizationUseBean extends MainBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String sealFileName;
        /**
         * Kept as a raw long and passed to WKUtils.GetStringDate when shown.
         */
        private long createDate;

        public String getSealFileName() {
            return sealFileName;
        }

        public void setSealFileName(String sealFileName) {
            this.sealFileName = sealFileName;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }
    }
}
