/*
 * Shows a confirmation screen for an operation described by intent extras and, once the user
 * confirms, reports the result to the server. initData reads the extras, looks up a local signing
 * certificate whose subject item matches commonCert, and sets the title from opType. onClick then
 * calls serverCertSign or sign, depending on the ms_is_use_server_cert string resource.
 * serverCertSign only sends identifiers, optionally after checking a company name, credit code and
 * role. sign instead signs the Base64 originals on the device and uploads the signatures with the
 * certificate. Both paths accept only opType 10 and 0, and close the screen once the server
 * answers.
 */
package com.wk.mobilesignaar.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

public class SignActivity extends BaseActivity implements View.OnClickListener
{

	private TextView tvAppName;
	private TextView tvConfirm;

	/**
	 * Request data copied from the launching intent in initData; getStringExtra returns null for
	 * an absent extra, which replaces these empty defaults.
	 */
	private String passCode = "";
	private String commonCert = "";
	private String serviceNo = "";
	private String appName = "";
	private String originalB64 = "";
	private String pdfJson = "";

	/**
	 * Operation kind from the intent; -1 when absent, which matches no branch in initData and is
	 * rejected on confirm.
	 */
	private int opType = -1;

	/**
	 * Local certificate chosen in initData; it stays null when nothing matches or the lookup
	 * throws.
	 */
	private Cert signCert;

	//用户信息相关
	private Spinner spUserType;
	private EditText etName;
	private EditText etCode;

	/**
	 * Company data read from the input fields in serverCertSign; role is instead filled by the
	 * spinner listener.
	 */
	private String enterpriseName = "";
	private String creditCode = "";
	private String role = "";

	/**
	 * Copied from the show_post_userInfo resource in initView. Only "1" enables the company
	 * fields, and etName, etCode and spUserType are assigned only in that case, so every read of
	 * them sits behind the same check.
	 */
	private String showPostUserInfo = "0";

	//17位加权因子
	private final static List<Integer> WEIGHTED_FACTORS = Arrays.asList(1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8,
			24, 10, 30, 28);
	//31个代码字符，模31
	private final static String CODE_ORIGIN = "0123456789ABCDEFGHJKLMNPQRTUWXY";

	/**
	 * Role labels from the user_type array; the spinner position indexes it directly.
	 */
	private String[] starArray;

	@Override public int intiLayout()
	{
		return R.layout.activity_sign;
	}

