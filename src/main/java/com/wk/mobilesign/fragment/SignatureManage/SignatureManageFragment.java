/*
 * Hosts two child tabs and a toolbar for seal management, choosing the tab pair from the stored
 * isCompany value. Personal accounts get SignatureFragment and BeAuthorizedSealFragment plus a
 * sync button; other accounts get SealManageFragment and SealAuthorizeFragment. initData builds
 * the pair, removes any child fragments the manager restored, and shows tab 0 through
 * changeFragment, which keeps the visible tab in position. onClick switches tabs, opens scanning
 * or seal creation, or starts sync, which runs SyncUtils.syncCertAndSeal in MyAsyncTask and then
 * asks a BeAuthorizedSealFragment tab to sync. The noSyncSeal flag hides the add and sync buttons
 * and is read again on every hidden-state change.
 */
package com.wk.mobilesign.fragment.SignatureManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesign.activity.SignatureManage.SealAddActivity;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.utils.AppUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.check.SyncUtils;

/**
 * @ClassName: SignatureManageFragment
 * @Description: 签章管理
 */

public class SignatureManageFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivScan, ivAdd;
    private TextView tvTitle, tvLeft, tvRight, tvSync;
    /**
     * Static, so all instances of this class share one array, and every initData run overwrites
     * both slots with new fragments. Index 0 is the left tab and index 1 the right.
     */
    private static Fragment[] fragmentArr = new Fragment[2];
    /**
     * Index of the visible tab; -1 until the first changeFragment, meaning there is nothing to
     * hide yet.
     */
    private int position = -1;
    /**
     * "0" selects the personal layout; any other value, including the empty default, selects the
     * company layout.
     */
    private String isCompany = "";
    /**
     * Set in onDestroy and reported to MyAsyncTask through isViewActive.
     */
    private boolean isDestroyed = false;
    private String passCode, deviceId;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature_manage;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivScan = view.findViewById(R.id.iv_signature_manage_scan);
        tvTitle = view.findViewById(R.id.tv_signature_manage_title);
        ivAdd = view.findViewById(R.id.iv_signature_manage_add);
        tvLeft = view.findViewById(R.id.tv_signature_manage_left);
        tvRight = view.findViewById(R.id.tv_signature_manage_right);
        tvSync = view.findViewById(R.id.tv_signature_manage_sync);

        ivScan.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvSync.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        passCode = SPUtils.getString("passCode", "");
        deviceId = SPUtils.getString("deviceId", "");
        isCompany = SPUtils.getString("isCompany", "");
        if (isCompany.equals("0")) {
            tvTitle.setText("个人签章管理");
            tvLeft.setText("我的个人签名");
            tvRight.setText("授权给我的章");
            fragmentArr[0] = new SignatureFragment();
            fragmentArr[1] = new BeAuthorizedSealFragment();
            tvSync.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("企业印章管理");
            tvLeft.setText("印章管理");
            tvRight.setText("印章授权");
            fragmentArr[0] = new SealManageFragment();
            fragmentArr[1] = new SealAuthorizeFragment();
            tvSync.setVisibility(View.GONE);
        }
        //1 禁用印章管理
        if (SPUtils.getInt("noSyncSeal", 0) == 1) {
            ivAdd.setVisibility(View.INVISIBLE);
            tvSync.setVisibility(View.INVISIBLE);
        } else {
            ivAdd.setVisibility(View.VISIBLE);
            // Sync stays hidden for company accounts even when seal management is allowed.
            tvSync.setVisibility(isCompany.equals("0") ? View.VISIBLE : View.GONE);
        }
        // The child manager may hold fragments restored from saved state that are not the new
        // instances in fragmentArr. All of them are removed so that only the new tabs end up in
        // the container.
        FragmentManager restoredFm = getChildFragmentManager();
        if (restoredFm.getFragments() != null && !restoredFm.getFragments().isEmpty()) {
            FragmentTransaction removeTransaction = restoredFm.beginTransaction();
            for (Fragment restored : restoredFm.getFragments()) {
                if (restored != null) {
                    removeTransaction.remove(restored);
                }
            }
            removeTransaction.commitAllowingStateLoss();
        }
        changeFragment(0);
    }

    /**
     * Runs on both hide and show, so a noSyncSeal value changed elsewhere reaches the toolbar when
     * this fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //1 禁用印章管理
        if (SPUtils.getInt("noSyncSeal", 0) == 1) {
            ivAdd.setVisibility(View.INVISIBLE);
            tvSync.setVisibility(View.INVISIBLE);
        } else {
            ivAdd.setVisibility(View.VISIBLE);
            tvSync.setVisibility(isCompany.equals("0") ? View.VISIBLE : View.GONE);
        }
    }

    private void changeFragment(int targetPosition) {
        // Selecting the visible tab again does nothing, and no transaction is created.
        if (targetPosition == position) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (position != -1) {
            transaction.hide(fragmentArr[position]);
        }
        // A tab is added to the container only on its first selection; later selections just show
        // it, so its views and state are kept.
        if (fragmentArr[targetPosition].isAdded()) {
            transaction.show(fragmentArr[targetPosition]);
        } else {
            transaction.add(R.id.fl_fragment_signature_manege, fragmentArr[targetPosition]).show(fragmentArr[targetPosition]);
        }
        // commitAllowingStateLoss lets the switch go ahead even after state has been saved, but
        // such a change can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        // The transaction runs asynchronously, but position is updated right away, so the next
        // call hides the right tab.
        position = targetPosition;
    }

    /**
     * Sets both tab labels to the unselected colors before the tapped one is highlighted.
     */
    private void setAllUnselect() {
        tvLeft.setTextColor(getResources().getColor(R.color.color_333));
        tvRight.setTextColor(getResources().getColor(R.color.color_333));
        tvLeft.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
        tvRight.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_signature_manage_scan) {
            AppUtils.toScan(getActivity(), "");
        } else if (id == R.id.tv_signature_manage_sync) {
            // Both sync and add need a stored commonCert; without one, only a toast is shown.
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            sync();
        } else if (id == R.id.iv_signature_manage_add) {
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // For company accounts the target depends on the visible tab: tab 0 opens
            // NewSealActivity with userType 1, and tab 1 opens SealAddActivity.
            if (isCompany.equals("0")) {
                //个人
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0));
            } else {
                //企业
                if (position == 0) {
                    //机构印章
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1));
                } else {
                    //授权印章
                    startActivity(new Intent(getActivity(), SealAddActivity.class));
                }
            }
        } else if (id == R.id.tv_signature_manage_left) {
            setAllUnselect();
            tvLeft.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
            tvLeft.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(0);
        } else if (id == R.id.tv_signature_manage_right) {
            setAllUnselect();
            tvRight.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
            tvRight.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(1);
        }
    }

    private void sync() {
        // Steps run in order: show a wait dialog, sync in the background, then hide the dialog and
        // report the result in the post step.
        MyAsyncTask.newBuilder()
                .setPreExecute(new IPreExecute() {
                    @Override
                    public void onPreExecute() {
                        createMyDialog("请稍候···");
                        showMyDialog();
                    }
                })
                .setDoInBackground(new IDoInBackground<String, Integer, String>() {
                    @Override
                    public String doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                        try {
                            SyncUtils.syncCertAndSeal(getActivity(), SyncUtils.isCo(isCompany), passCode, deviceId);
                            return "success";
                        } catch (Exception e) {
                            // The exception's message becomes the result; since only the exact
                            // string "success" counts as success, a null message also ends in the
                            // failure toast.
                            return e.getMessage();
                        }
                    }
                })
                .setViewActive(new IIsViewActive() {
                    @Override
                    public boolean isViewActive() {
                        return !isDestroyed;
                    }
                })
                .setPostExecute(new IPostExecute<String>() {
                    @Override
                    public void onPostExecute(String result) {
                        hideMyDialog();
                        if ("success".equals(result)) {
                            // company accounts hold a SealAuthorizeFragment here instead
                            if (fragmentArr[1] instanceof BeAuthorizedSealFragment) {
                                ((BeAuthorizedSealFragment) fragmentArr[1]).sync();
                            }
                            Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .start(new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, isViewActive reports false to any sync still running.
        isDestroyed = true;
    }
}
