/*
 * Shows a searchable list of Code items taken from the "list" extra and returns the tapped item's
 * code and name with RESULT_OK. Each text change rebuilds bankListNew from the full list, keeping
 * the names that contain the trimmed input. The adapter then shares that same list object and the
 * current query, and draws the first match in each name in red.
 */
package com.tellafen.identity.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellafen.identity.R;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.v1.model.Code;

import java.util.ArrayList;

public class BankListActivity extends WKBaseActivity {

    private ListView listView;
    private EditText et_bank;
    private ArrayList<Code> bankList;
    /**
     * Backing list of the adapter; item clicks index into it, so it must always match what is
     * displayed.
     */
    private ArrayList<Code> bankListNew = new ArrayList<>();
    MyArrayAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank);
        listView = findViewById(R.id.lv_bank);
        et_bank = findViewById(R.id.et_bank);
        findViewById(R.id.rl_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_bank.getText().clear();
            }
        });
        bankList = (ArrayList<Code>) getIntent().getSerializableExtra("list");
        // The items are copied into bankListNew, so filtering clears and refills the copy and
        // never touches bankList.
        bankListNew.addAll(bankList);
        // The initial query is empty, so nothing is highlighted until the user types.
        adapter = new MyArrayAdapter(this, R.layout.bank_adapter, bankListNew, "");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list. After filtering, position 0 is the first
                // matching bank, not the first bank overall.
                Code c = bankListNew.get(position);
                String name = c.getName();
                String code = c.getCode();
                LogUtil.e("hg", name + "----" + code);
                Intent intent = new Intent();
                intent.putExtra("code", code);
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        et_bank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A case-sensitive substring filter on the trimmed text. A query of "Bank" keeps
                // "City Bank" but drops "city bank"; a blank query restores the full list.
                String str = et_bank.getText().toString().trim();
                // When the source list is empty, the displayed list and highlight stay as they
                // were.
                if (bankList != null && bankList.size() > 0) {
                    bankListNew.clear();
                    if (!TextUtils.isEmpty(str)) {
                        for (Code c : bankList) {
                            if (c.getName().contains(str)) {
                                bankListNew.add(c);
                            }
                        }
                    } else {
                        bankListNew.addAll(bankList);
                    }
                    // Passes the same list object plus the query used for highlighting;
                    // notifyDataSetChanged then redraws the rows.
                    adapter.setData(bankListNew, str);
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }



    /**
     * getCount and getItem read arrayList directly, so setData can swap the data without going
     * through ArrayAdapter's own add or clear methods.
     */
    static class MyArrayAdapter extends ArrayAdapter {

        private Context mContext = null;
        private int mResourceId;
        private ArrayList<Code> arrayList;
        private String preEditTextStr;


        public MyArrayAdapter(Context context, int resource, ArrayList<Code> arrayList, String str) {
            super(context, resource, arrayList);
            mContext = context;
            mResourceId = resource;
            this.arrayList = arrayList;
            this.preEditTextStr = str;

        }

        public void setData(ArrayList<Code> arrayList, String str) {
            this.arrayList = arrayList;
            this.preEditTextStr = str;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }


        @Override
        public Code getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position in the current filtered list.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row's holder from its tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(mResourceId, null);
                viewHolder.textView = convertView.findViewById(R.id.tv);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            String contentStr = arrayList.get(position).getName();
            SpannableString spanString = new SpannableString(contentStr);
            // Only the first occurrence is coloured. For a name "ABCAB" and query "AB", the span
            // covers characters 0 to 2, and the later "AB" stays plain.
            if (!TextUtils.isEmpty(preEditTextStr)) {//存在
                if (contentStr.contains(preEditTextStr)) {//包含在其中
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                    int foreStart = contentStr.indexOf(preEditTextStr);
                    if (foreStart >= 0) {
                        int foreEnd = foreStart + preEditTextStr.length();
                        if (foreEnd <= contentStr.length()) {
                            LogUtil.e("span", foreStart + "");
                            LogUtil.e("span", foreEnd + "");
                            spanString.setSpan(span,foreStart,foreEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                }
            }
            viewHolder.textView.setText(spanString);

            return convertView;
        }

        private static class ViewHolder {
            TextView textView;
        }
    }
}
