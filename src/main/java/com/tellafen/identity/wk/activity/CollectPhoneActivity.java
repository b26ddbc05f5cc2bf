/*
 * Collects a phone number and, once it passes WKUtils.isPhone, opens ManualAuditActivity with it
 * as the mobile extra, forwarding ITT_TYPE and, for type 2, the CorpInfoModel extra.
 */
package com.tellafen.identity.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.wk.utils.WKUtils;

public class CollectPhoneActivity extends WKBaseActivity {
  private int type;
  private EditText etPhone;
  private Button btnConfirm;
  private CorpInfoModel corpInfoModel;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collect_phone);

    etPhone = findViewById(R.id.et_collect_phone_phone);
    btnConfirm = findViewById(R.id.btn_collect_phone_confirm);

    type = getIntent().getIntExtra("ITT_TYPE", 0);
    if (type == 2) corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");

    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String phone = etPhone.getText().toString().trim();

        // An empty entry is ignored with no message. Only a non-empty number that fails the check
        // gets the format toast.
        if (TextUtils.isEmpty(phone)) return;

        if (!WKUtils.isPhone(phone)) {
          Toast.makeText(CollectPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
          return;
        }

        Intent intent = new Intent(CollectPhoneActivity.this, ManualAuditActivity.class);
        intent.putExtra("ITT_TYPE", type);
        if (type == 2) intent.putExtra("ITT_MODEL", corpInfoModel);
        intent.putExtra("mobile", phone);
        // This screen is not finished, so backing out of the recording screen returns here with
        // the entered number still in the field.
        startActivity(intent);
      }
    });
  }
}
