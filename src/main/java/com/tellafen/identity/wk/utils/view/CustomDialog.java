/*
 * Dialog with a title, a message and two text buttons, using the MyDialog style. The setters store
 * texts and listeners in fields that onCreate copies into the views. They must therefore be called
 * before the dialog is first shown, because later calls don't update views already filled. Either
 * button dismisses the dialog and then calls its listener, if one was set.
 */
package com.tellafen.identity.wk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellafen.identity.R;

/**
 * 标题、内容加取消/确认两个按钮的提示框，点击按钮后关闭
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    public interface IOnCancelListener {
        void onCancel(CustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(CustomDialog dialog);
    }

    private String title, message, cancel, confirm;
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Overloads Dialog.setTitle with a String parameter. It only stores the text for the custom
     * title view and does not set the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancel(String cancel, IOnCancelListener listener) {
        this.cancel = cancel;
        this.cancelListener = listener;
    }

    public void setConfirm(String confirm, IOnConfirmListener listener) {
        this.confirm = confirm;
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_dialog_custom);
        ((TextView) findViewById(R.id.tv_custom_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_custom_dialog_message)).setText(message);
        TextView tvCancel = findViewById(R.id.tv_custom_dialog_cancel);
        TextView tvConfirm = findViewById(R.id.tv_custom_dialog_confirm);
        tvCancel.setText(cancel);
        tvConfirm.setText(confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the listener receives a dialog that is already closed.
        dismiss();
        // Any click that is not on the cancel view counts as confirm; only the two button views
        // have this listener.
        if (v.getId() == R.id.tv_custom_dialog_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        } else if (confirmListener != null) {
            confirmListener.onConfirm(this);
        }
    }
}
