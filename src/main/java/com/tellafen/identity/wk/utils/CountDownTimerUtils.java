/*
 * Countdown for a button: each tick disables the button and shows the whole seconds left, and the
 * finish re-enables it with a retry label.
 */
package com.tellafen.identity.wk.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Button button;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division drops the fraction, so 59,900 ms remaining shows as 59 seconds.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取验证码");
    }
}
