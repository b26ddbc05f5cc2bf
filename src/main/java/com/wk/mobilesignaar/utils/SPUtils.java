package com.wk.mobilesignaar.utils;

/**
 * 即 com.wk.mobilesign.utils.SPUtils：同一个 "MobileSign_APP" 存储
 */
public class SPUtils extends com.wk.mobilesign.utils.SPUtils {
}
