/*
 * Shows the signed-in user's profile page and routes taps on its menu rows. initView binds the
 * views and listeners, and initData writes the app version label. Each onResume reloads identity,
 * name, phone and account type from SPUtils and redraws the header. If the stored identity flag is
 * not "1", it quietly asks the user-info endpoint again. Tapping the identity row sends the same
 * request with a progress dialog, then either marks the user verified or opens the verification
 * screen. A success with identity 1 is saved back by showIdentified, so later resumes skip the
 * network call. Logout blanks the stored session keys, finishes the activity and ends the process.
 */
package com.wk.mobilesign.fragment.Mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.checkupdatelibrary.checkupdate.CheckUpdate;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.activity.Mine.AboutUsActivity;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.BeiAnActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.activity.Mine.SafetyActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.i.Setting;

import java.util.HashSet;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivHeadImg;
    private TextView tvHeadDescription;
    private TextView tvName;
    private TextView tvPhone;
    private LinearLayout llIsIdentity;
    private TextView tvIsIdentity;
    private TextView tvIdentityDescription;
    private LinearLayout llCheckUpdate;
    private LinearLayout llAboutUs;
    private LinearLayout llCustomerService;
    private LinearLayout llAgreement;
    private LinearLayout llPrivate;
    private LinearLayout llSafety;
    private LinearLayout llTell;
    private TextView tvLogout;
    private TextView tvVersion;

    /**
     * These are copies of SPUtils values, refreshed in onResume. The request URLs read passCode
     * from SPUtils again rather than from this field.
     */
    private String userIdentity = "";
    private String secondVerifyCode = "";
    private String idCardName = "";
    private String phoneNumber = "";
    private String isCompany = "";
    private String companyName = "";
    private String passCode = "";

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivHeadImg = view.findViewById(R.id.iv_mine_head_img);
        tvHeadDescription = view.findViewById(R.id.tv_mine_head_description);
        tvName = view.findViewById(R.id.tv_mine_name);
        tvPhone = view.findViewById(R.id.tv_mine_phone);
        llIsIdentity = view.findViewById(R.id.ll_mine_identity);
        tvIsIdentity = view.findViewById(R.id.tv_mine_is_identity);
        tvIdentityDescription = view.findViewById(R.id.tv_identity_description);
        llCheckUpdate = view.findViewById(R.id.ll_mine_check_update);
        llAboutUs = view.findViewById(R.id.ll_mine_about_us);
        llCustomerService = view.findViewById(R.id.ll_mine_customer_service);
        llAgreement = view.findViewById(R.id.ll_mine_agreement);
        llPrivate = view.findViewById(R.id.ll_mine_private);
        llSafety = view.findViewById(R.id.ll_mine_safety);
        llTell = view.findViewById(R.id.ll_mine_tell);
        tvLogout = view.findViewById(R.id.tv_mine_logout);
        tvVersion = view.findViewById(R.id.tv_mine_version);

        llIsIdentity.setOnClickListener(this);
        llCheckUpdate.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llCustomerService.setOnClickListener(this);
        llAgreement.setOnClickListener(this);
        llPrivate.setOnClickListener(this);
        llSafety.setOnClickListener(this);
        llTell.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        view.findViewById(R.id.ll_mine_beian).setOnClickListener(this);

        // The safety row is hidden unless the showReg setting equals "1".
        if (!Setting.getSetting(getContext(), "showReg").equals("1")) {
            llSafety.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        String versionName = "";
        try {
            // getPackageInfo throws for an unknown package. On any exception the label stays empty
            // instead of failing the page.
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = "版本号：" + packageInfo.versionName;
        } catch (Exception e) {
            Log.e("wkException",e.toString());
        }

        tvVersion.setText(versionName);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so values stored while the page was hidden appear as soon as it
        // returns to the front.
        userIdentity = SPUtils.getString("userIdentity", "");
        idCardName = SPUtils.getString("idCardName", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        isCompany = SPUtils.getString("isCompany","");
        companyName = SPUtils.getString("companyName","");
        passCode = SPUtils.getString("passCode","");

        // Only the exact string "1" counts as verified. An empty value, after logout or before any
        // fetch, shows the verification prompt with its background image.
        if (userIdentity.equals("1")) {
            tvName.setVisibility(View.VISIBLE);
            llIsIdentity.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.transparent));
            tvIsIdentity.setText("已认证");
            tvIdentityDescription.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.GONE);
            llIsIdentity.setBackgroundResource(R.mipmap.img_identity_bg);
            tvIsIdentity.setText("实名认证");
            tvIdentityDescription.setVisibility(View.VISIBLE);
        }

        // Only "0" picks the personal header. An empty or any other value falls to the company
        // branch and shows companyName.
        if (isCompany.equals("0")) {
            ivHeadImg.setImageResource(R.mipmap.img_mine_head_person);
            tvHeadDescription.setText("个人版");
            tvName.setText(idCardName);
        } else {
            ivHeadImg.setImageResource(R.mipmap.img_mine_head_company);
            tvHeadDescription.setText("单位版");
            tvName.setText(companyName);
        }

        // An empty phone number hides the row instead of showing a blank line.
        if (phoneNumber.equals("")) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phoneNumber);
        }

        // Unverified users get a silent background refresh on each resume. A server-side
        // verification is then picked up without any tap.
        if (!userIdentity.equals("1")) {
            refreshIdentity();
        }


    }


    /**
     * This is the background form of getUserInfo: it shows no dialog and drops HTML responses. A
     * status other than 0 only acts when the message asks for a new login; it then sends the user
     * to LoginActivity and closes this activity.
     */
    private void refreshIdentity() {
        String url = MyUrl.GETUSERINFO+"?passCode="+SPUtils.getString("passCode","");
        SendRequest.getUserInfo(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess",result);
                // The callback can arrive after the fragment has detached. With no activity, the
                // view, toast and navigation calls are skipped.
                if (getActivity() == null) {
                    return;
                }
                // A body containing "html>" is taken as an error page rather than JSON, and here
                // it is dropped without a message.
                if (result.contains("html>")) {

                } else {
                    UserInfoBean mBean = JSON.parseObject(result, UserInfoBean.class);
                    if (mBean.getStatus()==0) {
                        // Still unverified: only the description text changes, and the stored flag
                        // is left as it is.
                        if (mBean.getData().getUserIdentity()!=1) {
                            tvIdentityDescription.setText("您尚未完成实名认证，体验快捷、合法的网络文件签署请完成实名认证");
                        } else {
                            showIdentified(mBean);
                        }
                    } else {
                        // Only a message containing the re-login phrase ends the session. Other
                        // error statuses are ignored on this background path.
                        if (mBean.getMsg().toString().contains("请重新登录")) {
                            Toast.makeText(getActivity(), mBean.getMsg().toString(), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This is the user-started lookup that follows showMyDialog in onClick. Both callbacks call
     * hideMyDialog first, so the dialog is closed on success, on an HTML page and on failure.
     */
    private void getUserInfo() {
        String url = MyUrl.GETUSERINFO+"?passCode="+SPUtils.getString("passCode","");
        SendRequest.getUserInfo(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess",result);
                // Unlike refreshIdentity, an HTML error page is reported to the user here.
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    UserInfoBean mBean = JSON.parseObject(result, UserInfoBean.class);
                    if (mBean.getStatus()==0) {
                        // If the server reports the user as verified, the result is stored and the
                        // row updated. Otherwise the verification flow opens with fromType 1.
                        if (mBean.getData().getUserIdentity()==1) {
                            showIdentified(mBean);

                        } else {
                            identity();
                        }

                    } else {
                        // Prefixing "" turns a null message into the text "null" instead of
                        // passing a null CharSequence.
                        Toast.makeText(getActivity(), ""+mBean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 保存实名信息并显示为已认证
     */
    private void showIdentified(UserInfoBean mBean) {
        // Stored as a string so the onResume check equals("1") matches: identity 1 becomes "1".
        // From then on, resumes skip refreshIdentity.
        SPUtils.setString("userIdentity", "" + mBean.getData().getUserIdentity());
        SPUtils.setString("idCardName", mBean.getData().getName());
        SPUtils.setString("idCardNumber", mBean.getData().getIdCard());
        tvName.setVisibility(View.VISIBLE);
        // This is the same visual state that onResume applies for "1", so the page looks the same
        // before and after the next resume.
        llIsIdentity.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.transparent));
        tvIsIdentity.setText("已认证");
        tvIdentityDescription.setVisibility(View.GONE);
    }

    private void identity() {
        startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType",1));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_mine_identity) {
            if (WKUtils.isFastClick()) {
                return;
            }
            // Re-read from SPUtils rather than the field, so a verification saved since the last
            // resume prevents another request. Taps by verified users do nothing.
            userIdentity = SPUtils.getString("userIdentity","");
            if (!userIdentity.equals("1")) {
                showMyDialog();
                getUserInfo();
            }
        } else if (id == R.id.ll_mine_check_update) {
            checkUpdate();
        } else if (id == R.id.ll_mine_customer_service) {
            // 暂无操作
        } else if (id == R.id.ll_mine_about_us) {
            startActivity(new Intent(getActivity(),AboutUsActivity.class));
        } else if (id == R.id.ll_mine_agreement) {
            startActivity(new Intent(getActivity(),AgreementActivity.class));
        } else if (id == R.id.ll_mine_private) {
            startActivity(new Intent(getActivity(), PrivateActivity.class));
        } else if (id == R.id.ll_mine_safety) {
            startActivity(new Intent(getActivity(), SafetyActivity.class));
        } else if (id == R.id.ll_mine_tell) {
            //打开拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in. It needs no call
            // permission and places no call.
            Uri data = Uri.parse("tel:" + "400-000-0000");
            intent.setData(data);
            startActivity(intent);
        } else if (id == R.id.tv_mine_logout) {
            logout();
        } else if (id == R.id.ll_mine_beian) {
            startActivity(new Intent(getActivity(), BeiAnActivity.class));
        }
    }

    private void checkUpdate() {
        try {
            // The version comes from the installed package, as in initData, and is passed with the
            // fixed type, platform and appid. Any exception, including a missing activity's
            // package, is only logged.
            int type = 1;
            String platform = "android";
            String appid = "YOUR_APP_ID";
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String ver = info.versionName;
            CheckUpdate.getInstance(getActivity()).getCheckData(type, platform, appid, ver);
        } catch (Exception e) {
            Log.e("wk",e.toString());
        }

    }

    /**
     * Writes empty values rather than removing keys. onResume reads an empty userIdentity as
     * unverified and an empty isCompany as the company branch, and isAutoLogin is set to 0.
     */
    private void logout() {
        SPUtils.setInt("isAutoLogin", 0);
        SPUtils.setString("deviceId", "");
        SPUtils.setString("phoneNumber", "");
        SPUtils.setString("Email", "");
        SPUtils.setString("userId", "");
        SPUtils.setString("passCode", "");
        SPUtils.setString("userIdentity", "");
        SPUtils.setString("isCompany", "");
        SPUtils.setString("companyName", "");
        SPUtils.setString("idCardName", "");
        SPUtils.setString("idCardNumber", "");
        SPUtils.setString("commonCert", "");
        SPUtils.setSet("authSealSN", new HashSet<>());

        ((MyApplication) getActivity().getApplication()).setLogin(false);
        // The login flag on the application object is cleared before finishing. System.exit(0)
        // then ends the process, and the empty catch only covers an exception thrown from exit
        // itself.
        getActivity().finish();
        try {
            System.exit(0);
        } catch (Exception e) {

        }

    }
}
