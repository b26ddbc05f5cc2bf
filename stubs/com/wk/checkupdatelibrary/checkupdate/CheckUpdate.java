/*
 * Stand-in for the in-house update checker library (com.wk.checkupdatelibrary, not served). Asks
 * the update server (checkupdate_url) for the newest published version of the app; when it is newer
 * than the installed versionCode/versionName it offers it in a dialog and downloads it with the
 * DownloadManager, and broadcastReceiver (registered on the context given to getInstance) opens the
 * downloaded package for installing; otherwise it says the app is up to date.
 */
package com.wk.checkupdatelibrary.checkupdate;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobilesign.zzq.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckUpdate {

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final OkHttpClient client = new OkHttpClient();
    private static CheckUpdate instance;
    private static long downloadId = -1;

    /** Opens the update that this checker's download brought, once the DownloadManager has it. */
    public static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != downloadId) {
                return;
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri apk = manager.getUriForDownloadedFile(id);
            if (apk != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_TYPE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CheckUpdate(Context context) {
        this.context = context;
    }

    /** The checker for this context; broadcastReceiver is registered on each new context it is given. */
    public static synchronized CheckUpdate getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new CheckUpdate(context);
            context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return instance;
    }

    public void getCheckData(int type, String platform, String appId, String versionName) {
        HttpUrl url = HttpUrl.get(context.getString(R.string.checkupdate_url)).newBuilder()
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("platform", platform)
                .addQueryParameter("appid", appId)
                .addQueryParameter("version", versionName)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("检查更新失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                final JSONObject json = response.isSuccessful() ? JSON.parseObject(body) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(json, versionName);
                    }
                });
            }
        });
    }

    private void answer(JSONObject json, String versionName) {
        if (json == null || json.getIntValue("code") != 0) {
            Toast.makeText(context, json == null ? "检查更新失败" : json.getString("msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        int installedCode;
        try {
            installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            installedCode = 0;
        }
        String newestName = json.getString("versionName");
        if (json.getIntValue("versionCode") <= installedCode && compare(newestName, versionName) <= 0) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        final String apkUrl = json.getString("url");
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + newestName)
                .setMessage(json.getString("description"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        downloadId = manager.enqueue(new DownloadManager.Request(Uri.parse(apkUrl))
                                .setTitle(context.getString(R.string.app_name)).setMimeType(APK_TYPE));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
