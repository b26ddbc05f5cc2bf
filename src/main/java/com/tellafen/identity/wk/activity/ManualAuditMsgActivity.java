/*
 * Final message screen of the video check. For type 2, its confirm button marks the CorpInfoModel
 * with person return code 1002 and the secondVerifyCode and returns it to CompanyDataAuthActivity.
 * For other types, it sends a JSON result with returnCode 1001 to the activity matching the
 * R.string.sdk_end action.
 */
package com.tellafen.identity.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.LogUtil;

import org.json.JSONObject;

public class ManualAuditMsgActivity extends WKBaseActivity {
  private String secondVerifyCode = "";
  private int type;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manual_audit_msg);

    Button btnConfirm = findViewById(R.id.btn_manual_audit_msg_confirm);

    type = getIntent().getIntExtra("ITT_TYPE", 0);
    secondVerifyCode = getIntent().getStringExtra("secondVerifyCode");

    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          JSONObject jsonObject = new JSONObject();

          if (type == 2) {
            // The model is read from the intent at click time rather than kept in a field.
            CorpInfoModel corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");
            corpInfoModel.setPersonReturnCode("1002");
            corpInfoModel.setSecondVerifyCode(secondVerifyCode);

            // CLEAR_TOP with SINGLE_TOP brings an existing CompanyDataAuthActivity forward,
            // removes the screens above it, and delivers this intent to that instance instead of
            // creating a new one.
            startActivity(new Intent(ManualAuditMsgActivity.this, CompanyDataAuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("ITT_MODEL", corpInfoModel));
          } else {
            jsonObject.put("returnCode", "1001");
            jsonObject.put("secondVerifyCode", secondVerifyCode);

            // Implicit intent whose action is the sdk_end string. The result travels as JSON text
            // in the jbResult extra.
            startActivity(new Intent(getString(R.string.sdk_end)).putExtra("jbResult", jsonObject.toString()));
          }
        } catch (Exception exception) {
          // Failures, such as no activity matching the action, are only logged and shown as a
          // toast with the exception text.
          LogUtil.e("wkException", exception.toString());
          Toast.makeText(ManualAuditMsgActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
}
