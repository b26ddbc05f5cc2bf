/*
 * Adds a handwriting option to PDFViewActivity and fetches the document before opening it. The PDF
 * at the json's downloadurl is saved into app storage on a worker thread, and only then opened
 * through openFile. A failed download shows a toast and closes the screen. A successful seal
 * closes the screen after the base handling.
 */
package com.pelverix.pdf.reader.ui;

import android.text.TextUtils;

import com.pelverix.pdf.reader.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 法院文书的签章：先下载 json 的 downloadurl 指向的 PDF，其余同 PDFViewActivity（page、psigncertg、
 * signposition、signrect）。signpan "1:比例" 允许手写签名，比例为手写签名相对印章大小的缩放。
 * 盖章成功后广播结果并关闭。
 */
public class PDFViewFYActivity extends PDFViewActivity {

    @Override
    protected void readKeys() {
        super.readKeys();
        // Only a value containing ':' changes anything. "1:0.5" sets mWritable true and mPicScale
        // 0.5, while "0:2" sets false and 2. A non-numeric ratio makes parseFloat throw
        // NumberFormatException.
        String signpan = mJson.getString("signpan");
        if (!TextUtils.isEmpty(signpan) && signpan.contains(":")) {
            mWritable = signpan.startsWith("1:");
            mPicScale = Float.parseFloat(signpan.substring(signpan.indexOf(':') + 1));
        }
    }

    @Override
    protected void initData() {
        showWaitDialog("正在下载文件");
        // Every download overwrites the same file name in the app's files directory.
        final File file = new File(getFilesDir(), "fayuan.pdf");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try (InputStream in = new URL(mJson.getString("downloadurl")).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    done = true;
                } catch (Exception e) {
                    done = false;
                }
                // done is assigned in two branches, so it is copied into a final local that the
                // UI-thread Runnable can capture.
                final boolean downloaded = done;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitDialog();
                        if (downloaded) {
                            openFile(file.getPath());
                        } else {
                            AppContext.showToast("文件下载失败");
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSignSuccess() {
        super.onSignSuccess();
        finish();
    }
}
