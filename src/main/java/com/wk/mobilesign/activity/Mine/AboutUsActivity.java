/*
 * Shows the app's version name, read from the package manager, on the about layout; the back icon
 * closes the screen.
 */
package com.wk.mobilesign.activity.Mine;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 关于我们：应用介绍和版本号
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvVersion;

    @Override
    public int intiLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_about_us_back);
        tvVersion = findViewById(R.id.tv_about_us_version);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            // Looks up this app's own package with no flags and uses the versionName it declares.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("版本号：" + packInfo.versionName);
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_about_us_back) {
            finish();
        }
    }
}
