/*
 * Handles JPush broadcasts by dispatching on the intent action. Registration-id and custom-message
 * broadcasts are only logged. When a notification arrives or is tapped, its extras JSON is parsed.
 * If that JSON carries a "serviceNo", the user's stored login and certificate values are read from
 * SPUtils and ToScanActivity is opened with them. Both notification paths need a stored userId and
 * otherwise just show a login toast; only the arrival path also clears the notification from the
 * tray.
 */
package com.wk.mobilesign.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.utils.PublicStaticFinalData;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.activity.ToScanActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;
   @Override
   public void onReceive(Context context, Intent intent) {
      // The manager is looked up on the first broadcast, because a Context is only available
      // inside onReceive; later broadcasts reuse the cached field.
      if (notificationManager == null) {
         notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      }
      Bundle bundle = intent.getExtras();
      // Each branch compares constant.equals(action), so a null action fails every test and
      // reaches the final else instead of throwing.
      if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
         String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
         Log.e("wkJPush", "JPush用户注册成功" + ",Registration_Id==" + regId);
         }
      else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
         Log.e("wkJPush", "接收到推送下来的自定义消息=="+bundle.getString(JPushInterface.EXTRA_MESSAGE));
         }
      else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
         Log.e("wkJPush","接收到推送下来的通知");
         int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
         Log.e("wkJPush","接收到推送下来的通知的ID=="+notificationId);
         // userId stays empty unless the extras hold "serviceNo", in which case it is read from
         // storage.
         String userId="";
         if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)){
            String serviceJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
             Map<String, Object> serviceMap = new HashMap<>();
             // fastjson parses the extras into the runtime class of the placeholder map (HashMap);
             // the placeholder instance itself is discarded, and a null parse result is skipped
             // below.
             serviceMap = JSON.parseObject(serviceJson,serviceMap.getClass());
             if(serviceMap!=null){
                 // Only notifications whose extras contain "serviceNo" lead to the scan screen;
                 // any other notification is just logged.
                 if(serviceMap.containsKey("serviceNo")) {
                     userId = SPUtils.getString("userId", "");
                     // An empty stored userId means nobody is logged in, so the user is told to
                     // log in and nothing is launched.
                     if(TextUtils.isEmpty(userId)){
                         Toast.makeText(context,"请先登录账号",Toast.LENGTH_LONG).show();
                         return ;
                     }
                     String passCode = SPUtils.getString("passCode", "");
                     String commonCert = SPUtils.getString("commonCert", "");
                     String cardId = SPUtils.getString("idCardNumber", "");
                     String serviceNo = serviceMap.get("serviceNo").toString();
                     Set<String> authSealSNSet = SPUtils.getSet("authSealSN");
                     String userType = SPUtils.getString("isCompany", "");//0:个人 1:企业
                     String userName = "";
                     // isCompany "0" takes the ID-card name and "1" the company name; any other
                     // value, including an empty one, leaves userName empty.
                     if (userType.equals("0")) {
                         userName = SPUtils.getString("idCardName", "");
                     } else if (userType.equals("1")) {
                         userName = SPUtils.getString("companyName", "");
                     }
                     String userIdentity = SPUtils.getString("userIdentity", "");
                     // FLAG_ACTIVITY_NEW_TASK is added because a receiver's context is not an
                     // Activity. The set is cast to Serializable so that putExtra picks the
                     // Serializable overload.
                     context.startActivity(new Intent(context, ToScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                             .putExtra(PublicStaticFinalData.passCode, passCode)
                             .putExtra(PublicStaticFinalData.commonCert, commonCert)
                             .putExtra(PublicStaticFinalData.userId, userId)
                             .putExtra("serviceNo", serviceNo)
                             .putExtra("authSealSNSet", (Serializable) authSealSNSet)
                             .putExtra("userType", userType)
                             .putExtra("cardId", cardId)
                             .putExtra("userName", userName)
                             .putExtra(PublicStaticFinalData.userIdentity, userIdentity));
                     // After the scan screen has been started from an arriving notification, that
                     // notification is removed from the tray by the id read above.
                     JPushInterface.clearNotificationById(context,notificationId);
                 }
             }
         }
      }
      else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
            // This mirrors the arrival path field for field, but the tapped notification is not
            // cleared here.
            Log.e("wkJPush","用户点击打开了通知");
         String userId="";
         if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)){
             String serviceJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
             Map<String, Object> serviceMap = new HashMap<>();
             serviceMap = JSON.parseObject(serviceJson,serviceMap.getClass());
             if(serviceMap!=null){
                 if(serviceMap.containsKey("serviceNo")) {
                     userId = SPUtils.getString("userId", "");
                     if(TextUtils.isEmpty(userId)){
                         Toast.makeText(context,"请先登录账号",Toast.LENGTH_LONG).show();
                         return ;
                     }
                     String passCode = SPUtils.getString("passCode", "");
                     String commonCert = SPUtils.getString("commonCert", "");
                     String serviceNo = serviceMap.get("serviceNo").toString();
                     String cardId = SPUtils.getString("idCardNumber", "");
                     Set<String> authSealSNSet = SPUtils.getSet("authSealSN");
                     String userType = SPUtils.getString("isCompany", "");//0:个人 1:企业
                     String userName = "";
                     if (userType.equals("0")) {
                         userName = SPUtils.getString("idCardName", "");
                     } else if (userType.equals("1")) {
                         userName = SPUtils.getString("companyName", "");
                     }
                     String userIdentity = SPUtils.getString("userIdentity", "");
                     context.startActivity(new Intent(context, ToScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                             .putExtra(PublicStaticFinalData.passCode, passCode)
                             .putExtra(PublicStaticFinalData.commonCert, commonCert)
                             .putExtra(PublicStaticFinalData.userId, userId)
                             .putExtra("serviceNo", serviceNo)
                             .putExtra("authSealSNSet", (Serializable) authSealSNSet)
                             .putExtra("userType", userType)
                             .putExtra("cardId", cardId)
                             .putExtra("userName", userName)
                             .putExtra(PublicStaticFinalData.userIdentity, userIdentity)
                     );
                 }
             }
         }
         }
      else {
         // Any other action only produces a log line.
         Log.e("wkJPush","Unhandled intent=="+intent.getAction());
      }
   }
}
