/*
 * Wraps the fingerprint preference store with login checks and a device capability test. The
 * verify methods read the cn and password saved through FingerSpUtil and compare them with the
 * caller's values, and both sides must be non-empty. Clearing the store and writing the flag go
 * straight to the same store. supportFingerprint checks the API level, the hardware, a secure lock
 * screen and enrolled fingerprints, in that order, and stops at the first one that fails. The flag
 * getter and both isCan* gates return false whatever is stored, so isCanOpen is false as well.
 */
package com.wk.mobilesign.fragment.Fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

public class FingerprintUtil {
  public static int FINGER_PRINT_LOGIN_RESULT = 10001;

  /**
   * 是否开启了指纹识别的客户(已经登录的)，当前始终返回false
   *
   * @param context
   *     context
   *
   * @return 是否开启了指纹识别的客户(已经登录的)
   */
  public static boolean getFingerPrintFlag(Context context) {
    // Ignores the flag written by setFingerPrintFlag, so every caller sees fingerprint login as
    // off.
    return false;
  }

  /**
   * 清除缓存
   *
   * @param context
   *     context
   */
  public static void clearFingerKey(Context context) {
    FingerSpUtil.clearFingerKey(context);
  }

  /**
   * 验证当前登陆用户，是否是当前开启指纹的用户
   *
   * @param context
   *     context
   * @param crt
   *     cn
   * @param passPort
   *     密码
   *
   * @return 是否是当前开启指纹的用户
   */
  public static boolean verifyFingerIsOn(Context context, String crt, String passPort) {
    String cnFinger = FingerSpUtil.getFingerPrintUserCn(context);
    String passFinger = FingerSpUtil.getFingerPrintUserPass(context);
    // TextUtils.equals counts two nulls, or two empty strings, as equal, so the isNotEmpty checks
    // are what reject an unbound store: a stored cn of "" and a crt of "" pass equals but fail
    // isNotEmpty.
    return TextUtils.equals(cnFinger, crt) && TextUtils.equals(passFinger, passPort) && isNotEmpty(cnFinger) && isNotEmpty(passFinger)
        && isNotEmpty(crt) && isNotEmpty(passPort);
  }

  /**
   * 验证当前登陆用户，是否是当前开启指纹的用户
   *
   * @param context
   *     context
   * @param userCrt
   *     cn
   *
   * @return 是否是当前开启指纹的用户
   */
  public static boolean verifyFingerIsCn(Context context, String userCrt) {
    String cnFinger = FingerSpUtil.getFingerPrintUserCn(context);
    // Checking only cnFinger is enough, because once it equals userCrt and is non-empty, userCrt
    // is non-empty too.
    return TextUtils.equals(cnFinger, userCrt) && isNotEmpty(cnFinger);
  }

  /**
   * isNotEmpty = !empty
   *
   * @param str
   *     字符串
   *
   * @return 是否不为空
   */
  public static boolean isNotEmpty(String str) {
    return !TextUtils.isEmpty(str);
  }

  /**
   * 设置当前登录用户的指纹状态
   *
   * @param context
   *     context
   * @param fingerPrintFlag
   *     当前登录用户的指纹状态
   */
  public static void setFingerPrintFlag(Context context, int fingerPrintFlag) {
    FingerSpUtil.setFingerPrintFlag(context, fingerPrintFlag);
  }

  /**
   * 是否支持指纹的功能
   *
   * @param context
   *     context
   * @param showTips
   *     是否弹提示
   *
   * @return 是否支持指纹的功能
   */
  public static boolean supportFingerprint(Context context, boolean showTips) {
    // FingerprintManager and Context.getSystemService(Class) need API 23, so older systems return
    // here before either is touched.
    if (Build.VERSION.SDK_INT < 23) {
      if (showTips) {
        Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
      }
      return false;
    } else {
      KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
      FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
      // Each failing check chooses its own toast and returns false. A missing manager and missing
      // hardware share the first message.
      if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
        if (showTips) {
          Toast.makeText(context, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
        }
        return false;
      } else if (!keyguardManager.isKeyguardSecure()) {
        // 判断
        // 是否开启锁屏密码
        if (showTips) {
          Toast.makeText(context, "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
        }
        return false;
      } else if (!fingerprintManager.hasEnrolledFingerprints()) {
        // 判断
        // 是否至少录入一个指纹
        if (showTips) {
          Toast.makeText(context, "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    }
    return true;
  }

  // 是否可以开启指纹登录
  public static boolean isCanOpen() {
    // Both gates return false, so this returns false.
    return isCanAutoLogin() || isCanPassLogin();
  }

  // 是否可以在密码登录页面进行设置开启，当前始终返回false
  public static boolean isCanPassLogin() {
    return false;
  }

  // 是否可以在自动登录界面进行设置，当前始终返回false
  public static boolean isCanAutoLogin() {
    return false;
  }
}
