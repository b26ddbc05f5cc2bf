/*
 * Static helpers that turn stored settings into display text and platform objects. getFormatText
 * renders a date by format code. The position, font name, font size and font color helpers each
 * pair a getSupport… array of accepted values with a …Text method that maps a stored value to its
 * label, returning 不支持的配置 for anything outside the list. getFontNameTypeface loads a font file
 * from the app assets. Colors are stored in B-G-R byte order, and convertColorToRGB converts them
 * for Android.
 */
package com.quasadex.seal.app.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeShowUtil {
    public static Map<String, Typeface> mFontTypeFace = new HashMap<>();
    /**
     日期格式化时将年份转为汉字
     */
    private static String getYearCharacter(Integer value) {
        // Writes each decimal digit as its own numeral and keeps zeros, so 2005 becomes 二〇〇五.
        String ret = "";
        String[] characters = { "〇","一","二","三","四","五","六","七","八","九"};
        String valueString = value.toString();
        char[] ch = valueString.toCharArray();
        for(char c: ch) {
            String str = String.valueOf(c);
            int num = Integer.parseInt(str);
            ret += characters[num];
        }
        return ret;
    }

    /**
     日期格式化时将月份、日、 时、分、秒转为汉字
     */
    private static String getNonYearCharacter(Integer value) {
        String ret = "";
        String[] charactersUnit = { "〇","一","二","三","四","五","六","七","八","九"};
        String[] charactersDecade = { "","十","二十","三十","四十",
                "五十","六十","七十","八十","九十" };
        String valueString = value.toString();
        // One digit gives the unit numeral alone, so 0 is 〇 and 7 is 七. Three or more digits match
        // no branch and return an empty string.
        if(1 == valueString.length()) {
            int v = Integer.parseInt(valueString);
            ret = charactersUnit[v];
        } else if(2 == valueString.length()) {
            char[] ch = valueString.toCharArray();
            // A round tens value drops its zero, so 20 is 二十 and 10 is 十. Otherwise tens and units
            // are joined, so 15 is 十五 and 31 is 三十一.
            if('0' == ch[1]) {
                int num = Integer.parseInt(String.valueOf(ch[0]));
                ret = charactersDecade[num];
            } else {
                int num0 = Integer.parseInt(String.valueOf(ch[0]));
                int num1 = Integer.parseInt(String.valueOf(ch[1]));
                ret = charactersDecade[num0] + charactersUnit[num1];
            }
        }
        return ret;
    }

    /**
     按配置的格式格式化时间
     */
    public static String getFormatText(int formatValue,Date date) {
        // Codes 1 to 8 use SimpleDateFormat patterns in the Chinese locale. Codes 9 and 10 spell
        // the date in numerals from a Calendar in the default time zone. Any other code returns
        // the text 不支持的时间格式配置 instead of throwing.
        String formatText;
        switch (formatValue) {
            case 1:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 2:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日H时m分s秒", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }

            case 3:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 4:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }

            case 5:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 6:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 7:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 8:{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                formatText = sdf.format(date);
                break;
            }
            case 9:{
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.get(Calendar.HOUR);
                calendar.get(Calendar.MINUTE);
                calendar.get(Calendar.SECOND);
                // For example, month 12 and day 5 give 十二月五日 after the year digits.
                formatText = getYearCharacter(year) + "年" + getNonYearCharacter(month) + "月" + getNonYearCharacter(day) + "日";
                break;
            }
            case 10:{
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // HOUR_OF_DAY runs from 0 to 23, so 14 reads 十四 and midnight reads 〇. The time
                // follows 日 with no separator.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                formatText = getYearCharacter(year) + "年" + getNonYearCharacter(month) + "月" + getNonYearCharacter(day) + "日" + getNonYearCharacter(hour) + "时" + getNonYearCharacter(minute) + "分" + getNonYearCharacter(second) + "秒";
                break;
            }
            default:{
                formatText = "不支持的时间格式配置";
            }
        }
        return formatText;
    }

    public static int[] getSupportFormatValue() {
        // These are the same ten codes that getFormatText handles, in the same order.
        int [] support = {1,2,3,4,5,6,7,8,9, 10};
        return support;
    }


    public static String getPositionText(String confValue) {
        for(String text: getSupportPositionValue()) {
            // Returns the matching label itself, while a null or unknown value gets 不支持的配置.
            if(text.equals(confValue)) {
                return text;
            }
        }
        return "不支持的配置";
    }

    public static String[] getSupportPositionValue() {
        String [] support = {"居上","居中","居下","左上","左中","左下","右上","右中","右下"};
        return support;
    }

    public static String  getFontNameText(String confValue) {
        // Uses the same matching rule as getPositionText, applied to the font names.
        for(String text: getSupportFontNameValue()) {
            if(text.equals(confValue)) {
                return text;
            }
        }
        return "不支持的配置";
    }

    public static String[] getSupportFontNameValue() {
        String [] support = {"宋体","黑体","楷体_GB2312","仿宋_GB2312","隶书","幼圆","Times new Roman"};
        return support;
    }

    public static Typeface getFontNameTypeface(Context context,String  fontName) {
        String fontPath = "fonts/";
        // A null name throws NullPointerException from the string switch, and an unknown name
        // falls back to the simsun.ttc file. Each call creates a new Typeface from the asset file.
        switch (fontName){
            case "宋体":{
                fontPath += "simsun.ttc";
                break;
            }
            case "黑体":{
                fontPath += "simhei.ttf";
                break;
            }
            case "楷体_GB2312":{
                fontPath += "simkai.ttf";
                break;
            }
            case "仿宋_GB2312":{
                fontPath += "simfang.ttf";
                break;
            }
            case "隶书":{
                fontPath += "SIMLI.TTF";
                break;
            }
            case "幼圆":{
                fontPath += "SIMYOU.TTF";
                break;
            }
            case "Times new Roman":{
                fontPath += "times.ttf";
                break;
            }
            default:{
                fontPath += "simsun.ttc";
                break;
            }
        }
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public static String  getFontSizeText(int fontSize) {
        // Zero stands for automatic sizing, which is why it leads getSupportFontSizeValue. Every
        // other size prints as a plain decimal number.
        if(fontSize == 0) {
            return "自动";
        }
        return String.format("%d", fontSize);
    }

    public static int[] getSupportFontSizeValue() {
        int [] support = {0,8,9,10,12,14,16,18,20,22,24,26,28};
        return support;
    }

    public static String  getFontColorText(int confValue) {
        // Keys are in B-G-R order, so 0xFF is 红色 and 0xFF0000 is 蓝色. The map is rebuilt on every
        // call.
        Map<Integer,String> colorMap = new HashMap<>();
        colorMap.put(0,"黑色");
        colorMap.put(0x800000,"深蓝色");
        colorMap.put(0x8000,"绿色");
        colorMap.put(0x808000,"蓝绿色");
        colorMap.put(0x80,"褐红色");
        colorMap.put(0x800080,"紫色");
        colorMap.put(0x8080,"黄褐色");
        colorMap.put(0x808080,"灰色");
        colorMap.put(0xC0C0C0,"银色");
        colorMap.put(0xFF0000,"蓝色");
        colorMap.put(0xFF00,"绿黄色");
        colorMap.put(0xFFFF00,"浅绿色");
        colorMap.put(0xFF,"红色");
        colorMap.put(0xFF00FF,"紫红色");
        colorMap.put(0xFFFF,"黄色");
        colorMap.put(0xFFFFFF,"白色");
        String ret = colorMap.get(confValue);
        if(null != ret) {
            return ret;
        }
        return "不支持的配置";
    }

    public static int[] getSupportFontColorValue() {
        // These are the same sixteen values as the map in getFontColorText, in the same order, so
        // each offered value has a label.
        int [] support = {0,0x800000,0x8000,0x808000,0x80,0x800080,0x8080,0x808080,0xC0C0C0,0Xff0000,
                0xFF00,0xFFFF00,0xFF,0xFF00FF,0xFFFF,0xFFFFFF};
        return support;
    }

    // 将RGB数值由(B-G-R)转换为(R-G-B)
    public static int convertColorToRGB(int confColor) {
        // The variable named red holds the high byte, which is blue in the stored order, and
        // passing it last to Color.rgb puts it back in the right place. For example, 0x0000FF
        // gives Color.rgb(0xFF, 0, 0), which is opaque red. Any bits above the low 24 are masked
        // off.
        int red = (confColor & 0xFF0000) >> 16;
        int green = (confColor & 0xFF00) >> 8;
        int blue = confColor & 0xFF;
        return Color.rgb(blue, green, red);
    }
}
