/*
 * Maps the reply listing seals authorized to the current user, on top of MainBean's fields. The
 * JSON nests as data.sealAuthList. Each entry holds string fields about a seal, its company and
 * its authorization, three long time fields, and a sealDetailAuthList of certCn and sealSn pairs.
 * The nested classes are static, so fastjson can build them without an outer instance.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * 授权给我的印章
 */
public class GetSealAuthListBean extends MainBean {
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null, not empty, when data has no sealAuthList key.
         */
        private List<SealAuthListBean> sealAuthList;

        public List<SealAuthListBean> getSealAuthList() {
            return sealAuthList;
        }

        public void setSealAuthList(List<SealAuthListBean> sealAuthList) {
            this.sealAuthList = sealAuthList;
        }

        /**
         * One list element; JSON keys with no matching field are ignored by fastjson's default
         * bean mapping.
         */
        public static class SealAuthListBean {
            private String authCode;
            private String companyMail;
            private String companyName;
            private String idcard;
            private String picPath;
            private String sealName;
            private String sealType;
            private String sealId;
            private String sealAuthId;
            /**
             * authStart, authEnd and createDate are plain longs, so a missing key leaves 0 rather
             * than null. Their unit is whatever the server sends.
             */
            private long authStart;
            private long authEnd;
            private long createDate;
            /**
             * Null when the entry has no sealDetailAuthList key.
             */
            private List<SealDetailAuthListBean> sealDetailAuthList;

            public String getAuthCode() {
                return authCode;
            }

            public void setAuthCode(String authCode) {
                this.authCode = authCode;
            }

            public String getCompanyMail() {
                return companyMail;
            }

            public void setCompanyMail(String companyMail) {
                this.companyMail = companyMail;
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

            public String getSealAuthId() {
                return sealAuthId;
            }

            public void setSealAuthId(String sealAuthId) {
                this.sealAuthId = sealAuthId;
            }

            public long getAuthStart() {
                return authStart;
            }

            public void setAuthStart(long authStart) {
                this.authStart = authStart;
            }

            public long getAuthEnd() {
                return authEnd;
            }

            public void setAuthEnd(long authEnd) {
                this.authEnd = authEnd;
            }

            public long getCreateDate() {
                return createDate;
            }

            public void setCreateDate(long createDate) {
                this.createDate = createDate;
            }

            public List<SealDetailAuthListBean> getSealDetailAuthList() {
                return sealDetailAuthList;
            }

            public void setSealDetailAuthList(List<SealDetailAuthListBean> sealDetailAuthList) {
                this.sealDetailAuthList = sealDetailAuthList;
            }

            /**
             * Static, like the classes above it, so fastjson can create it on its own; holds one
             * certCn and sealSn pair.
             */
            public static class SealDetailAuthListBean {
                private String certCn;
                private String sealSn;

                public String getCertCn() {
                    return certCn;
                }

                public void setCertCn(String certCn) {
                    this.certCn = certCn;
                }

                public String getSealSn() {
                    return sealSn;
                }

                public void setSealSn(String sealSn) {
                    this.sealSn = sealSn;
                }
            }
        }
    }
}
