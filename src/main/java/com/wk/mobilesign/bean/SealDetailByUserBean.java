/*
 * Response model for a user's seals, nested as data and then sealDetailList, where each entry
 * carries only the seal name.
 */
package com.wk.mobilesign.bean;

import java.util.List;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 用户的签章
 */
public class SealDetailByUserBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<SealDetail> sealDetailList;

        public List<SealDetail> getSealDetailList() {
            return sealDetailList;
        }

        public void setSealDetailList(List<SealDetail> sealDetailList) {
            this.sealDetailList = sealDetailList;
        }

        public static class SealDetail {
            private String sealName;

            public String getSealName() {
                return sealName;
            }

            public void setSealName(String sealName) {
                this.sealName = sealName;
            }
        }
    }
}
