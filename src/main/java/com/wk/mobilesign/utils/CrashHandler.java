/*
 * Catches uncaught exceptions for the whole process once init has registered the singleton as the
 * default handler. On a crash it builds a report: device type, OS version and device id, the
 * stored "step" value, and the full stack trace with every cause. The report is logged and sent
 * through SendRequest.addLog. Control then goes to the handler that was registered before init, or
 * the process is killed if there was none. A separate helper can write a message to a timestamped
 * file on external storage.
 */
package com.wk.mobilesign.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE;
    //程序的Context对象
    private Context mContext;
    //用来存储设备信息和异常信息
    private Properties mDeviceCrashInfo = new Properties();

    private static final String STACK_TRACE = "stackTrace";
    private static final String CRASH_REPORTER_EXTENSION = ".cr";
    private String crashFileName;

    /**
     * These are keys into mDeviceCrashInfo; collectCrashDeviceInfo fills in the package name,
     * package version and exception time.
     */
    private static final String PACKAGE_NAME = "packageName";
    private static final String PACKAGE_VERSION = "packageVersion";
    private static final String PHONE_ID = "phoneID";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String EXCEPTION_TIME = "exceptionTime";
    private static final String PLATFORM = "platform";

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // The single instance is created lazily on the first call and reused after that.
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param ctx
     */
    public void init(Context ctx) {
        // init must run before any crash; otherwise mContext is null, report collection throws
        // inside handleException, and the crash passes on without a report.
        mContext = ctx;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //收集设置信息并发送错误报告
        handleException(ex);
        // The handler that was the default before init still receives the exception after
        // reporting, so the platform's normal crash handling happens. Without one, the process is
        // killed and the exit code 10 is used.
        if (mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

    }

    /**
     * 自定义错误处理,收集错误信息并发送报告等操作均在此完成.
     *
     * @param ex −−−−−−−异常信息
     * @return true 如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // Any failure while collecting or sending is printed and turned into false.
        // uncaughtException ignores this result, so the crash continues in either case.
        try {
            //收集设备参数信息
            collectCrashDeviceInfo(mContext,ex);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 收集程序崩溃的设备信息
     *
     * @param ctx
     * @param ex
     * @throws Exception
     */
    public void collectCrashDeviceInfo(Context ctx, Throwable ex) throws Exception {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        mDeviceCrashInfo.put(PACKAGE_NAME, pi.packageName);
        mDeviceCrashInfo.put(PACKAGE_VERSION, pi.versionName);
        // "hh" is the 12-hour field and the pattern has no AM/PM marker, so 14:05:09 is written as
        // 02:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 取得当前时间
        String str_date = formatter.format(curDate);
        mDeviceCrashInfo.put(EXCEPTION_TIME, str_date);
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // The top trace already ends with its "Caused by" sections. Each cause is then printed
        // again as a full trace of its own, outermost first.
        Throwable cause = ex.getCause();
        // 获取多层异常
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        PhoneInfo phoneInfo = PhoneInfo.get(ctx);
        // Formatted as "[<type>--<os version>--<device id>]" from PhoneInfo.get, which reads the
        // device id from its cache or storage.
        String phoneInfos = "[" + phoneInfo.getMobiletype() + "--" + phoneInfo.getOsversion() + "--" + phoneInfo.getImei() + "]";
        String step= SPUtils.getString(ctx,"step");
        // The report is the phone line, then the stored step, then the traces, framed by "<--->"
        // markers so it can be picked out of the log.
        String msg="<--->"+phoneInfos+"\n"+step+"\n"+result+"<--->";
        Log.e("addLog",msg);
        // The outcome of the upload is only written to logcat; neither callback retries or changes
        // the crash flow.
        SendRequest.addLog(msg, new MOkCallBack() {
            @Override
            public void onSuccess(String user) {
                Log.e("addLog","succ");
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("addLog","error");
            }
        });
    }

    /**
     * 日志写入文本
     *
     * @param msg
     */
    private String saveCrashInfoToFile(String msg) {
        // Writes msg to "<millis>-error.txt" under a "yizhengqian" directory in external storage.
        // It returns "" whether or not the write worked; null comes back only if logging the outer
        // exception itself throws.
        try {
            //这里将保存的目录放在了“yizhengqian”文件夹里，也可以不建立单独的文件夹
            File file = new File(Environment.getExternalStorageDirectory() + "/" + "yizhengqian");
            if (!file.exists()) {
                // mkdir creates only the last directory level and its result is ignored; if it
                // fails, the file creation below throws and the inner catch swallows it.
                file.mkdir();
            }
            // 以当前时间创建log文件
            long timestamp = System.currentTimeMillis();
            String filePath = file.getPath() + "/" + timestamp + "-error" + ".txt";
            try {
                File f = new File(filePath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                if (f.exists()) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(f);
                        // getBytes() encodes with the platform default charset.
                        fos.write(msg.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally, so it is released even when the write
                        // fails.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return "";
        } catch (Exception e) {
            try {
                Log.e("wkException",e.toString());
            } catch (Exception e1) {
                Log.e(TAG, "an error occured while writing report file...", e1);
                return null;
            }
        }

        return "";
    }
}
