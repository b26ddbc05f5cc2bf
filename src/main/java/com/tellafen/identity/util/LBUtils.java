/*
 * Wraps one process-wide LocalBroadcastManager so screens can send and receive in-app broadcasts
 * by action string. Constants hold the actions and extra keys for a card-usage check. One side
 * sends CheckCardUseOperation with an ID number and a name. Another answers on CheckCardUseResult
 * with a used flag and, optionally, an account name. CheckCardFinishActivity is sent with no
 * extras. A receiver stays registered until unregisterReceiver is called with the same instance.
 */
package com.tellafen.identity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 *
 * 本地广播工具类
 */
public class LBUtils {
    /**
     * Extra keys for the card-check intents; senders and receivers must use the same constants.
     */
    public static final String UsedAccount = "lb_used_account";
    public static final String isCardUsed = "lb_isCardUsed";
    public static final String OcrIDCard = "lb_IDCard";
    public static final String OcrName = "lb_name";
    /**
     * Action strings; a receiver's IntentFilter must use the same text to get these broadcasts.
     */
    public static final String CheckCardUseOperation = "com.tellafen.identity.util.checkCardUseOperation";
    public static final String CheckCardUseResult = "com.tellafen.identity.util.checkCardUseResult";
    public static final String CheckCardFinishActivity = "com.tellafen.identity.util.checkCardFinishActivity";
    public static final String SaveCompanyStatus = "com.tellafen.identity.util.SaveCompanyStatus";

    private LocalBroadcastManager lbm;

    /**
     * 注册本地广播步骤 ：
     * 1、 LBUtils lbUtils=LBUtils.getInstance(this);
     * 2、 lbUtils.registerReceiver(lbreceiver,new IntentFilter(action));
     * 3、 lbUtils.senBroadcast(action);//此步骤可当前界面发送也可在跳转界面发送
     * 4、 onDestroy中调用lbUtils.unregisterReceiver(lbreceiver);
     * 5、 广播接收接收器
     * BroadcastReceiver lbreceiver=new BroadcastReceiver() {
     *       public void onReceive(final Context context, Intent intent) {
     *       }
     * };
     */

    private static volatile LBUtils instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance only once. Only the first
     * caller's context is used, and only its application context is kept.
     */
    public static LBUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (LBUtils.class) {
                if (instance == null) {
                    instance = new LBUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LBUtils(Context context) {
        lbm = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 发送广播
     */
    public void senBroadcast(String action) {
        Intent intent = new Intent(action);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     */
    public void senBroadcast(String action, Object object) {
        Intent intent = new Intent(action);
        // The action is also copied into a "url" extra, and object goes under "object". An object
        // that is not Serializable throws ClassCastException at the cast.
        intent.putExtra("url", action);
        Bundle b = new Bundle();
        b.putSerializable("object", (Serializable) object);
        intent.putExtras(b);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     */
    public void senBroadcast(Intent intent) {
        // Sends the intent unchanged, for callers that set their own action and extras.
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     */
    public void senBroadcast(String action, boolean isUpdate) {
        Intent intent = new Intent(action);
        intent.putExtra("url", action);
        intent.putExtra("isUpdate", isUpdate);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     * 检测卡是否被使用
     */
    public void sendCheckCardResult(boolean isCardUsed) {
        Intent intent = new Intent(CheckCardUseResult);
        intent.putExtra(LBUtils.isCardUsed, isCardUsed);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     * 检测卡是否被使用
     */
    public void sendCheckCardResult(boolean isCardUsed, String usedAccountName) {
        Intent intent = new Intent(CheckCardUseResult);
        intent.putExtra(LBUtils.isCardUsed, isCardUsed);
        // The one-argument version adds no UsedAccount extra, so a receiver's getStringExtra
        // returns null in that case.
        intent.putExtra(LBUtils.UsedAccount, usedAccountName);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     * 关闭检测卡的页面
     */
    public void sendCheckCardFinishActivity() {
        Intent intent = new Intent(CheckCardFinishActivity);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发送广播
     * 检测卡是否被使用操作
     */
    public void sendCheckCardOperation(String idCardNum, String name) {
        Intent intent = new Intent(CheckCardUseOperation);
        intent.putExtra(LBUtils.OcrIDCard, idCardNum);
        intent.putExtra(LBUtils.OcrName, name);
        lbm.sendBroadcast(intent);
    }

    /**
     * 注册广播接收器
     */
    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Registration is on the shared manager, so a broadcast with a matching action from any
        // LBUtils caller reaches this receiver.
        lbm.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 注销广播接收器
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        lbm.unregisterReceiver(broadcastReceiver);
    }
}
