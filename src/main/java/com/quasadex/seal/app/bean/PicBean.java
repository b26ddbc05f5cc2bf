/*
 * Holds a seal image as a Base64 string together with its image type, stored exactly as set with
 * no checks.
 */
package com.quasadex.seal.app.bean;

/**
 * 印章图片（Base64）与图片类型。
 */
public class PicBean {
    private String seal;
    private String type;

    public String getSeal() {
        return seal;
    }

    public void setSeal(String seal) {
        this.seal = seal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
