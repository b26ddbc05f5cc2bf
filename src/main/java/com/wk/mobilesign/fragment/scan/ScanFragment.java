/*
 * Handles the scan button: it makes sure the camera permission is held and then opens the QR
 * scanner through AppUtils.toScan. A tap on the scan image calls getPermissions. If the permission
 * is already held, the scanner opens at once. The first time the permission is missing, a custom
 * notice dialog runs before the request; after that, the request goes straight to EasyPermissions.
 * The system result comes back through onRequestPermissionsResult, which hands it to
 * EasyPermissions, and EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
 */
package com.wk.mobilesign.fragment.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.utils.AppUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ScanFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private ImageView ivScan;
    /**
     * Request code for the camera request; results that carry any other code are not forwarded or
     * answered with a toast.
     */
    private static final int PERMISSION = 102;
    /**
     * Only the camera permission is requested, so the length that onPermissionsGranted compares
     * against is 1.
     */
    private String[] permissions = {Manifest.permission.CAMERA};

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_scan;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ivScan = rootView.findViewById(R.id.iv_scan_scan);
        // The fragment is its own click listener, and onClick chooses the action by view id.
        ivScan.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan_scan:
                getPermissions();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void getPermissions() {
        // When every listed permission is already held, no dialog or request is shown.
        boolean isHave = EasyPermissions.hasPermissions(getActivity(), permissions);
        if (isHave) {
            AppUtils.toScan(getActivity(), "");
        } else {
            // The first-show flag is cleared before the dialog opens, so the custom dialog appears
            // once and later taps use the EasyPermissions rationale path instead. The file
            // first-show flag is cleared here as well.
            boolean isFirst = WKUtils.isFirstShowCamera(getActivity());
            if (isFirst) {
                WKUtils.setFirstShowCamera(getActivity(), false);
                WKUtils.setFirstShowFile(getActivity(), false);
                showRequestDialog();
            } else {
                // The negative button text is an empty string, and the rationale and positive text
                // match the custom dialog's.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions).setRationale("证照签需要你授予以下权限：相机权限；用于扫描识别二维码").setPositiveButtonText("下一步").setNegativeButtonText("").build());
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // perms lists only the permissions that were granted, so with one requested permission a
        // size of 1 means the camera is available and the scanner opens. This callback does not
        // check requestCode.
        if (perms.size() == permissions.length) {
            AppUtils.toScan(getActivity(), "");
        } else {
            Toast.makeText(getActivity(), "为了确保正常使用扫描二维码功能，请开启相机相关权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for PERMISSION are passed to EasyPermissions, which then calls back into
        // the granted or denied methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION) {
            Toast.makeText(getActivity(), "为了确保正常使用扫描二维码功能，请开启相机相关权限，", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a one-button notice that cannot be dismissed; its button starts the real permission
     * request.
     */
    private void showRequestDialog() {
        String content = "证照签需要你授予以下权限：相机权限；用于扫描识别二维码";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_request, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Cancelling is turned off, so the user can leave the dialog only through the next-step
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvWithdrawNotice = view.findViewById(R.id.tvCheckNotice);
        int screenWidth = WKUtils.getScreenWidth(getActivity());
        // The dialog keeps its default width when the screen width comes back as 0. Otherwise the
        // width is 80% of the screen: for example, 1080 px gives 1080 * 8 / 10 = 864 px.
        if (screenWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (screenWidth * 8) / 10;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
        tvWithdrawNotice.setText("提示");
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(content);
        TextView tvLeft = view.findViewById(R.id.tvLeft);
        // Hiding the left button and the divider leaves only the right-hand button.
        tvLeft.setVisibility(View.GONE);
        TextView tvDivider = view.findViewById(R.id.tvDivider);
        tvDivider.setVisibility(View.GONE);
        TextView tvRight = view.findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        view.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request starts, so the system permission prompt
                // is not shown beneath it.
                dialog.cancel();
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(ScanFragment.this, PERMISSION, permissions).setRationale("证照签需要你授予以下权限：相机权限；用于扫描识别二维码").setPositiveButtonText("下一步").setNegativeButtonText("").build());
            }
        });
    }
}
