/*
 * Grants one of the caller's seals to another person. On start, the date fields are filled with
 * today and the same day a year later. getSealDetailByUser then fetches the seals for the stored
 * passCode and commonCert, keeping the raw JSON array in sealDetailList and its sealName values in
 * the spinner in the same order. On confirm, sealAuth validates the form, reads the entry at the
 * spinner position and sends its ids with the entered values. Status 0 in the reply closes the
 * screen.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 印章授权：把本单位证书下的印章授权给他人（姓名、手机号），设授权码和有效期
 */
public class SealAddActivity extends BaseActivity implements View.OnClickListener {
    private Spinner spSeal;
    private EditText etName;
    private EditText etPhone;
    private EditText etCode;
    private EditText etStart;
    private EditText etEnd;

    private String passCode = "";
    //印章（sealDetail）列表：id、sealName、seal.id
    private JSONArray sealDetailList = new JSONArray();
    /**
     * Shared by the default dates and the checks in sealAuth, so both use the same yyyy-MM-dd text
     * that the request sends.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_add;
    }

    @Override
    public void initView() {
        spSeal = findViewById(R.id.sp_seal_add_seal);
        etName = findViewById(R.id.et_seal_add_name);
        etPhone = findViewById(R.id.et_seal_add_phone);
        etCode = findViewById(R.id.et_seal_add_code);
        etStart = findViewById(R.id.et_seal_add_start);
        etEnd = findViewById(R.id.et_seal_add_end);
        findViewById(R.id.iv_seal_add_back).setOnClickListener(this);
        findViewById(R.id.tv_seal_add_confirm).setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // passCode is read once here and reused by both requests.
        passCode = SPUtils.getString("passCode", "");
        // Strict parsing rejects impossible values such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        etStart.setText(format.format(calendar.getTime()));
        // The default period ends on the same calendar day one year later.
        calendar.add(Calendar.YEAR, 1);
        etEnd.setText(format.format(calendar.getTime()));
        getSealDetailByUser();
    }

    //本单位证书下的印章
    private void getSealDetailByUser() {
        // The dialog stays up until one of the two callbacks hides it.
        showMyDialog();
        SendRequest.getSealDetailByUser(this, passCode, SPUtils.getString("commonCert", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A reply containing "html>" is a web page rather than JSON, so it is reported
                // instead of parsed.
                if (response.contains("html>")) {
                    Toast.makeText(SealAddActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("status") != 0) {
                    Toast.makeText(SealAddActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The whole array is kept so that sealAuth can later read the id and seal.id of
                // the chosen entry by spinner position.
                sealDetailList = jsonObject.getJSONObject("data").getJSONArray("sealDetailList");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < sealDetailList.size(); i++) {
                    names.add(sealDetailList.getJSONObject(i).getString("sealName"));
                }
                spSeal.setAdapter(new ArrayAdapter<>(SealAddActivity.this, R.layout.item_spinner, names));
                if (names.size() == 0) {
                    Toast.makeText(SealAddActivity.this, "您还未办理印章", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(SealAddActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_seal_add_back) {
            finish();
        } else if (id == R.id.tv_seal_add_confirm) {
            sealAuth();
        }
    }

    private void sealAuth() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String authCode = etCode.getText().toString().trim();
        String authStart = etStart.getText().toString().trim();
        String authEnd = etEnd.getText().toString().trim();
        // getSelectedItemPosition is -1 when the spinner has no entries. This covers both an empty
        // seal list and a list that has not loaded yet.
        if (spSeal.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "请选择印章", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入被授权人姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (!WKUtils.isPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(this, "请设置授权码", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // An end date equal to the start passes; only an earlier end is refused. Text that
            // fails strict parsing shows the format hint instead.
            if (format.parse(authEnd).before(format.parse(authStart))) {
                Toast.makeText(this, "结束日期不能早于开始日期", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (ParseException e) {
            Toast.makeText(this, "日期格式为yyyy-MM-dd", Toast.LENGTH_LONG).show();
            return;
        }
        // Two ids go to the server: the entry's own id and the id inside its seal object.
        JSONObject sealDetail = sealDetailList.getJSONObject(spSeal.getSelectedItemPosition());
        showMyDialog();
        SendRequest.sealAuth(this, sealDetail.getString("id"), passCode, sealDetail.getJSONObject("seal").getString("id"),
                name, phone, authCode, authStart, authEnd, new MOkCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        hideMyDialog();
                        Log.e("wkSuccess", response);
                        if (response.contains("html>")) {
                            Toast.makeText(SealAddActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The server's msg is shown whether or not the grant succeeded. Only
                        // status 0 closes the screen, so a failed attempt keeps the form filled.
                        MainBean mBean = JSON.parseObject(response, MainBean.class);
                        Toast.makeText(SealAddActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                        if (mBean.getStatus() == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A network failure leaves the form as it is so the user can retry.
                        hideMyDialog();
                        Log.e("wkFailure", e.toString());
                        Toast.makeText(SealAddActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
