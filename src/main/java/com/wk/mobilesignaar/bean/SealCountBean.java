/*
 * Response model whose data is one raw string that callers split themselves.
 */
package com.wk.mobilesignaar.bean;

/**
 * 各印章使用次数，逗号分隔
 */
public class SealCountBean extends MainBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
