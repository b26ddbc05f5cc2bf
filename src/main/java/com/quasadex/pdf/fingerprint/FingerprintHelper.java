/*
 * Holds one process-wide static flag, false at start, with no synchronisation.
 */
package com.quasadex.pdf.fingerprint;

/**
 * 指纹确认。停止签章时置 cancle，等待中的指纹确认据此放弃。
 */
public class FingerprintHelper {
    public static boolean cancle = false;
}
