package com.wk.mobilesignaar.utils;

/**
 * 即 com.wk.mobilesign.utils.WKUtils
 */
public class WKUtils extends com.wk.mobilesign.utils.WKUtils {
}
