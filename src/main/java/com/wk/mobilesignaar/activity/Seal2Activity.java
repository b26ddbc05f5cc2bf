/*
 * Hosts two seal fragments in one container and switches between them with two tab-like text
 * buttons. initData copies the intent extras into one Bundle and reuses any fragments the fragment
 * manager already holds under the tags sealFragment0 and sealFragment1. It creates the missing
 * ones, then shows the left fragment. changeFragment hides every other added fragment, shows or
 * adds the target, and records the visible index in position. Each tab click reapplies the bundle,
 * switches fragments and recolors both buttons.
 */
package com.wk.mobilesignaar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.fragment.SealLeftFragment;
import com.wk.mobilesignaar.fragment.SealRightFragment;

import java.io.Serializable;

public class Seal2Activity extends BaseActivity implements View.OnClickListener {
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String pdfJson = "";
    /**
     * Kept as a plain Serializable and put into the bundle unchanged.
     */
    private Serializable authSealSNSet;
    private TextView tvLeft;
    private TextView tvRight;
    /**
     * The array belongs to this activity instance. initData reuses fragments restored by the
     * fragment manager and creates new ones for the empty slots.
     */
    private Fragment[] fragmentArr = new Fragment[2];
    /**
     * -1 means no fragment is shown yet.
     */
    private int position = -1;
    /**
     * Shared by both fragments. It is built once in initData and set as arguments before each
     * switch.
     */
    private Bundle bundle;

    @Override
    public int intiLayout() {
        return R.layout.activity_seal2;
    }

    @Override
    public void initView() {
        tvLeft = findViewById(R.id.tv_seal_left);
        tvRight = findViewById(R.id.tv_seal_right);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        pdfJson = getIntent().getStringExtra("pdfJson");
        authSealSNSet = getIntent().getSerializableExtra("authSealSNSet");
        // Looking up by tag first means a fragment the manager already holds is reused rather than
        // added a second time under the same tag.
        fragmentArr[0] = getSupportFragmentManager().findFragmentByTag("sealFragment0");
        if (fragmentArr[0] == null) {
            fragmentArr[0] = new SealLeftFragment();
        }
        fragmentArr[1] = getSupportFragmentManager().findFragmentByTag("sealFragment1");
        if (fragmentArr[1] == null) {
            fragmentArr[1] = new SealRightFragment();
        }
        bundle = new Bundle();
        bundle.putString("passCode", passCode);
        bundle.putString("commonCert", commonCert);
        bundle.putString("serviceNo", serviceNo);
        bundle.putString("pdfJson", pdfJson);
        bundle.putSerializable("authSealSNSet", authSealSNSet);
        bundle.putString("userId", getIntent().getStringExtra("userId"));
        // opType defaults to -1 when the extra is absent.
        bundle.putInt("opType", getIntent().getIntExtra("opType", -1));
        bundle.putString("userType", getIntent().getStringExtra("userType"));
        bundle.putString("originalB64", getIntent().getStringExtra("originalB64"));
        // Only the left fragment gets arguments here. The right fragment receives the same bundle
        // on its first tab click.
        fragmentArr[0].setArguments(bundle);
        changeFragment(0);
    }

    private void changeFragment(int targetFragmentIndex) {
        // Returning early for the index already shown stops repeated clicks from starting a
        // transaction.
        if (targetFragmentIndex == this.position) {
            return;
        }
        //开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //隐藏当前的fragment
        for (int i = 0; i < fragmentArr.length; i++) {
            // Only added fragments are hidden, and the target is skipped so it is not hidden and
            // shown in the same transaction.
            if (i != targetFragmentIndex && fragmentArr[i].isAdded()) {
                transaction.hide(fragmentArr[i]);
            }
        }
        //判断其他Fragment是否被添加过
        if (fragmentArr[targetFragmentIndex].isAdded()) {
            //存在则直接显示即可
            transaction.show(fragmentArr[targetFragmentIndex]);
        } else {
            //没有被添加则添加
            transaction.add(R.id.fl_seal, fragmentArr[targetFragmentIndex], "sealFragment" + targetFragmentIndex).show(fragmentArr[targetFragmentIndex]);
        }
        //提交事务并更新当前的position
        transaction.commitAllowingStateLoss();
        // position is updated after the commit, so the early return in later calls matches the
        // fragment now shown.
        this.position = targetFragmentIndex;
    }

    /**
     * Resets both buttons to the unselected colors so that onClick can then highlight just one of
     * them.
     */
    private void setAllUnselect() {
        tvLeft.setTextColor(getResources().getColor(R.color.color_333));
        tvRight.setTextColor(getResources().getColor(R.color.color_333));
        tvLeft.setBackgroundColor(getResources().getColor(R.color.white));
        tvRight.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_seal_left) {
            // Arguments are set before switching so the target fragment carries the bundle when it
            // is added for the first time.
            fragmentArr[0].setArguments(bundle);
            changeFragment(0);
            setAllUnselect();
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            tvLeft.setBackgroundColor(getResources().getColor(R.color.yellow_main));
        } else if (id == R.id.tv_seal_right) {
            fragmentArr[1].setArguments(bundle);
            changeFragment(1);
            setAllUnselect();
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tvRight.setBackgroundColor(getResources().getColor(R.color.yellow_main));
        }
    }
}
