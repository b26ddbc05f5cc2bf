/*
 * Modal password prompt built on an AlertDialog. A wrong entry does not close the dialog, and
 * showDialog runs a nested message loop on the calling thread until finish ends it. The result is
 * 1 when the PIN logs in or the code's MD5 matches, and 0 after Cancel or a cancel by back or
 * outside touch.
 */
package com.quasadex.pdf.seal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 模态的密码对话框：有证书时输入证书PIN码并登录，否则输入授权码（与 pwd，即授权码的MD5 比对）。
 * showDialog 在用户确定或取消之前不返回；getDialogResult 为 0 表示取消。
 */
public class SignLoginDialog {
    private final AlertDialog mDialog;
    private final EditText mInput;
    private final String mPwd;
    private final PDFCert mCert;
    private int mResult = 0;
    /**
     * Guards finish, so a second answer neither changes the stored result nor posts another
     * loop-ending Runnable.
     */
    private boolean mDone = false;

    /**
     * Thrown only to unwind Looper.loop in showDialog. It is unchecked, so it needs no throws
     * clause.
     */
    private static class Answered extends RuntimeException {
    }

    public SignLoginDialog(Context context, String title, String pwd, PDFCert cert) {
        mPwd = pwd;
        mCert = cert;
        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInput.setHint(cert != null ? "请输入证书PIN码" : "请输入授权密码");
        // The builder gets a null positive listener, and the real one is set in onShow. This stops
        // AlertDialog from dismissing on its own, so a wrong entry leaves the dialog open with an
        // error.
        mDialog = new AlertDialog.Builder(context).setTitle(title).setView(mInput)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(0);
                    }
                }).create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        check(mInput.getText().toString());
                    }
                });
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(0);
            }
        });
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    private void check(String text) {
        if (mCert != null) {
            try {
                mCert.login(text);
                finish(1);
            } catch (PDFException e) {
                // A failed login shows the exception's message on the input field, and the dialog
                // stays open for another try.
                mInput.setError(e.getErrorMessage());
            }
        } else if (mPwd != null && mPwd.equalsIgnoreCase(md5(text))) {
            finish(1);
        } else {
            mInput.setError("授权密码错误");
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros that BigInteger's hex text would drop for a digest
            // starting with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    private void finish(int result) {
        if (mDone) {
            return;
        }
        mDone = true;
        mResult = result;
        mDialog.dismiss();
        // 结束 showDialog 中的消息循环
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new Answered();
            }
        });
    }

    /** 显示对话框并在当前线程的消息循环中等待用户的回答 */
    public void showDialog() {
        mDialog.show();
        try {
            // Blocks here while still dispatching UI events, and leaves only through Answered.
            Looper.loop();
        } catch (Answered e) {
            // 用户已回答
        }
    }

    public int getDialogResult() {
        return mResult;
    }
}
