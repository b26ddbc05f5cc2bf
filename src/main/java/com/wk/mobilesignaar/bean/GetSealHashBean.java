/*
 * Response model for a seal-hash request: MainBean supplies status and msg, and data carries the
 * seal hash, an operation type and an update time, filled from the server's JSON.
 */
package com.wk.mobilesignaar.bean;

public class GetSealHashBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String sealhash;
        /**
         * opType is a primitive int, so it reads 0 when the JSON omits it.
         */
        private int opType;
        private long updateTime;

        public String getSealhash() {
            return sealhash;
        }

        public void setSealhash(String sealhash) {
            this.sealhash = sealhash;
        }

        public int getOpType() {
            return opType;
        }

        public void setOpType(int opType) {
            this.opType = opType;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
