/*
 * Plain response model for document conversion; unlike the other response beans it does not extend
 * MainBean and declares its own code and message.
 */
package com.wk.mobilesign.bean;

/**
 * word 转 pdf 的返回：code 1 为成功，message 为转换后的文件名
 */
public class DocToPdfBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
