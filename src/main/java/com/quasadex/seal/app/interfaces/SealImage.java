/*
 * Renders a parsed seal as an Android View: the seal picture, two bands over it when isPass is
 * nonzero, and an optional signing-time caption. The three-argument constructor parses the signed
 * value, decodes the picture into a bitmap, measures the formatted time text and fixes the view
 * size from both. onDraw then reuses that bitmap, those measurements and the parser. onMeasure
 * reports the size computed at construction. Only the three-argument constructor sets the parser
 * and bitmap that onDraw reads.
 */
package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quasadex.base.ConfigManager;
import com.quasadex.seal.app.config.SealDateFormat;
import com.quasadex.seal.app.config.TimeShowUtil;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.tsp.TSParse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.tsp.TSPException;

public class SealImage extends View {
    private ISignatureParser parser = null;
    /**
     * Pixel bounds of the formatted signing time, 0 when the seal has no time display format. They
     * set the margins around the picture.
     */
    private int timeFontWidth = 0;
    private int timeFontHeight = 0;
    /**
     * Set once by the constructor; onMeasure uses them as the preferred size.
     */
    private int sealWidth = 0;
    private int sealHeight = 0;
    /**
     * setAlpha in onDraw replaces the alpha byte of this value with 250 before drawing.
     */
    final int FAILED_SIG_COLOR = 0x69696969;
    private String signedValue;
    private Bitmap picBitMap;
    private int isPass;

    public SealImage(Context context) {
        super(context);
    }

