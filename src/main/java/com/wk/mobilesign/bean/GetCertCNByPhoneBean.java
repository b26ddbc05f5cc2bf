/*
 * Response model extending MainBean whose data object holds a single certificate CN string looked
 * up by phone number.
 */
package com.wk.mobilesign.bean;

import com.wk.mobilesignaar.bean.MainBean;

/**
 * 手机号对应的证书 CN
 */
public class GetCertCNByPhoneBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String certCN;

        public String getCertCN() {
            return certCN;
        }

        public void setCertCN(String certCN) {
            this.certCN = certCN;
        }
    }
}
