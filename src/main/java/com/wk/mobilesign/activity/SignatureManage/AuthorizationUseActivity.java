/*
 * Shows the usage records of one seal authorization. initData reads the stored pass code and the
 * seal and authorization identifiers from the launching Intent, then calls getSealAuthLog. That
 * method asks the server for the records and fills the ListView through AuthorizationUseAdapter.
 * Depending on whether the returned list is empty, either the list or the no-data label is shown,
 * and errors only raise a toast.
 */
package com.wk.mobilesign.activity.SignatureManage;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.adapter.SignatureManage.AuthorizationUseAdapter;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.AuthorizationUseBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

public class AuthorizationUseActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvNoData;
    private ImageView ivBack;
    private ListView listView;

    /**
     * These empty defaults hold until initData runs; an extra missing from the Intent becomes
     * null, because getStringExtra returns null for absent keys.
     */
    private String passCode = "";
    private String sealSN = "";
    private String sealId = "";
    private String toUserId = "";
    private String sealAuthId = "";
    private AuthorizationUseAdapter authorizationUseAdapter;

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_authorization_use_back);
        tvNoData = findViewById(R.id.tv_authorization_use_no_data);
        listView = findViewById(R.id.lv_authorization_use);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The pass code comes from stored preferences with an empty-string default and is sent
        // with the query.
        passCode = SPUtils.getString("passCode","");
        sealSN = getIntent().getStringExtra("sealSN");
        sealId = getIntent().getStringExtra("sealId");
        toUserId = getIntent().getStringExtra("toUserId");
        sealAuthId = getIntent().getStringExtra("sealAuthId");
        getSealAuthLog();
    }

    private void getSealAuthLog(){
        SendRequest.getSealAuthLog(passCode, sealSN, sealId, toUserId, sealAuthId, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess",result);
                // A response containing an html tag is an error page rather than JSON, so parsing
                // is skipped and only a toast is shown.
                if (result.contains("<html>")){
                    Toast.makeText(AuthorizationUseActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    AuthorizationUseBean authorizationUseBean = JSON.parseObject(result,AuthorizationUseBean.class);
                    // Only status 0 counts as success; any other status shows the server's msg
                    // text instead.
                    if (authorizationUseBean.getStatus() == 0){
                        // A new adapter is built on every successful response rather than
                        // refilling an existing one.
                        authorizationUseAdapter = new AuthorizationUseAdapter(AuthorizationUseActivity.this,authorizationUseBean.getData());
                        listView.setAdapter(authorizationUseAdapter);
                        authorizationUseAdapter.notifyDataSetChanged();
                        // For example, data of size 0 hides the ListView and shows the label with
                        // its text, while size 3 shows three rows and hides the label.
                        if (authorizationUseBean.getData().size() == 0){
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("未使用");
                            listView.setVisibility(View.GONE);
                        }else {
                            tvNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(AuthorizationUseActivity.this,""+authorizationUseBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Log.e("wkException",e.toString());
                    tvNoData.setText("未使用");
                    Toast.makeText(AuthorizationUseActivity.this,"数据解析异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());
                Toast.makeText(AuthorizationUseActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_authorization_use;
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so this id check is the only
        // branch.
        if (v.getId() == R.id.iv_authorization_use_back){
            finish();
        }
    }

}
