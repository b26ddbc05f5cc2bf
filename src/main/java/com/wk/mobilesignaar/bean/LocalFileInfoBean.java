/*
 * Record of one file kept on the device: its path, when it was received, whether it is signed, its
 * size, and whether it is selected in a list.
 */
package com.wk.mobilesignaar.bean;

/**
 * 本地文件记录
 */
public class LocalFileInfoBean {
    private String filePath;
    private long receiveTime;
    /**
     * isSign and fileSize are stored as text rather than as a boolean and a number, so callers
     * compare or display them as strings.
     */
    private String isSign;
    private String fileSize;
    private boolean select;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
