/*
 * Dialog that runs one platform fingerprint authentication with a caller-supplied Cipher and
 * reports the outcome to its host BaseActivity. Listening starts in onResume and is cancelled in
 * onPause, so backgrounding the dialog cancels the request and returning restarts it with a fresh
 * CancellationSignal. The isSelfCancelled flag separates cancellations the dialog made itself from
 * real errors; only real errors show a toast and end the dialog. setCipher must be called before
 * the dialog resumes.
 */
package com.wk.mobilesign.fragment.Fingerprint;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

import javax.crypto.Cipher;

/**
 * 指纹验证对话框：用 setCipher 传入的 Cipher 请求指纹认证，
 * 结果交给宿主页面的 onAuthenticated / onAuthCancel
 */
@TargetApi(23)
public class FingerprintDialogFragment extends DialogFragment {

    private FingerprintManager fingerprintManager;
    private CancellationSignal mCancellationSignal;
    private Cipher mCipher;
    private BaseActivity mActivity;
    private TextView tvMsg;

    //自己取消监听时为true，此时不再提示错误
    private boolean isSelfCancelled;

    public void setCipher(Cipher cipher) {
        mCipher = cipher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must extend BaseActivity; any other activity fails this cast with
        // ClassCastException.
        mActivity = (BaseActivity) getActivity();
        // getSystemService(Class) exists from API 23 on, matching the TargetApi(23) annotation.
        fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        tvMsg = view.findViewById(R.id.tv_fingerprint_msg);
        view.findViewById(R.id.tv_fingerprint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending request before notifying the host. stopListening marks the
                // cancellation as self-made, so the error callback it triggers stays silent.
                dismiss();
                stopListening();
                mActivity.onAuthCancel();
            }
        });
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // cancel button or an authentication callback.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening(mCipher);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening(Cipher cipher) {
        // Reset first, so a restart after onPause reports real errors again.
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // Flags 0 and a null handler deliver the callbacks on the main thread, so they can touch
        // views directly.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Ignores errors caused by this fragment's own cancel, e.g. the
                        // cancellation error raised after onPause.
                        if (!isSelfCancelled) {
                            Toast.makeText(mActivity, errString, Toast.LENGTH_SHORT).show();
                            dismiss();
                            mActivity.onAuthCancel();
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        // Help messages and failed matches only update the text; the sensor keeps
                        // listening for another try.
                        tvMsg.setText(helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // Dismissing removes the fragment, and its onPause then cancels the signal
                        // quietly before the host acts on success.
                        dismiss();
                        mActivity.onAuthenticated();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        tvMsg.setText("指纹验证失败，请再试一次");
                    }
                }, null);
    }

    private void stopListening() {
        if (mCancellationSignal != null) {
            // The flag is set before cancel so the resulting error callback is ignored. Clearing
            // the signal makes later calls no-ops.
            isSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
