/*
 * Response model for the certificate list: a MainBean with a data object holding a list of
 * certificate entries. Each entry pairs a certificate CN with the holder's name, company, ID
 * number, mobile number and email.
 */
package com.wk.mobilesign.bean;

import java.util.List;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 签章证书列表
 */
public class SealDetailBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so instances are created without an outer SealDetailBean.
     */
    public static class DataBean {
        private List<CertListBean> certList;

        public List<CertListBean> getCertList() {
            return certList;
        }

        public void setCertList(List<CertListBean> certList) {
            this.certList = certList;
        }

        /**
         * One certificate entry; every field is a plain String with no validation, so any format
         * checks happen wherever the values are used.
         */
        public static class CertListBean {
            /**
             * Spelled certCn here but certCN in GetCertCNByPhoneBean; the two beans do not share a
             * field name.
             */
            private String certCn;
            private String name;
            private String companyName;
            private String idcard;
            private String mobile;
            private String email;

            public String getCertCn() {
                return certCn;
            }

            public void setCertCn(String certCn) {
                this.certCn = certCn;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getIdcard() {
                return idcard;
            }

            public void setIdcard(String idcard) {
                this.idcard = idcard;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }
        }
    }
}
