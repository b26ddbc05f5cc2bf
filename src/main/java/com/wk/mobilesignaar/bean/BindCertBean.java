package com.wk.mobilesignaar.bean;

/**
 * 绑定证书的返回
 */
public class BindCertBean extends MainBean {
}