    public SealImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SealImage(Context context, String seal,int isPass) {
        super(context);
        signedValue = seal;
        this.isPass = isPass;
        try {
            parser = SESignatureParseFactory.getInstance(seal, 100);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is rethrown as IllegalArgumentException carrying the cause, so no
            // half-built view is returned.
            throw new IllegalArgumentException("印章无法解析", e);
        }
        SealInfo sealInfo = new SealInfo(new TXSealParse(parser.getSeal()));
        byte[] sealByte = Base64.decode(sealInfo.getPicture(), Base64.DEFAULT);
        // The picture is decoded from Base64 into a Bitmap once here, then reused by every onDraw.
        picBitMap = BitmapFactory.decodeByteArray(sealByte, 0, sealByte.length);

        if (parser.getSignTimeShowFormat() != null) {
            SealDateFormat sealDateFormat = new SealDateFormat(parser.getSignTimeShowFormat());
            String time = sealDateFormat.format(parser.getTime());
            Paint paint = new Paint();
            Rect bounds = new Rect();
            paint.setTextSize(parser.getSignTimeFontSize());
            paint.getTextBounds(time, 0, time.length(), bounds);
            this.timeFontWidth = bounds.width();
            this.timeFontHeight = bounds.height();
        }
        // Width adds one text width and height adds two text heights. A 200x200 picture with a
        // 120x20 time text gives a 320x240 view.
        sealWidth = picBitMap.getWidth()+timeFontWidth;
        sealHeight = picBitMap.getHeight()+timeFontHeight*2;
        // Gives a parent the computed size as fixed width and height.
        this.setLayoutParams(new ViewGroup.LayoutParams(sealWidth,sealHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The picture's top-left is at (timeFontWidth/2, timeFontHeight), which is (60, 20) in the
        // example above. This centres it horizontally and leaves one text height above and below.
        canvas.drawBitmap(picBitMap, timeFontWidth / 2, timeFontHeight, null);
        int picWidth = picBitMap.getWidth();
        int picHeigth = picBitMap.getHeight();
        if (isPass != 0) {
            //在印章上增加签章验证未通过样式
            Paint signNopassPaint = new Paint();
            signNopassPaint.setColor(FAILED_SIG_COLOR);
            signNopassPaint.setAlpha(250);
            RectF rectFull = new RectF(timeFontWidth / 2, timeFontHeight, picBitMap.getWidth() + timeFontWidth / 2, picBitMap.getHeight() + timeFontHeight);
            // The picture height is split into eighths, and the bands cover the third and sixth
            // eighths. For a 200-pixel picture at top 20, each eighth is 25 pixels and the bands
            // span y 70 to 95 and 145 to 170.
            int rectLineHight = (int) (rectFull.bottom - rectFull.top) / 8;
            RectF rectAbout = new RectF(rectFull.left, rectFull.top + rectLineHight * 2, rectFull.right, rectFull.top + rectLineHight * 3);
            RectF rectYear = new RectF(rectFull.left, rectFull.top + rectLineHight * 5, rectFull.right, rectFull.top + rectLineHight * 6);
            canvas.drawRect(rectAbout.left, rectAbout.top, rectAbout.right, rectAbout.bottom, signNopassPaint);
            canvas.drawRect(rectYear.left, rectYear.top, rectYear.right, rectYear.bottom, signNopassPaint);
        }

        Log.e("gpf", parser.getSignTimeShowFormat() + "");
        Log.e("gpf", parser.getSignTimeFontName() + "");
        Log.e("gpf", parser.getSignTimeFontSize() + "");
        Log.e("gpf", parser.getSignTimeColor() + "");
        Log.e("gpf", parser.getSignTimePosition() + "");
        // The caption is skipped only when all five time attributes are null. If any one is set,
        // the others are read and used as well.
        if (parser.getSignTimeShowFormat() == null &&
                parser.getSignTimeFontName() == null &&
                parser.getSignTimeFontSize() == null &&
                parser.getSignTimeColor() == null &&
                parser.getSignTimePosition() == null) {
            //不显示时间信息
            Log.i("appseal", "不显示时间信息");
        } else {
            //显示时间信息
            Paint paint = new Paint();
            String fontName = parser.getSignTimeFontName();

            // With the config flag on, the typeface comes from TimeShowUtil's map keyed by the
            // seal's font name; otherwise the bold default is used.
            if(ConfigManager.getSealTimeFontEnable()) {
                Typeface type = TimeShowUtil.mFontTypeFace.get(fontName);
                paint.setTypeface(type);
            } else {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            paint.setTextSize(parser.getSignTimeFontSize());
            int timeColor = getColor(parser.getSignTimeColor());
            paint.setColor(timeColor);
            Integer time = parser.getSignTimeShowFormat();
            String showPosition = parser.getSignTimePosition();
            // For y, the picture height is passed in the parameter named picWidth, so vertical
            // positions scale with the picture height.
            int x = getPositionByName(showPosition, "x", picWidth, timeFontWidth, timeFontHeight);
            int y = getPositionByName(showPosition, "y", picHeigth, timeFontWidth, timeFontHeight);
            SealDateFormat sdfr = new SealDateFormat(time);
            Date sealTime = null;
            // Time stamp parse errors are printed rather than rethrown.
            if (parser.getTime() != null) {
                sealTime = parser.getTime();
            } else {
                // fall back to the time stamp's generation time
                TSParse tsParse = null;
                try {
                    tsParse = new TSParse(parser.getTimeStampB64());
                    sealTime = tsParse.getGenTime();
                } catch (TSPException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            String formatTime = sdfr.format(sealTime);
            // Under Paint's default left alignment, x is the text's left edge and y its baseline.
            canvas.drawText(formatTime, x, y, paint);

        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(sealWidth, widthMeasureSpec);
        int height = measureDimension(sealHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureDimension(int defaultSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Example: a default of 320 gives 300 under AT_MOST 300, 320 under UNSPECIFIED, and 500
        // under EXACTLY 500.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = defaultSize;
        }
        return result;
    }

    /**
     * Reads signTimeColor in blue-green-red order and maps it to the opaque ARGB form of one of 16
     * listed colors; each key is an RGB value passed through convertColor.
     */
    private int getColor(int signTimeColor) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(convertColor(0x000000), 0xff000000);//黑
        map.put(convertColor(0x800000), 0xff800000);
        map.put(convertColor(0x008000), 0xff008000);
        map.put(convertColor(0x808000), 0xff808000);
        map.put(convertColor(0x000080), 0xff000080);
        map.put(convertColor(0x800080), 0xff800080);
        map.put(convertColor(0x008080), 0xff008080);
        map.put(convertColor(0x808080), 0xff808080);//灰
        map.put(convertColor(0xC0C0C0), 0xffC0C0C0);//银白
        map.put(convertColor(0xFF0000), 0xffFF0000);//红
        map.put(convertColor(0x00FF00), 0xff00FF00);//绿
        map.put(convertColor(0xFFFF00), 0xffFFFF00);//黄
        map.put(convertColor(0x0000FF), 0xff0000FF);//蓝
        map.put(convertColor(0xFF00FF), 0xffFF00FF);//fuhong
        map.put(convertColor(0x00FFFF), 0xff00FFFF);//青绿
        map.put(convertColor(0xFFFFFF), 0xffFFFFFF);//白
        Integer color = map.get(signTimeColor);
        // Colors outside the table are byte-swapped and given full alpha, so 0x336699 becomes
        // 0xff996633. Table hits give the same result as this rule, because each value equals its
        // key swapped back with full alpha.
        return color != null ? color : 0xff000000 | convertColor(signTimeColor);
    }

    // swaps the red and blue bytes (RGB <-> BGR)
    private int convertColor(int colHEX) {
        // Example: 0x336699 gives R 0x33, G 0x66 and B 0x99, and returns 0x996633. Applying the
        // swap twice restores the low 24 bits.
        int R, B, G;

        R = (colHEX & 0xff0000) >> 16;
        G = (colHEX & 0x00ff00) >> 8;
        B = (colHEX & 0x0000ff);

        return (R + (G << 8) + (B << 16));
    }

    // any unknown position is treated like 右下
    private int getPositionByName(String showPosition, String axis, int picWidth, int time_font_width, int time_font_height) {
        // With picWidth 200 and time_font_height 20, 居中 gives x 100 and y 100 + 30 = 130, and 左下
        // gives x 0 and y 40 + 200 = 240. Any axis other than "x" is treated as y, and a null name
        // reaches the final default.
        if("居上".equals(showPosition)){
            if("x".equals(axis)){
                return (int)(picWidth/2);
            }else{
                return (int) (time_font_height);
            }
        }
        if("居中".equals(showPosition)){
            if("x".equals(axis)){
                return (int)(picWidth/2);
            }else{
                return (int) (picWidth/2+ time_font_height * 1.5);
            }
        }
        if("居下".equals(showPosition)){
            if("x".equals(axis)){
                return (int)(picWidth/2);
            }else{
                return (int) (time_font_height * 2+picWidth);
            }
        }
        if("左上".equals(showPosition)){
            if("x".equals(axis)){
                return 0;
            }else{
                return (int) (time_font_height);
            }
        }
        if("左中".equals(showPosition)){
            if("x".equals(axis)){
                return 0;
            }else{
                return (int) (picWidth/2+ time_font_height * 1.5);
            }
        }
        if("左下".equals(showPosition)){
            if("x".equals(axis)){
                return 0;
            }else{
                return (int) (time_font_height * 2+picWidth);
            }
        }
        if("右上".equals(showPosition)){
            if("x".equals(axis)){
                return picWidth;
            }else{
                return (int) (time_font_height);
            }
        }
        if("右中".equals(showPosition)){
            if("x".equals(axis)){
                return picWidth;
            }else{
                return (int) (picWidth/2+ time_font_height * 1.5);
            }
        }
        if("x".equals(axis)){
            return picWidth;
        }
        return (int) (time_font_height * 2+picWidth);
    }

    public String getSignedValue() {
        return signedValue;
    }

    public void setSignedValue(String signedValue) {
        this.signedValue = signedValue;
    }

    public int getIsPass() {
        return isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }
}
