package com.wk.mobilesign.fragment.Fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerSpUtil {
  private static final String FINGER_SP_NAME = "finger_sp";

  private static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(FINGER_SP_NAME, Context.MODE_PRIVATE);
  }

  private static SharedPreferences.Editor getEditor(Context context) {
    return getSharedPreferences(context).edit();
  }

  /**
   * 清除缓存
   *
   * @param context
   *     context
   */
  public static void clearFingerKey(Context context) {
    getEditor(context).remove("finger_print_flag").commit();
    getEditor(context).remove("finger_print_user_cn").commit();
    getEditor(context).remove("finger_print_user_pass").commit();
  }

  /**
   * 是否使用指纹
   *
   * @param context
   *     context
   * @param fingerPrintFlag
   *     fingerPrintFlag
   */
  public static boolean setFingerPrintFlag(Context context, int fingerPrintFlag) {
    return getEditor(context).putInt("finger_print_flag", fingerPrintFlag).commit();
  }

  /**
   * 获取当前登录用户使用指纹的状态
   *
   * @param context
   *     context
   *
   * @return 当前登录用户使用指纹的状态
   */
  public static int getFingerPrintFlag(Context context) {
    return getSharedPreferences(context).getInt("finger_print_flag", 0);
  }

  /**
   * 获取当前指纹绑定的cn号
   *
   * @param context
   *     context
   */
  public static String getFingerPrintUserCn(Context context) {
    return getSharedPreferences(context).getString("finger_print_user_cn", "");
  }

  /**
   * 设置当前指纹绑定的cn号
   *
   * @param context
   *     context
   * @param cn
   *     cn
   */
  public static boolean setFingerPrintUserCn(Context context, String cn) {
    return getEditor(context).putString("finger_print_user_cn", cn).commit();
  }

  /**
   * 获取当前指纹绑定的密码
   *
   * @param context
   *     context
   */
  public static String getFingerPrintUserPass(Context context) {
    return getSharedPreferences(context).getString("finger_print_user_pass", "");
  }

  /**
   * 设置当前指纹绑定的密码
   *
   * @param context
   *     context
   * @param pass
   *     pass
   */
  public static boolean setFingerPrintUserPass(Context context, String pass) {
    return getEditor(context).putString("finger_print_user_pass", pass).commit();
  }

  /**
   * 开启指纹识别的页面是否第一次显示
   *
   * @param context
   *     context
   *
   * @return 开启指纹识别的页面是否第一次显示
   */
  public static boolean isFirstShowNotice(Context context) {
    return getSharedPreferences(context).getBoolean("isFirstShowNotice", true);
  }

  /**
   * 是否设置开启弹层的状态
   *
   * @param context
   *     context
   * @param isFirstShowNotice
   *     isFirstShowNotice
   *
   * @return 是否设置开启弹层的状态
   */
  public static boolean setFirstShowNotice(Context context, boolean isFirstShowNotice) {
    return getEditor(context).putBoolean("isFirstShowNotice", isFirstShowNotice).commit();
  }
}
