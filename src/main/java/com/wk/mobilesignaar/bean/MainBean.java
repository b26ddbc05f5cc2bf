/*
 * The response models extend this class, so the JSON parser fills status and msg for each of them,
 * and the fragments branch on status before reading data.
 */
package com.wk.mobilesignaar.bean;

/**
 * 接口返回的公共部分：status 0 为成功，msg 为提示
 */
public class MainBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
