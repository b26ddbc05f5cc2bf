/*
 * Renders a Date by a numeric style key that is fixed at construction. Keys 1 to 8 and 11 use a
 * SimpleDateFormat pattern, key 9 spells the date in Chinese numerals, and every key above 9 other
 * than 11 spells both date and time. Keys below 1 pass the key < 9 test and use the default
 * pattern. The numeral paths first format the date to dash-separated digits, then convert each
 * field through getSplitDateStr and convertNum.
 */
package com.quasadex.seal.app.config;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SealDateFormat {
    private int key;
    private String pattern;

    public SealDateFormat(int key) {
        this.key = key;
        switch (key) {
            case 1:
                pattern = "yyyy年M月d日";
                break;
            case 2:
                pattern = "yyyy年M月d日H时m分s秒";
                break;
            case 3:
                pattern = "yyyy年MM月dd日";
                break;
            case 4:
                pattern = "yyyy年MM月dd日HH时mm分ss秒";
                break;
            case 5:
                pattern = "yyyy-M-d";
                break;
            case 6:
                pattern = "yyyy-M-d H:m:s";
                break;
            case 7:
                pattern = "yyyy-MM-dd";
                break;
            case 8:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 11:
                pattern = "yyyy年M月d日H时m分";
                break;
            // This branch is reached for 9, 10 and any other unlisted key. Only keys below 9 ever
            // use the pattern, because format sends 9 and all larger keys other than 11 to the
            // numeral paths.
            default:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
        }
    }

    public String format(Date date) {
        if (key < 9 || key == 11) {
            // A new SimpleDateFormat is built on each call, using the default locale and time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } else if (key == 9) {
            return toChineseDate(date);
        } else {
            return toChineseTime(date);
        }
    }

    private String toChineseDate(Date date) {
        SimpleDateFormat nyrFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nytString = nyrFormat.format(date);
        StringBuffer nyrSb = new StringBuffer();
        nyrSb.append(getSplitDateStr(nytString, 0));
        nyrSb.append("年");
        nyrSb.append(getSplitDateStr(nytString, 1));
        nyrSb.append("月");
        nyrSb.append(getSplitDateStr(nytString, 2));
        nyrSb.append("日");
        return nyrSb.toString();
    }

    private String toChineseTime(Date date) {
        SimpleDateFormat nyrFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nytString = nyrFormat.format(date);
        StringBuffer nyrSb = new StringBuffer();
        nyrSb.append(getSplitDateStr(nytString, 0));
        nyrSb.append("年");
        nyrSb.append(getSplitDateStr(nytString, 1));
        nyrSb.append("月");
        nyrSb.append(getSplitDateStr(nytString, 2));
        nyrSb.append("日");

        // Time fields go through the same splitter, so the hour sits in field 0 and keeps every
        // digit, while minutes and seconds get the 十 form. For example, 14:07:30 reads 一四时七分三十秒.
        SimpleDateFormat sfmFormat = new SimpleDateFormat("HH-mm-ss");
        String sfmString = sfmFormat.format(date);
        StringBuffer sfmSb = new StringBuffer();
        sfmSb.append(getSplitDateStr(sfmString, 0));
        sfmSb.append("时");
        sfmSb.append(getSplitDateStr(sfmString, 1));
        sfmSb.append("分");
        sfmSb.append(getSplitDateStr(sfmString, 2));
        sfmSb.append("秒");

        nyrSb.append(" ").append(sfmSb);
        return nyrSb.toString();
    }


    private String getSplitDateStr(String text, int unit) {
        String[] DateStr = text.split("-");
        // A field index past the array length falls back to field 0.
        if (unit > DateStr.length) {
            unit = 0;
        }
        StringBuffer sb = new StringBuffer();
        // Writes one numeral per digit. For a field 1 or 2 value above 9, it instead writes the
        // tens digit, then 十, then the units digit, and stops, so 12 becomes 一十二 before the trim
        // below.
        for (int i = 0; i < DateStr[unit].length(); i++) {
            if ((unit == 1 || unit == 2) && Integer.valueOf(DateStr[unit]).intValue() > 9) {
                sb.append(convertNum(DateStr[unit].substring(0, 1)));
                sb.append("十");
                sb.append(convertNum(DateStr[unit].substring(1, 2)));
                break;
            } else {
                sb.append(convertNum(DateStr[unit].substring(i, i + 1)));
            }
        }
        if (unit == 1 || unit == 2) {
            // Strips a leading 一 and every 〇 from fields 1 and 2: 一十二 becomes 十二, 二十〇 becomes 二十,
            // and 〇五 becomes 五, while 〇〇 becomes a single 〇. Field 0 (year or hour) keeps every
            // digit, so hour 15 reads 一五 while minute 15 reads 十五.
            String stripped = sb.toString().replaceAll("^一", "").replace("〇", "");
            return stripped.isEmpty() ? "〇" : stripped;
        } else {
            return sb.toString();
        }
    }

    private static final String[] CHINESE_SYMBOL = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private String convertNum(String digit) {
        // Expects exactly one decimal digit, which gives an index from 0 to 9 into the table.
        return CHINESE_SYMBOL[Integer.valueOf(digit)];
    }

    public static void main(String[] args) {
        // Prints the current moment in each style from 1 to 11 for a quick visual check.
        for (int i = 1; i <= 11; i++) {
            SealDateFormat sdf = new SealDateFormat(i);
            System.out.println(sdf.format(new Date()));
        }
    }
}
