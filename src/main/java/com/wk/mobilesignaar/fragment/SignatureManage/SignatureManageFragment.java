/*
 * A fragment that hosts two child tabs for managing seals and signatures, with a header whose
 * buttons scan, sync and add. initData reads the stored isCompany, passCode and deviceId values
 * and picks the personal pair of children (SignatureFragment, BeAuthorizedSealFragment) or the
 * company pair (SealManageFragment, SealAuthorizeFragment). It reuses any children the child
 * fragment manager restored and shows the first one through changeFragment, which also handles the
 * tab clicks. The add button either starts NewSealActivity directly or opens a popup of creation
 * options while toggleBright dims the window. The sync button runs a background task, and that
 * task's result callback only runs while isDestroyed is false.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.pdf.seal.PDFApplication;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.activity.SignatureManage.SealAddActivity;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.utils.AnimUtil;
import com.wk.mobilesignaar.utils.AppUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

public class SignatureManageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed to AnimUtil as the length of each dim or undim animation run by toggleBright.
     */
    private static final long DURATION = 500;
    /**
     * toggleBright animates between this value and END_ALPHA, so the window fades from 1 down to
     * 0.7 when the popup opens and back up to 1 when it closes.
     */
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;
    /**
     * The slots belong to this fragment instance. initData fills both on each call, so they match
     * the most recent isCompany value, reusing children of the same class restored by the fragment
     * manager.
     */
    private Fragment[] fragmentArr = new Fragment[2];
    /**
     * -1 means no child has been shown yet.
     */
    private int position = -1;
    private LinearLayout llScanAndAdd;
    private ImageView ivScan;
    private TextView tvTitle;
    private ImageView ivAdd;
    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvSync;

    private PopupWindow mPopupWindow;
    /**
     * The value "0" selects the first branch wherever it is tested. Any other value, including
     * this empty default, selects the second.
     */
    private String isCompany = "";

    private String passCode;
    private String deviceId;
    /**
     * Set only in onDestroy. The sync task's view-active check reads it.
     */
    private boolean isDestroyed = false;
    private float bgAlpha = 1f;
    /**
     * False while the window is at full alpha. It flips at the end of each toggleBright run, so it
     * sets the direction of the next run.
     */
    private boolean bright = false;
    private AnimUtil animUtil;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature_manage;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        llScanAndAdd = rootView.findViewById(R.id.ll_signature_manage_sync_and_add);
        ivScan = rootView.findViewById(R.id.iv_signature_manage_scan);
        tvTitle = rootView.findViewById(R.id.tv_signature_manage_title);
        ivAdd = rootView.findViewById(R.id.iv_signature_manage_add);
        tvLeft = rootView.findViewById(R.id.tv_signature_manage_left);
        tvRight = rootView.findViewById(R.id.tv_signature_manage_right);
        tvSync = rootView.findViewById(R.id.tv_signature_manage_sync);
        ivScan.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvSync.setOnClickListener(this);

        try {
            // The argument lookup and the cast are both inside the try. Missing arguments or a
            // non-String value end in the catch and leave the scan button visible.
            String canScan = (String) getArguments().get("scan");
            if ("0".equals(canScan))
                ivScan.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // INVISIBLE, not GONE, so the header row keeps its space in the layout.
        llScanAndAdd.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        // The stored values are read again on every initData call. passCode and deviceId are used
        // only later, by sync.
        passCode = SPUtils.getString("passCode", "");
        deviceId = SPUtils.getString("deviceId", "");
        isCompany = SPUtils.getString("isCompany", "");

        if (isCompany.equals("0")) {
            tvTitle.setText("个人签章管理");
            tvLeft.setText("我的个人签名");
            tvRight.setText("授权给我的章");
            fragmentArr[0] = new SignatureFragment();
            fragmentArr[1] = new BeAuthorizedSealFragment();
            // The sync button is visible only in this branch. That is why fragmentArr[1] is always
            // a BeAuthorizedSealFragment when sync's success path casts it.
            tvSync.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("单位印章管理");
            tvLeft.setText("印章管理");
            tvRight.setText("印章授权");
            fragmentArr[0] = new SealManageFragment();
            fragmentArr[1] = new SealAuthorizeFragment();
            tvSync.setVisibility(View.GONE);
        }
        // changeFragment tags each child with its class name. A child the manager recreated, for
        // example after a configuration change, therefore replaces the new instance here. Without
        // this, a second copy would be added to the same container.
        for (int i = 0; i < fragmentArr.length; i++) {
            Fragment restored = getChildFragmentManager().findFragmentByTag(fragmentArr[i].getClass().getName());
            if (restored != null)
                fragmentArr[i] = restored;
        }
        changeFragment(0);

        // The popup is built once and reused. showPop sets new content on every show.
        mPopupWindow = new PopupWindow(getContext());

        animUtil = new AnimUtil();
    }

    private void changeFragment(int curPosition) {
        // Clicking the tab that is already showing does nothing. On the first call position is -1,
        // so child 0 is always shown.
        if (curPosition == position)
            return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hides every child the manager holds, not only those in fragmentArr. This way a stale
        // restored child can't stay visible under the new one.
        for (Fragment added : getChildFragmentManager().getFragments())
            if (added != fragmentArr[curPosition])
                transaction.hide(added);
        if (fragmentArr[curPosition].isAdded())
            transaction.show(fragmentArr[curPosition]);
        else
            transaction.add(R.id.fl_fragment_signature_manege, fragmentArr[curPosition], fragmentArr[curPosition].getClass().getName()).show(fragmentArr[curPosition]);
        // Unlike commit, this doesn't throw if the state was already saved. In that case the
        // switch can be lost on restore.
        transaction.commitAllowingStateLoss();
        position = curPosition;
    }

    private void setAllUnselect() {
        tvLeft.setTextColor(getResources().getColor(R.color.color_333));
        tvRight.setTextColor(getResources().getColor(R.color.color_333));
        tvLeft.setBackgroundColor(getResources().getColor(R.color.white));
        tvRight.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_signature_manage_scan) {        // 扫描二维码
            AppUtils.toScan(getActivity(), "");
        } else if (id == R.id.tv_signature_manage_sync) {         // 同步证书章
            // The sync and add actions both need a stored commonCert value. Without one they show
            // a toast and stop.
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();
                return;
            }
            sync();
        } else if (id == R.id.iv_signature_manage_add) {          // 添加章
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();
                return;
            }
            if (isCompany.equals("0")) {
                // A string resource chooses the flow. The value "0" opens NewSealActivity straight
                // away, and any other value opens the options popup.
                if (getActivity().getString(R.string.ms_add_seal_parse).equals("0"))
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0));
                else {
                    showPop(v);
                    toggleBright();
                }
            } else {
                // position 0 means the first company tab is showing. On the second tab, add opens
                // SealAddActivity instead.
                if (position == 0) {
                    if (getActivity().getString(R.string.ms_add_seal_parse).equals("0"))
                        startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1));
                    else {
                        showPop(v);
                        toggleBright();
                    }
                } else {
                    startActivity(new Intent(getActivity(), SealAddActivity.class));
                }
            }
        } else if (id == R.id.tv_signature_manage_left) {
            // Resets both tabs to the unselected colours first, so only the clicked tab ends up
            // highlighted.
            setAllUnselect();
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            tvLeft.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(0);
        } else if (id == R.id.tv_signature_manage_right) {
            setAllUnselect();
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tvRight.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(1);
        }
    }

    private void sync() {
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
                    public String doInBackground(IPublishProgress<Integer> publishProgress, String... strings) {
                        try {
                            // Any exception from syncing or from reloading seals turns into its
                            // message. That message becomes the result handed to onPostExecute.
                            SyncUtils.syncCertAndSeal(getActivity(),
                                    SyncUtils.isCo(isCompany),
                                    passCode, deviceId);
                            PDFApplication.loadSeals();
                            return "success";
                        } catch (Exception e) {
                            // The message can be null. The post step compares using
                            // "success".equals, so a null result counts as a failure.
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
                        // On success the authorized-seal child is told to sync as well, after the
                        // shared dialog is hidden.
                        if ("success".equals(result)) {
                            ((BeAuthorizedSealFragment) fragmentArr[1]).sync();
                            Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    private void showPop(View view) {
        // A new view is inflated on every show, so the listeners below attach to fresh views each
        // time.
        mPopupWindow.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.pop_new_seal, null));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // With a non-null background, touches outside close the popup. That fires the dismiss
        // listener, which restores the brightness.
        mPopupWindow.setOutsideTouchable(true);
        // Opens under the add button, shifted 100 pixels left.
        mPopupWindow.showAsDropDown(view, -100, 0);
        // This dismiss toggle pairs with the toggleBright call made in onClick right after
        // showPop. Together they dim on show and undim on close.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        // The second camera option appears only in the "0" branch. The labels of the other two
        // options also depend on isCompany.
        if (isCompany.equals("0")) {
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv)).setText("拍照印章");
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv2)).setVisibility(View.VISIBLE);
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_album_tv)).setText("手写签名");
        } else {
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv)).setText("拍照");
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv2)).setVisibility(View.GONE);
            ((TextView) mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_album_tv)).setText("相册");
        }

        // Extras sent to NewSealActivity: userType is 0 for "0", otherwise 1. type is 1 for this
        // option, 3 for cam_tv2, and 0 or 2 for the album option.
        mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompany.equals("0")) {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 1));
                } else {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 1));
                }
                // Each option dismisses the popup, which runs the dismiss listener and brings the
                // window back to full alpha.
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_cam_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 3));
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_album_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompany.equals("0")) {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 0));
                } else {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 2));
                }
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_pic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option sends userType 1 with no type extra, whatever the isCompany value.
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1));
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Runs one animation between START_ALPHA and END_ALPHA, and bright picks the direction. If
     * progress runs from 0.7 to 1: with bright false, alpha = 1.7 - progress goes 1.0 → 0.7, and
     * bright then becomes true. The next call uses alpha = progress, so 0.7 → 1.0, and bright goes
     * back to false. A correct pairing needs calls to alternate between opening and closing.
     */
    private void toggleBright() {
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // Mirrors the progress around 0.85, so one animator range serves both dimming and
                // brightening.
                bgAlpha = bright ? progress : 1.7f - progress;
                backgroundAlpha(getActivity(), bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    private void backgroundAlpha(Activity context, float bgAlpha) {
        // getActivity() can return null once the fragment is detached, and then no alpha is
        // applied.
        if (null != context) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = bgAlpha; //0.0-1.0
            context.getWindow().setAttributes(lp);
            // Sets the alpha on the whole activity window and asks the window manager to dim what
            // lies behind it.
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
