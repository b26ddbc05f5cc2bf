/*
 * A landscape screen where the user draws a signature and turns it into a seal image. Pen width
 * and colour come from SharedPreferences in onBeforeSetContentLayout, before initView builds the
 * views, and each change is written back and mirrored into the shared IPDFConfig. Save works in
 * one of two modes. When the "json" extra is non-empty, it validates a seal name and posts the
 * Base64 image on a worker thread, and the handler reports the outcome. Otherwise it writes a PNG
 * to external storage and returns that file's Base64. Each outcome sets result code 102 with a
 * "json" extra carrying code and msg, then finishes.
 */
package com.pelverix.pdf.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hanvon.HWCloudManager;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.written.views.ColorButton;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.LineSelAdapter;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.beans.LineSelBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.util.BaseUtils;
import com.pelverix.pdf.reader.util.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatePicActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Raw "json" extra. A non-empty value selects upload mode in onClick, and an empty one selects
	 * local PNG mode.
	 */
	String addseal = "";
	private EditText etSealName;
	/**
	 * passCode is sent as a form field and upPicUrl is the POST target in addSeal; both stay "" if
	 * parsing fails.
	 */
	private String passCode = "";
	private String upPicUrl = "";
	private String pSignCertG = "";
	private String sealName = "";
	private String sealB64 = "";

	private ImageView Save;

	private List<LineSelBean> list = new ArrayList<LineSelBean>();
	private ListView listView;
	private CheckBox cbpan;
	private CheckBox cbera;
	/**
	 * These four arrays are parallel and indexed 0..3 by list position. The stored pen width is
	 * that index, not a size: index 2 maps to linePen 7.
	 */
	private String[] linename = {"极细","细","中","粗"};
	private int[] linepic = {R.mipmap.tiny_line,R.mipmap.small_line,R.mipmap.big_line,R.mipmap.huge_line};
	private String[] linewidth = {"0.1mm","0.3mm","0.8mm","1.5mm"};
	private int[] linePen = {1, 3, 7, 11};
	private LineSelAdapter madapter;
	LinearLayout mWrittenMenuConfig;
	LinearLayout mLayoutColors;
	private ColorButton mColorSelected;
	private SignaturePad mSignaturePad;
	private IPDFConfig mGlobalConfig;
	private TextView tvClear;
	private boolean mIsWrittenMenuShowing = false;
	ImageView iv_pen_sel ;

	public static final String PEN_WIDTH = "Pen_width";
	public static final String PEN_COlOR = "Pen_color";
	/**
	 * colorInt defaults to 0 and widthInt to index 3, which is linePen 11.
	 */
	private int colorInt;
	private int widthInt;
	LinearLayout ll_sign_back;
	ActionBar mActionBar;
	int[] bound = new int[4];
	String SP_NAME = "MobileSign_APP";
	private HWCloudManager hwCloudManagerHandSingle; // 汉王手写识别
	/**
	 * top and bottom are the pad's screen y range, filled in initData.
	 */
	private int top;
	private int bottom;
	/**
	 * Holds stroke points as "x,y," pairs, with "-1,0," inserted between strokes that start close
	 * together.
	 */
	private StringBuilder sbuilder = new StringBuilder();
	/**
	 * isRunning is cleared by the back key and restored in onResume; start is set by the first
	 * stroke and reset in onResume.
	 */
	private boolean isRunning = true;
	private boolean start = false;
    int buffersize = 8;
	private StringBuffer[] Vresult = new StringBuffer[buffersize];
	/**
	 * 按键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only clears the flag; super still handles the key normally.
		if (keyCode == event.KEYCODE_BACK){
			isRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		start = false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hwCloudManagerHandSingle = new HWCloudManager(this, getString(R.string.hanvonLis));

		// Fills all eight buffers so none is null before onClear replaces them.
		for (int j = 0; j < buffersize; j++) {
			Vresult[j] = new StringBuffer("");
		}


	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_collect_signature;
	}
	/**
	 * Reads mActionBar, so it must run after initView assigns it. If there is no action bar the
	 * views are still wired but not shown. Save and etSealName exist only after this runs.
	 */
	private void setActionBar(){
		View mAction  = mInflater.inflate(R.layout.layout_createsign_actionbar
			, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		ll_sign_back = mAction.findViewById(R.id.ll_sign_back);
		etSealName = mAction.findViewById(R.id.et_sign_name);
		Save = mAction.findViewById(R.id.iv_sign_build);
		ll_sign_back.setOnClickListener(this);
		etSealName.setOnClickListener(this);
		etSealName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		etSealName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		Save.setOnClickListener(this);
		// Returning false lets the framework's default handling of the editor action go ahead.
		etSealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e("TAAGGGGGG", actionId + "," + event);
				return false;
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setCustomView(mAction, lp);
		}
    }
	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		// Prefs are read here so colorInt and widthInt are set before initView uses them.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SharedPreferences prefs = getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		colorInt = prefs.getInt(PEN_COlOR, 0);
		widthInt = prefs.getInt(PEN_WIDTH, 3);
	}
	@Override
	public void initView() {
		// A JSON parse failure is only logged, so passCode and upPicUrl keep their earlier values.
		if (getIntent() != null) {
			addseal = getIntent().getStringExtra("json");
		}
		if (addseal == null) {
			addseal = "";
		}
		if(!addseal.equals("")) {
			JSONObject obj = null;
			try {
				obj = JSON.parseObject(addseal);
				passCode = obj.getString("passCode");
				upPicUrl = obj.getString("upPicUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mGlobalConfig = PDFApplication.getConfig();
		mActionBar = getSupportActionBar();
		mSignaturePad = findViewById(R.id.signature_pad);
		tvClear = findViewById(R.id.tv_collect_signature_clear);
		cbpan=findViewById(R.id.cb_pen_sel);
		cbera =findViewById(R.id.cb_pen_eraser);
		mWrittenMenuConfig = findViewById(R.id.written_menu_setting);
		mLayoutColors = findViewById(R.id.written_menu_layout_color);
		// ORing 0xff000000 forces full alpha, so the default 0 becomes opaque black 0xff000000.
		mGlobalConfig.setSignColor(colorInt | 0xff000000);
		mGlobalConfig.setSignWidth(widthInt);
		mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
		// The stored width is an index into linePen and must be 0..3.
		mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);
		listView = findViewById(R.id.lv_line_width);
		cbpan.setOnCheckedChangeListener(this);
		cbera.setOnCheckedChangeListener(this);
		tvClear.setOnClickListener(this);
		// Adds one button per usable colour. The preselected button is the last whose colour, with
		// alpha forced, equals the config colour; if none matches, none is pressed.
		int[] colours = mGlobalConfig.getSignUseableColor();
		for (int colorIndex = 0; colorIndex < colours.length; colorIndex++) {
			ColorButton b = new ColorButton(this, colours[colorIndex], 25);
			b.setListener(mColorListener);
			mLayoutColors.addView(b);
			if ((colours[colorIndex] | 0xff000000) == mGlobalConfig.getSignColor()) {
				mColorSelected = b;
			}
		}
		if (mColorSelected != null) {
			mColorSelected.prass(true);
		}
		if (mColorSelected != null) {
			// The config then takes the button's own colour value.
			mGlobalConfig.setSignColor(mColorSelected.getColor());
		}

		// List positions match linePen indices, so a click position can index linePen directly.
		for (int i = 0; i < 4; i++) {
			LineSelBean temp = new LineSelBean();
			temp.setName(linename[i]);
			temp.setBitmap(BitmapCreate(linepic[i]));
			temp.setWidth(linewidth[i]);
			list.add(temp);
		}
		Log.e("istview!!!!!!!",list.size()+"++"+list);
		madapter = new LineSelAdapter(this,list);
		listView.setAdapter(madapter);
        madapter.setSelectedPosition(widthInt);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Applies the width, highlights the row, closes the menu and saves the index with
				// a synchronous commit.
				mSignaturePad.setWidth(linePen[position]);
				madapter.setSelectedPosition(position);
				madapter.notifyDataSetInvalidated();
				mWrittenMenuConfig.setVisibility(View.GONE);
				// Unchecking the pen box re-enters onCheckedChanged, which keeps
				// mIsWrittenMenuShowing in step with the hidden menu.
				cbpan.setChecked(false);
				SharedPreferences prefs = getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(PEN_WIDTH, position);
				mGlobalConfig.setSignWidth(position);
				edit.commit();
			}
		});
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

			@Override
			public void onStartSigning(float x,float y) {
				start = true;
				init = now;
				now = System.currentTimeMillis();
				if(now - init >=100 && now-init <=1000){
					sbuilder.append("-1,").append("0,");
				}
				sbuilder.append((int) x).append(",").append((int) y).append(",");

			}

			@Override
			public void onSigning(float x,float y) {
				sbuilder.append((int) x).append(",").append((int) y).append(",");
			}

			@Override
			public void onSigned() {
				// A finished stroke enables Clear and Save.
				tvClear.setEnabled(true);
				Save.setEnabled(true);

			}

			@Override
			public void onClear() {
				// Resets the eight buffers and disables Clear and Save until the next stroke.
				for (int j = 0; j < buffersize; j++) {
					Vresult[j] = new StringBuffer("");
				}

				tvClear.setEnabled(false);
				Save.setEnabled(false);
			}
		});


        setActionBar();
	}
	@Override
	public void initData() {

		// The pad's height is read at this point, after initView has located it.
		int location[] = new int[2];
		mSignaturePad.getLocationOnScreen(location);
		top = location[1];
		bottom = top + mSignaturePad.getHeight();

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The pen and eraser boxes exclude each other: checking one unchecks the other, which
		// calls back in here with isChecked false. The flag guards stop the menu being shown or
		// hidden twice.
		if (buttonView == cbpan) {
			if (isChecked) {
				cbera.setChecked(false);
			}
				if (isChecked) {
					if (!mIsWrittenMenuShowing) {
						mWrittenMenuConfig.setVisibility(View.VISIBLE);
						mIsWrittenMenuShowing = true;
					}
				} else {
					if (mIsWrittenMenuShowing) {
						mWrittenMenuConfig.setVisibility(View.GONE);
						mIsWrittenMenuShowing = false;
					}
				}
		} else if (buttonView == cbera){
			// Eraser on uses a transparent colour at width 100 and swaps the label. Eraser off
			// restores the colour and width from the global config.
			if (isChecked) {
				cbpan.setChecked(false);
			}
				if(!isChecked){
					mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
					mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);
					cbera.setText("橡皮");
				} else {
					mSignaturePad.setEraColor(Color.TRANSPARENT);
					mSignaturePad.setWidth(100.0F);
					cbera.setText("笔");
				}
		}
	}
	public Bitmap BitmapCreate(int rId) {
		// Decodes a raw resource and closes the stream; a close failure is only logged. The result
		// is null if decoding fails.
		InputStream is = getResources().openRawResource(rId);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * 转换为UTF-8编码方式，用于中文等
	 * @param str
	 * @return
	 */
	public static String toUtf8(String str) {
		// Encodes and decodes with the same charset, so well-formed text comes back with the same
		// characters. Returns null only if the charset is rejected.
		String result = null;
		try {
			result = new String(str.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 新办一个印章
	 * @throws JSONException
	 */
	private void addSeal() throws JSONException {
		// Builds the form on a worker thread, posts it and turns the reply into handler message 0
		// on success or 1 on failure. Each '+' in the Base64 text becomes "%2B" before posting.
		final Map<String, String> map = new HashMap<String, String>();
		new Thread(new Runnable() {
			public void run() {
				map.put("passCode", passCode);
				map.put("sealName", toUtf8(sealName));
				map.put("b64Image", sealB64.replace("+", "%2B"));
				Log.e("sealB64",""+sealB64.replace("+", "%2B"));
				String resp = HttpPostCookieUtil.getHttp().postRequset(upPicUrl, map);
				try {
					Log.e("wkresp",resp);
					// Only status "0" counts as success. An empty reply, another status, a parse
					// error or a null reply thrown inside the try all send 1.
					if (resp.isEmpty()) {
						handler.sendEmptyMessage(1);
					} else if ("0".equals(JSON.parseObject(resp).getString("status"))) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * Created on the UI thread, so it runs there. Both codes hide the wait dialog, return code and
	 * msg JSON with result 102, toast and finish; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			JSONObject obj = new JSONObject();
			if (msg.what == 0) {
				hideWaitDialog();
				obj.put("code", "0");
				obj.put("msg", "手写章新办成功");
				setResult(102, intent.putExtra("json", obj.toJSONString()));
				MyToast.shortToast(CreatePicActivity.this, "新办成功");
				finish();

			} else if (msg.what == 1) {
				hideWaitDialog();
				obj.put("code", "1");
				obj.put("msg", "手写章新办失败");
				setResult(102, intent.putExtra("json", obj.toJSONString()));
				MyToast.shortToast(CreatePicActivity.this, "新办失败");
				finish();
			}
		}
	};

	/**
	 * mkdirs returns false also when the folder already exists; createNewFile then has no effect
	 * on the existing path. The File is returned either way.
	 */
	public File creatFolder(String folderName) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!file.mkdirs()) {
			file.createNewFile();
		}
		return file;
	}

	public void saveBitmapToPNG(Bitmap bitmap, String filename) throws IOException {
		// Compresses into memory first; PNG ignores the quality value. A null bitmap produces an
		// empty file.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		File file = null;
		// Writes to the yizhengqian folder under external storage, replacing any file with the
		// same name.
		File filefold = new File(Environment.getExternalStorageDirectory(), "/yizhengqian" );
		Log.e("eeeeeeeeeeeeeeeee","+"+filefold);
		if (!filefold.mkdirs()) {
			filefold.createNewFile();
		}
		if(filefold.exists()){
			file = new File(filefold, filename);
		}

		Log.e("cccccccccccccccc","+"+file);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					Log.e("baos1111111",""+baos.toByteArray().length);
					fos.write(baos.toByteArray());
					fos.flush();
				} catch (IOException e) {
					Log.e("ccc", e.getMessage());
					e.printStackTrace();
					// IO errors are logged and rethrown, and the finally block still closes the
					// stream.
					throw e;
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("ccc", e.getMessage());
				e.printStackTrace();
				throw e;
			}
		// Reached only on success. The bitmap is recycled, so the caller must not draw it
		// afterwards.
		recycleBitmap(bitmap);
	}
	/**
	 * Skips null and already recycled bitmaps.
	 */
	public void recycleBitmap(Bitmap... bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bm : bitmaps) {
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}
	/**
	 * Uses the fixed name Signature.png, which onClick reads back. Any exception gives false.
	 */
	public boolean addPNGSignatureToFolder(Bitmap signature) {
		boolean result = false;
		try {
			saveBitmapToPNG(signature, "Signature.png");
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * True if any space, underscore, ASCII or full-width punctuation, newline, CR or tab appears.
	 * "my seal" is true because of the space; "印章A" is false. The pattern is compiled on every
	 * call.
	 */
	public static boolean isSpecialChar(String str) {
		String regEx="[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}
	/**
	 * Start times of the current and previous stroke, used by onStartSigning.
	 */
	private long now;
	private long init;
	@Override
	public void onClick(View v) {
		if (v == tvClear) {
			mSignaturePad.clear();
		} else if(v==etSealName) {
			etSealName.findFocus();
		}else if(v==Save){
			// Upload checks run in order: an empty pad is ignored silently, then a blank name,
			// special characters and emoji each stop with a toast.
			if(!addseal.equals("")) {
				if (mSignaturePad.isEmpty()) {
					return;
				}
				if (etSealName.getText().toString().trim().equals("")) {
					AppContext.showToast("请输入印章名称");
					return;
				}
				if (isSpecialChar(etSealName.getText().toString().trim())) {
					AppContext.showToast("印章名称不能有特殊字符");
					return;
				}
				if (containsEmoji(etSealName.getText().toString().trim())) {
					AppContext.showToast("不支持表情输入");
					return;
				}

				showWaitDialog("正在生成印章");
				sealName = etSealName.getText().toString().trim();
				// The pad's bitmap goes through its second conversion; a null result ends with a
				// toast.
				Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();
				Bitmap temp = mSignaturePad.getTransparentSignatureBitmap(signatureBitmap);

				if (temp == null) {
					hideWaitDialog();
					Toast.makeText(this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// sealB64 is read by addSeal's worker thread.
					sealB64 = BaseUtils.Bitmap2base64(temp);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The outcome arrives later through handler, which finishes the activity.
				addSeal();
			} else {
				//否则进行印章图片的本地生成
				Bitmap signatureBitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(),
						mSignaturePad.getWidth(), mSignaturePad.getHeight());
				Bitmap temp = mSignaturePad.getTransparentSignatureBitmap(signatureBitmap);

				// Every branch below returns result 102 and finishes.
				if (addPNGSignatureToFolder(temp)) {
					try {
						sealB64 = BaseUtils.encodeBase64File(Environment.getExternalStorageDirectory() + "/yizhengqian/Signature.png");
						JSONObject obj = new JSONObject();
						obj.put("code", "0");
						obj.put("msg", "生成图片成功");
						obj.put("sealpic", sealB64);
						setResult(102, new Intent().putExtra("json", obj.toJSONString()));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						JSONObject obj = new JSONObject();
						try {
							obj.put("code", "1");
							obj.put("msg",  e.getMessage());
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						setResult(102, new Intent().putExtra("json", obj.toJSONString()));
						finish();
					}
				} else {
					JSONObject obj = new JSONObject();
					try {
						obj.put("code", "1");
						obj.put("msg", "生成图片失败");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					Log.e("wk","保存失败");
					setResult(102, new Intent().putExtra("json", obj.toJSONString()));
					finish();
				}
			}
		} else if(v==ll_sign_back) {
			finish();
		}else if (v == this.iv_pen_sel) {
			if (!mIsWrittenMenuShowing) {
				mWrittenMenuConfig.setVisibility(View.VISIBLE);
				mIsWrittenMenuShowing = true;
			} else {
				mWrittenMenuConfig.setVisibility(View.GONE);
				mIsWrittenMenuShowing = false;
			}
		}
	}

	/**
	 * 检测是否有emoji表情
	 *
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		// Returns true at the first character isEmojiCharacter rejects. A surrogate pair fails on
		// its first half, so an emoji gives true, while "abc" gives false.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * True for characters treated as ordinary, and false for surrogate halves, most control
	 * characters, 0xFFFE and 0xFFFF.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	/**
	 * Applies the colour with alpha forced, closes the menu and presses only the matching button.
	 * The raw colour is saved to prefs and the alpha-forced one to the config. If no button
	 * matches, nothing is saved and mColorSelected is unchanged.
	 */
	ColorButton.ClickListener mColorListener = new ColorButton.ClickListener() {

		@Override
		public void onClick(int color) {
			SharedPreferences prefs;
			SharedPreferences.Editor edit;
			Log.e("colorInt~~~~!!!!!!!",color+"");
			mSignaturePad.setPenColor(color | 0xff000000);
			mWrittenMenuConfig.setVisibility(View.GONE);
			cbpan.setChecked(false);
			for (int i = 0; i < mLayoutColors.getChildCount(); i++) {
				View v = mLayoutColors.getChildAt(i);
				if (v instanceof ColorButton) {
					ColorButton button = (ColorButton) v;
					if (button.getColor() == color) {
						button.prass(true);
						prefs = getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
						edit = prefs.edit();
						edit.putInt(PEN_COlOR, color);
						mGlobalConfig.setSignColor(color | 0xff000000);
						edit.commit();
						mColorSelected = button;
					} else {
						button.prass(false);
					}
				}
			}

		}
	};

}
