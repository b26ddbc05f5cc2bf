/*
 * TextView-based toggle that keeps its own checked flag and shows the on or off label. Colors are
 * not tied to that flag: setChecked changes only the flag and text, so callers set background and
 * text color separately through the two change methods.
 */
package com.wk.mobilesign.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 开关：文字显示开/关，打开时底色和文字变色
 */
public class SwitchView extends AppCompatTextView {
    private boolean checked;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setText(checked ? "开" : "关");
    }

    //切换开关底色
    public void changeCheckedNew(boolean checked) {
        setBackgroundColor(checked ? Color.parseColor("#F5A623") : Color.parseColor("#DDDDDD"));
    }

    //切换文字颜色
    public void changeTextColorNew(boolean checked) {
        setTextColor(checked ? Color.WHITE : Color.parseColor("#666666"));
    }
}
