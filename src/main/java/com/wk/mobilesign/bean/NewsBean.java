/*
 * Response model for the log list request, nesting the MainBean fields, a data object and its list
 * of log entries. Each entry's fields mirror the form fields that SendRequest.addLog sends, plus a
 * creation time. NewsAdapter displays only type, content and time.
 */
package com.wk.mobilesign.bean;

import java.util.List;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 消息（日志）列表
 */
public class NewsBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<LogsBean> logs;

        public List<LogsBean> getLogs() {
            return logs;
        }

        public void setLogs(List<LogsBean> logs) {
            this.logs = logs;
        }

        public static class LogsBean {
            private String type;
            private String content;
            /**
             * fileType, filePath and addressOrDeviceInfo are carried with each entry but are not
             * displayed by NewsAdapter.
             */
            private String fileType;
            private String filePath;
            private String addressOrDeviceInfo;
            /**
             * A raw long that NewsAdapter formats with WKUtils.GetStringDate.
             */
            private long createTime;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFileType() {
                return fileType;
            }

            public void setFileType(String fileType) {
                this.fileType = fileType;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            public String getAddressOrDeviceInfo() {
                return addressOrDeviceInfo;
            }

            public void setAddressOrDeviceInfo(String addressOrDeviceInfo) {
                this.addressOrDeviceInfo = addressOrDeviceInfo;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }
        }
    }
}
