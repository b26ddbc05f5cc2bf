/*
 * Serializable pair of a display name and its code, both fixed at construction and exposed only
 * through getters.
 */
package com.tellafen.identity.v1.model;

import java.io.Serializable;

/**
 * 名称和编码，如开户银行
 */
public class Code implements Serializable {
    private String name;
    private String code;

    public Code(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
