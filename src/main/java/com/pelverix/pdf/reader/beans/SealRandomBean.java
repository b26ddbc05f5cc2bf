/*
 * Holds a single randomString value with a getter and setter.
 */
package com.pelverix.pdf.reader.beans;

/**
 * 印章服务器 getRandom.do 的应答。
 */
public class SealRandomBean {
    private String randomString;

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }
}
