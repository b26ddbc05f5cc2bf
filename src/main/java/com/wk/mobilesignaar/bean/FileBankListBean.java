/*
 * Maps a file list reply: the fields inherited from MainBean plus a data list of entries holding
 * id, display name and hash.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * 文件柜列表
 */
public class FileBankListBean extends MainBean {
    /**
     * Null when the reply has no data field, which is distinct from an empty list.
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
        private String fileShowName;
        private String fileHash;
        /**
         * Defaults to false when the reply omits select.
         */
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFileShowName() {
            return fileShowName;
        }

        public void setFileShowName(String fileShowName) {
            this.fileShowName = fileShowName;
        }

        public String getFileHash() {
            return fileHash;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
