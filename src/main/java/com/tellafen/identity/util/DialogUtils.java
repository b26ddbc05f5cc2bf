/*
 * Shows the dialogs of an identity verification flow and holds the string constants for its type
 * codes, config names and API actions. ShowIdentity shows a bottom sheet for picking phone, bank
 * card or face verification, with the rows filtered by a config string. ShowPhone shows a centered
 * notice with a single button. ShowBank shows a bottom sheet that lists banks, with live search.
 * Each method inflates a layout into an AlertDialog, shows it and then resizes its window.
 * ShowBank and MyArrayAdapter share rows encoded as "name----code": the adapter displays only the
 * name, and a tap splits the row back into name and code.
 */
package com.tellafen.identity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellafen.identity.R;
import com.tellafen.identity.v1.model.Code;

import java.util.ArrayList;

/**
 * 弹窗处理工具类
 */

public class DialogUtils {
    // server类型
    public static final String PHONE_SERVER_TYPE = "107";
    public static final String BANK_SERVER_TYPE = "109";
    public static final String BAIDU_SERVER_TYPE = "102";
    public static final String H5_PERSON_RESULT_SUC = "010"; // H5人脸识别成功
    public static final String H5_COMPANY_RESULT_SUC = "011"; // H5企业认证成功

    public static final String COMPANY_PATMONEY_OK = "001";
    public static final String COMPANY_PATMONEY_ERROR = "002";
    public static final String COMPANY_PATMONEY = "003";

    // 企业法人 或者 对公打款认证
    public static final String COMPANY_SERVER_FAREN_TYPE = "300";
    public static final String COMPANY_FAREN = "FAREN";
    public static final String COMPANY_SERVER_MONEY_TYPE = "301";
    public static final String COMPANY_MONEY = "MONEY";
    public static final String COMPANY_NEED_EXTRA = "2";

    // config配置项的得到config名称
    public static final String IDENTITY_CONFIG = "identity_config";
    public static final String IDENTITY_COMPANY_CONFIG = "identity_company_config";

    // config配置支持的内容
    public static final String PHONE = "PHONE";
    public static final String BANK = "BANK";
    public static final String BAIDU = "BAIDU";
    public static final String BAIDU_DES = "人脸识别";
    public static final String PHONE_DES = "手机号认证";
    public static final String BANK_DES = "银行卡认证";
    public static final String ONE_API_URL = "";
    public static final String ONE_API_PREPARE = "prepare";
    public static final String ONE_API_CHECK = "check";
    public static final String ONE_API_OCR = "ocr";
    public static final String ONE_API_BANK = "bank";
    public static final String ONE_API_VERIFY = "verify";
    public static final String ONE_API_SEARCH = "search";
    public static final String ONE_API_AREA = "area";
    public static final String ONE_API_LIMIT = "limit";
    public static final String ONE_API_PARAMS = "api";

    /**
     * 认证方式选择弹窗的选择回调
     */
    public interface ItemClickListener {
        void onItemChoose(String type);
    }

