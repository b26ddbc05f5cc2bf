/*
 * Response model for seals the user has authorized to others. data is a list with one entry per
 * authorization. Each entry holds the authorization id, the seal (id and picture), the
 * authorization end, an on/off status, the receiving user, and the seal detail with its serial
 * number and use count. SealAuthorizeFragment pages through these lists and flips status. It
 * passes the seal serial, seal id, receiving user id and authorization id on to the usage screen.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * 我授权给他人的印章
 */
public class MyAuthorizationBean extends MainBean {
    /**
     * data is a List: an empty page arrives as an empty list, and a missing field leaves it null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private SealBean seal;
        /**
         * authEnd is kept as a String here, unlike the numeric authEnd that
         * BeAuthorizedSealFragment compares with the current time.
         */
        private String authEnd;
        /**
         * SealAuthorizeFragment toggles status between 1 and 0. It sends the opposite value and
         * stores it here only after the server reports success.
         */
        private int status;
        private ToUserBean toUser;
        private TSealDetailBean tSealDetail;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SealBean getSeal() {
            return seal;
        }

        public void setSeal(SealBean seal) {
            this.seal = seal;
        }

        public String getAuthEnd() {
            return authEnd;
        }

        public void setAuthEnd(String authEnd) {
            this.authEnd = authEnd;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ToUserBean getToUser() {
            return toUser;
        }

        public void setToUser(ToUserBean toUser) {
            this.toUser = toUser;
        }

        public TSealDetailBean getTSealDetail() {
            return tSealDetail;
        }

        public void setTSealDetail(TSealDetailBean tSealDetail) {
            this.tSealDetail = tSealDetail;
        }

        public static class SealBean {
            private String id;
            private String picPath;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPicPath() {
                return picPath;
            }

            public void setPicPath(String picPath) {
                this.picPath = picPath;
            }
        }

        public static class ToUserBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class TSealDetailBean {
            private String sealSn;
            private int useCount;

            public String getSealSn() {
                return sealSn;
            }

            public void setSealSn(String sealSn) {
                this.sealSn = sealSn;
            }

            public int getUseCount() {
                return useCount;
            }

            public void setUseCount(int useCount) {
                this.useCount = useCount;
            }
        }
    }
}
