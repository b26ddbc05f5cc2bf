/*
 * Checked exception carrying an integer code with the message; getErrorMessage returns the same
 * text as getMessage.
 */
package com.quasadex.pdf.seal;

/**
 * 签章模块的异常。错误码：1 一般错误，2 文件错误，3 印章服务器，4 写入签章，5 用户取消登录。
 */
public class PDFException extends Exception {
    private final int mErrorCode;

    public PDFException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