	@Override public void initView()
	{
		tvAppName = findViewById(R.id.tv_sign_app_name);
		tvConfirm = findViewById(R.id.tv_sign_confirm);

		tvConfirm.setOnClickListener(this);

		// The company block starts hidden; initData shows it only for opType 10 when company data
		// is enabled.
		findViewById(R.id.ll_type10).setVisibility(View.GONE);

		showPostUserInfo = getResources().getString(R.string.show_post_userInfo);

		//只有为1时才会把企业信息和角色传给后台
		if ("1".equals(showPostUserInfo))
		{
			starArray = getResources().getStringArray(R.array.user_type);
			etName = findViewById(R.id.et_company_name);
			etCode = findViewById(R.id.et_company_code);

			spUserType = findViewById(R.id.sp_user_type);
			@SuppressWarnings("unchecked") ArrayAdapter<String> startAdapter = new ArrayAdapter(this,
					R.layout.item_spinner, starArray);
			spUserType.setAdapter(startAdapter);
			spUserType.setSelection(0);
			spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					role = starArray[position];
				}

				@Override public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}
	}

	@Override public void initData()
	{
		passCode = getIntent().getStringExtra("passCode");
		commonCert = getIntent().getStringExtra("commonCert");
		serviceNo = getIntent().getStringExtra("serviceNo");
		opType = getIntent().getIntExtra("opType", -1);
		appName = getIntent().getStringExtra("appName");
		originalB64 = getIntent().getStringExtra("originalB64");

		//根据commonCert查找签名证书
		try
		{
			List<Cert> allSignCertList = new ArrayList<>();
			CertUtil.getProviderManager(this).reset();
			int certCount = CertUtil.getProviderManager(this).getSignCertCount();
			for (int i = 0; i < certCount; i++)
			{
				allSignCertList.add(CertUtil.getProviderManager(this).getSignCert(i));
			}

			// Every certificate whose subject item (7, 0) equals commonCert is assigned, so with
			// duplicates the last match wins. A null commonCert throws once any certificate is
			// listed; the catch then logs it and leaves signCert null.
			for (int i = 0; i < allSignCertList.size(); i++)
			{
				if (commonCert.equals(allSignCertList.get(i).getSubjectItem(7, 0)))
				{
					signCert = allSignCertList.get(i);
				}
			}

		}
		catch (Exception e)
		{
			Log.e("wkException", e.toString());
		}
		//使用本地证书时，证书必须存在
		if (signCert == null && !getString(R.string.ms_is_use_server_cert).equals("0"))
		{
			Toast.makeText(SignActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
			finish();
		}
		else if (opType == 0)
		{
			tvAppName.setText(appName + "登录确认");
		}
		else if (opType == 1)
		{
			tvAppName.setText(appName + "签名确认");
		}
		else if (opType == 6)
		{
			tvAppName.setText(appName + "注册确认");
		}
		else if (opType == 10)
		{
			tvAppName.setText(appName + "签名确认");
			if ("1".equals(showPostUserInfo))
			{
				findViewById(R.id.ll_type10).setVisibility(View.VISIBLE);
			}
		}
		else if (opType == 15)
		{
			tvAppName.setText(appName + "撤章确认");
		}
	}

	@Override public void onClick(View v)
	{
		if (v.getId() == R.id.tv_sign_confirm)
		{
			//为0时使用服务器证书，否则使用本地证书签名
			if (getString(R.string.ms_is_use_server_cert).equals("0"))
			{
				serverCertSign();
			}
			else
			{
				sign();
			}
		}
	}

	private void serverCertSign()
	{
		// Only opType 10 and 0 reach the server; any other value shows an error and closes the
		// screen.
		if (opType == 10)
		{
			if ("1".equals(showPostUserInfo))
			{
				//验证输入的合法性
				enterpriseName = etName.getText().toString().trim();
				creditCode = etCode.getText().toString().trim();

				if (TextUtils.isEmpty(enterpriseName))
				{
					Toast.makeText(this, "请输入企业名称！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(creditCode))
				{
					Toast.makeText(this, "请输入企业社会统一代码！", Toast.LENGTH_LONG).show();
					return;
				}

				// A 15-character code is only checked to be alphanumeric. An 18-character code
				// also gets a pattern test and a check-character test, and any other length is
				// refused.
				if (creditCode.length() == 15)
				{
					String reg = "^[a-zA-Z0-9]{15}$";
					if (!creditCode.matches(reg))
					{
						Toast.makeText(this, "不是有效的统一社会信用代码！", Toast.LENGTH_LONG).show();
						return;
					}
				}
				else if (creditCode.length() == 18)
				{
					// \w also admits lowercase letters and underscore; the CODE_ORIGIN lookup
					// below refuses those, because it holds only digits and certain uppercase
					// letters.
					String reg = "^\\w{2}\\d{6}\\w{9}\\w$";
					if (!creditCode.matches(reg))
					{
						Toast.makeText(this, "不是有效的统一社会信用代码！", Toast.LENGTH_LONG).show();
						return;
					}

					int total = 0;
					// Sums the code value of each of the first 17 characters times the factor at
					// the same index; the 18th character is the check character.
					for (int i = 0; i < creditCode.length() - 1; i++)
					{
						//获取每个字符的代码
						final int ci = CODE_ORIGIN.indexOf(creditCode.charAt(i));
						if (ci < 0)
						{
							Toast.makeText(this, "不是有效的统一社会信用代码！", Toast.LENGTH_LONG).show();
							return;
						}
						//获取对应的加权因子
						final int wi = WEIGHTED_FACTORS.get(i);
						//累加加权和
						total += (ci * wi);
					}
					//31为模
					int logicCheckCode = 31 - (total % 31);
					// Example: a weighted sum of 100 gives 100 % 31 = 7 and 31 - 7 = 24, so the
					// expected check character is CODE_ORIGIN.charAt(24), 'Q'. A sum divisible by
					// 31 gives 31, which is mapped to 0 so the index stays inside the 31
					// characters.
					if (logicCheckCode == 31)
					{
						logicCheckCode = 0;
					}
					//logicCheckCode获取校验位对应的校验码
					char actualCheckCode = creditCode.charAt(17);
					char expectCheckCode = CODE_ORIGIN.charAt(logicCheckCode);
					if (actualCheckCode != expectCheckCode)
					{
						Toast.makeText(this, "不是有效的统一社会信用代码！", Toast.LENGTH_LONG).show();
						return;
					}
				}
				else
				{
					Toast.makeText(this, "不是有效的统一社会信用代码！", Toast.LENGTH_LONG).show();
					return;
				}

				//没有输入角色是不行的
				if (TextUtils.isEmpty(role))
				{
					Toast.makeText(this, "请选择角色！", Toast.LENGTH_LONG).show();
					return;
				}


				// Sends the validated company data with serviceNo and passCode; nothing is signed
				// on the device in this branch.
				SendRequest.opType10BatchSignNew(getApplicationContext(), serviceNo, passCode, enterpriseName,
						creditCode, role, new MOkCallBack()
				{
					@Override public void onSuccess(String response)
					{
						Log.e("wkSuccess", response);
						// A response containing "html>" is taken as an error page rather than
						// JSON; it shows a toast and, unlike every other outcome, leaves the
						// screen open.
						if (response.contains("html>"))
						{
							Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG)
									.show();
							return;
						}
						// Status 0 means success and any other status shows the server's msg; in
						// both cases the screen closes.
						MainBean mBean = JSON.parseObject(response, MainBean.class);
						if (mBean.getStatus() == 0)
						{
							Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(SignActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
						}
						finish();
					}

					// A network failure also closes the screen, after the toast.
					@Override public void onFailure(Throwable e)
					{
						Log.e("wkFailure", e.toString());
						Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			else
			{
				// Without company data the request carries only serviceNo and passCode; the
				// response handling matches the branch above.
				SendRequest.opType10BatchSign(getApplicationContext(), serviceNo, passCode, new MOkCallBack()
				{
					@Override public void onSuccess(String response)
					{
						Log.e("wkSuccess", response);
						if (response.contains("html>"))
						{
							Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG)
									.show();
							return;
						}
						MainBean mBean = JSON.parseObject(response, MainBean.class);
						if (mBean.getStatus() == 0)
						{
							Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(SignActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
						}
						finish();
					}

					@Override public void onFailure(Throwable e)
					{
						Log.e("wkFailure", e.toString());
						Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}
		else if (opType == 0)
		{
			// Login confirmation in server mode sends only serviceNo and passCode.
			SendRequest.opType0Login(getApplicationContext(), serviceNo, passCode, new MOkCallBack()
			{
				@Override public void onSuccess(String response)
				{
					Log.e("wkSuccess", response);
					if (response.contains("html>"))
					{
						Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
						return;
					}
					MainBean mBean = JSON.parseObject(response, MainBean.class);
					if (mBean.getStatus() == 0)
					{
						Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(SignActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
					}
					finish();
				}

				@Override public void onFailure(Throwable e)
				{
					Log.e("wkFailure", e.toString());
					Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
		else
		{
			Log.e("wk", "opType==" + opType + "，不符合");
			Toast.makeText(SignActivity.this, "opType==" + opType + "，不符合", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void sign()
	{
		if (opType == 10)
		{
			//签名
			try
			{
				// sign runs only when local certificates are in use, and in that mode initData has
				// already closed the screen if signCert is null. The device is opened and logged
				// into before any signing call.
				signCert.getContainer().getDevice().open();
				signCert.getContainer().getDevice().login("123456");

				//原文以逗号分隔
				String[] originals = originalB64.split(",");
				String signB64 = "";
				for (int i = 0; i < originals.length; i++)
				{
					byte[] original = Base64.decode(originals[i]);
					byte[] signData = signCert
							.sign(signCert.isRSACert() ? "SHA1WithRSA" : "SM3WithSM2", original);
					String signatureB64 = new String(Base64.encode(signData), "utf-8");
					signB64 += ((i == 0 ? "" : ",") + signatureB64); //签名以逗号分隔
				}

				// Uploads the comma-joined signatures together with commonCert and the Base64
				// encoding of the certificate.
				SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, signB64,
						signCert.getCertB64(), new MOkCallBack()
				{
					@Override public void onSuccess(String response)
					{
						Log.e("wkSuccess", response);
						if (response.contains("html>"))
						{
							Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG)
									.show();
							return;
						}
						MainBean mBean = JSON.parseObject(response, MainBean.class);
						if (mBean.getStatus() == 0)
						{
							Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(SignActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
						}
						finish();
					}

					@Override public void onFailure(Throwable e)
					{
						Log.e("wkFailure", e.toString());
						Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			catch (Exception e)
			{
				// Any failure while opening the device, logging in, decoding or signing shows a
				// signing error and closes the screen, and nothing is sent.
				Log.e("wkException", e.toString());
				Toast.makeText(SignActivity.this, "签名失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else if (opType == 0)
		{
			try
			{
				// Login signs a single original. It is decoded before the device is opened, so
				// malformed Base64 fails before any device call.
				byte[] original = Base64.decode(originalB64);

				signCert.getContainer().getDevice().open();
				signCert.getContainer().getDevice().login("123456");
				byte[] signData = new byte[0];
				// Unlike opType 10, the algorithm here is chosen by explicit RSA and SM2 checks.
				if (signCert.isRSACert())
				{
					signData = signCert.sign("SHA1WithRSA", original);
				}
				else if (signCert.isSM2Cert())
				{
					signData = signCert.sign("SM3WithSM2", original);
				}
				String signB64 = new String(Base64.encode(signData), "utf-8");
				SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, signB64,
						signCert.getCertB64(), new MOkCallBack()
				{

					@Override public void onSuccess(String response)
					{
						Log.e("wkSuccess", response);
						if (response.contains("html>"))
						{
							Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG)
									.show();
							return;
						}
						MainBean mBean = JSON.parseObject(response, MainBean.class);
						if (mBean.getStatus() == 0)
						{
							Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(SignActivity.this, "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
						}
						finish();
					}

					@Override public void onFailure(Throwable e)
					{
						Log.e("wkFailure", e.toString());
						Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			catch (Exception e)
			{
				Log.e("wkException", e.toString());
				Toast.makeText(SignActivity.this, "签名失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			Log.e("wk", "opType==" + opType + "，不符合");
			Toast.makeText(SignActivity.this, "opType==" + opType + "，不符合", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