    /**
     * Neither identityConfig nor chooseType may be null, since contains and equals are called on
     * them. A tap on a row cancels the dialog, writes that method's description into tv, and then
     * reports PHONE, BANK or BAIDU to the listener if one was given.
     */
    public static void ShowIdentity(final Activity activity, final String chooseType, final TextView tv, String identityConfig, final ItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_identity_type_choose, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // These window changes come after show(), so they apply to the window that is already
        // displayed.
        Window window = dialog.getWindow();
        // 为 window 指定 gravity
        window.setGravity(Gravity.BOTTOM);
        //设置弹窗入场和出场动画
        window.setWindowAnimations(R.style.myStyle);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //设置屏幕宽度的占比
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The measured width serves only as a guard here: the width itself is set to MATCH_PARENT,
        // so the dialog fills the screen once any nonzero width is read.
        if (dm.widthPixels != 0) {
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度占满屏幕
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度自适应
            p.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(p);     //设置生效
        }

        //设置具体内容
        view.findViewById(R.id.rl_phone).setVisibility(identityConfig.contains(PHONE) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rl_bank).setVisibility(identityConfig.contains(BANK) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rl_baidu).setVisibility(identityConfig.contains(BAIDU) ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.rl_baidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                tv.setText(BAIDU_DES);
                if (listener != null){
                    listener.onItemChoose(BAIDU);
                }
            }
        });
        view.findViewById(R.id.rl_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                tv.setText(PHONE_DES);
                if (listener != null){
                    listener.onItemChoose(PHONE);
                }
            }
        });
        view.findViewById(R.id.rl_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                tv.setText(BANK_DES);
                if (listener != null){
                    listener.onItemChoose(BANK);
                }
            }
        });

        // All three checkmarks are hidden first, then at most one is shown, so a chooseType that
        // matches none of the three leaves every row unmarked.
        view.findViewById(R.id.iv_right_baidu).setVisibility(View.GONE);
        view.findViewById(R.id.iv_right_phone).setVisibility(View.GONE);
        view.findViewById(R.id.iv_right_bank).setVisibility(View.GONE);
        if (chooseType.equals(BAIDU)){
            view.findViewById(R.id.iv_right_baidu).setVisibility(View.VISIBLE);
        }else if(chooseType.equals(PHONE)){
            view.findViewById(R.id.iv_right_phone).setVisibility(View.VISIBLE);
        }else if(chooseType.equals(BANK)){
            view.findViewById(R.id.iv_right_bank).setVisibility(View.VISIBLE);
        }
    }


    /**
     * A notice dialog for PHONE or BANK. Any other type keeps the layout's default text in
     * tvContent, and any exception while building the dialog is caught and dropped.
     */
    public static void ShowPhone(final Activity activity, String type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
            View ii = LayoutInflater.from(activity).inflate(R.layout.dialog_request, null);
            builder.setView(ii);
            final AlertDialog dialog = builder.create();

            dialog.show();
            // With both flags false, neither the back key nor a touch outside closes the notice,
            // so the right button's listener is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            //设置弹窗的大小
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            if (screenWidth != 0) {
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                // The multiply comes before the integer divide, so a 1079 px screen gives
                // 1079*8/10 = 863 px, keeping the fractional part that dividing first would lose.
                p.width = screenWidth * 8 / 10;    //宽度设置为屏幕的0.8
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(p);     //设置生效
            }

            //设置弹窗的内容
            TextView tvContent = ii.findViewById(R.id.tvContent);
            if (type.equals(PHONE)){
                tvContent.setText(activity.getResources().getString(R.string.identity_phone_notice));
            }else if (type.equals(BANK)){
                tvContent.setText(activity.getResources().getString(R.string.identity_phone_notice_bank));
            }
            TextView tvNotice = ii.findViewById(R.id.tvCheckNotice);
            tvNotice.setText("提示");

            TextView tvLeft = ii.findViewById(R.id.tvLeft);
            // The left button and its divider are hidden, which leaves a single full-width "got
            // it" button.
            tvLeft.setVisibility(View.GONE);
            // 设置弹窗的按钮=>上方分隔符
            TextView tvDivider = ii.findViewById(R.id.tvDivider);
            tvDivider.setVisibility(View.GONE);
            TextView tvRight = ii.findViewById(R.id.tvRight);
            tvRight.setText("我知道了");
            ii.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fills a searchable bank list from bankList without ever changing that list. A tap puts the
     * bank name into tvBank and its code into etBank. Typing in the dialog's own et_bank field
     * narrows the rows and highlights the matching text.
     */
    public static void ShowBank(final Activity activity, final EditText etBank, final TextView tvBank, final ArrayList<Code> bankList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bank, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        // 为 window 指定 gravity
        window.setGravity(Gravity.BOTTOM);
        //设置弹窗入场和出场动画
        window.setWindowAnimations(R.style.myStyle);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //设置屏幕宽度的占比
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (screenWidth != 0) {
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度占满屏幕
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度自适应
            p.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(p);     //设置生效
        }
        //设置具体内容
        String[] items = new String[bankList.size()];
        for (int i = 0; i < bankList.size(); i++) {
            // A Code named "ABC" with code "01" becomes "ABC----01". The tap handler and getView
            // split on "----", so names and codes must not contain it.
            items[i] = bankList.get(i).getName() + "----" + bankList.get(i).getCode();
        }
        ListView lv = view.findViewById(R.id.lv_bank);
        final MyArrayAdapter adapter = new MyArrayAdapter(activity, R.layout.bank_adapter, items, "");
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.cancel();
                // The row comes from the adapter's current, possibly filtered, array and not from
                // bankList, so the position matches the row that was tapped.
                String[] s = ((String) adapter.getItem(position)).split("----");
                tvBank.setText(s[0]);
                // The code part of the row becomes the contents of the caller's etBank field.
                etBank.setText(s[1]);
            }
        });

        final EditText etInput = view.findViewById(R.id.et_bank);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so spaces around the query are ignored both when filtering
                // and when highlighting.
                String str = etInput.getText().toString().trim();
                // With an empty bankList, typing changes nothing and the list stays empty.
                if (bankList.size() != 0) {
                    // 不能直接使用addAll 或者 赋值，会对大列表产生影响
                    ArrayList<Code> bankListNew = new ArrayList<>();
                    for (Code c : bankList) {
                        // The match is a case-sensitive substring test on the name only, so typing
                        // part of a code finds no row.
                        if (c.getName().contains(str)) {
                            bankListNew.add(c);
                        }
                    }
                    // An input cleared to empty matches every name, so the full list shows again;
                    // a search with no match shows an empty list.
                    String[] items = new String[bankListNew.size()];
                    for (int i = 0; i < bankListNew.size(); i++) {
                        items[i] = bankListNew.get(i).getName() + "----" + bankListNew.get(i).getCode();
                    }
                    // The adapter gets the query with the new rows so that getView can highlight
                    // it. notifyDataSetChanged makes the ListView read getCount and getView again;
                    // without it the old rows would stay on screen.
                    adapter.setData(items, str);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 银行搜索结果高亮处理
     */
    static class MyArrayAdapter extends ArrayAdapter {

        private Context mContext = null;
        private int mResourceId;
        /**
         * The array that is shown. getCount and getItem read this field and not the array handed
         * to the superclass, so swapping it through setData is how filtering takes effect.
         */
        private String[] mItems;
        /**
         * The search text to highlight in each row; an empty value turns highlighting off.
         */
        private String preEditTextStr = "";

        /**
         * The initial items go both to the superclass and to mItems; after setData only mItems is
         * used.
         */
        public MyArrayAdapter(Context context, int resource, String[] items, String str) {
            super(context, resource, items);
            mContext = context;
            mResourceId = resource;
            mItems = items;
            preEditTextStr = str;
        }

        /**
         * 刷新列表
         *
         * @param items
         */
        public void setData(String[] items, String str) {
            // Only the fields are replaced here, so the caller must call notifyDataSetChanged
            // afterward for the list to redraw.
            mItems = items;
            preEditTextStr = str;
        }

        // 数量和条目以当前列表为准，过滤后才与显示一致
        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and only the name before "----" is displayed.
            View itemView = LayoutInflater.from(mContext).inflate(mResourceId, null);
            TextView contentTv = itemView.findViewById(R.id.tv);
            String contentStr = mItems[position].split("----")[0];

            SpannableString ss = new SpannableString(contentStr);
            // Only the first occurrence is colored opaque red. For example, with "China Bank" and
            // the query "Bank", indexOf gives 6 and end is 10, so the span covers "Bank".
            if (!TextUtils.isEmpty(preEditTextStr)) {
                if (contentStr.contains(preEditTextStr)) {
                    // 设置ItemView里的文字颜色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF0000);
                    int start = contentStr.indexOf(preEditTextStr);
                    if (start >= 0) {
                        int end = start + preEditTextStr.length();
                        if (end <= contentStr.length()) {
                            LogUtil.e("span", "" + start);
                            LogUtil.e("span", "" + end);
                            ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
            contentTv.setText(ss);
            return itemView;
        }

    }
}
