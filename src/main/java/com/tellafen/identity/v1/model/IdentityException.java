/*
 * Checked exception that carries only a message string to its caller.
 */
package com.tellafen.identity.v1.model;

/**
 * 认证异常信息
 */
public class IdentityException extends Exception {

    public IdentityException(String msg) {
        super(msg);
    }

}
