/*
 * Parses a signed seal value into an Android View that keeps the seal picture as Base64 text in a
 * PicBean, not as a bitmap. The three-argument constructor does all the work. It gets a parser
 * from SESignatureParseFactory and reads the picture and its type through SealInfo. If the seal
 * carries a time display format, it also measures the formatted signing time in pixels. onMeasure
 * sizes the view from sealWidth and sealHeight, which no constructor sets. onDraw draws nothing
 * beyond what View itself draws.
 */
package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import com.quasadex.seal.app.bean.PicBean;
import com.quasadex.seal.app.config.SealDateFormat;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;

import java.util.HashMap;
import java.util.Map;

public class HSealImage extends View {

    /**
     * Assigned only through setPicBitMap; the constructor stores the picture in picBean instead.
     */
    private Bitmap picBitMap;
    private PicBean picBean;
    private ISignatureParser parser = null;
    /**
     * Pixel width and height of the formatted signing time. Both stay 0 when parsing fails or the
     * seal has no time display format.
     */
    private int timeFontWidth = 0;
    private int timeFontHeight = 0;
    /**
     * Defaults that onMeasure passes to measureDimension. They are 0 until setSealWidth or
     * setSealHeight is called.
     */
    private int sealWidth = 0;
    private int sealHeight = 0;
    private String signedValue;
    final int FAILED_SIG_COLOR = 0x69696969;
    private int isPass;

    public HSealImage(Context context) {
        super(context);
    }

    public HSealImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * seal and isPass are stored before parsing, so they are kept even when parsing fails.
     */
    public HSealImage(Context context, String seal, int isPass) {
        super(context);
        picBean = new PicBean();
        signedValue = seal;
        this.isPass = isPass;
        try {
            // Any factory exception is printed and the constructor returns at once. parser is left
            // null, and picBean is a fresh PicBean whose seal and type were never set.
            parser = SESignatureParseFactory.getInstance(seal, 100);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        SealInfo sealInfo = new SealInfo(new TXSealParse(parser.getSeal()));
        // The picture is decoded and then encoded again, so picBean holds it in Android's DEFAULT
        // Base64 layout whatever layout the seal used.
        byte[] sealByte = Base64.decode(sealInfo.getPicture(), Base64.DEFAULT);
        picBean.setSeal(Base64.encodeToString(sealByte, Base64.DEFAULT));
        picBean.setType(sealInfo.getPictureType());

        if (parser.getSignTimeShowFormat() != null) {
            SealDateFormat sealDateFormat = new SealDateFormat(parser.getSignTimeShowFormat());
            String time = sealDateFormat.format(parser.getTime());
            Paint paint = new Paint();
            Rect bounds = new Rect();
            paint.setTextSize(parser.getSignTimeFontSize());
            // getTextBounds gives the tight glyph box of the time text at the seal's font size,
            // using Paint's default typeface.
            paint.getTextBounds(time, 0, time.length(), bounds);
            this.timeFontWidth = bounds.width();
            this.timeFontHeight = bounds.height();
        }
    }

    public Bitmap getPicBitMap() {
        return picBitMap;
    }

    public PicBean getPicBean() {
        return picBean;
    }

    public void setPicBean(PicBean picBean) {
        this.picBean = picBean;
    }

    public void setPicBitMap(Bitmap picBitMap) {
        this.picBitMap = picBitMap;
    }

    public ISignatureParser getParser() {
        return parser;
    }

    public void setParser(ISignatureParser parser) {
        this.parser = parser;
    }

    public int getTimeFontWidth() {
        return timeFontWidth;
    }

    public void setTimeFontWidth(int timeFontWidth) {
        this.timeFontWidth = timeFontWidth;
    }

    public int getTimeFontHeight() {
        return timeFontHeight;
    }

    public void setTimeFontHeight(int timeFontHeight) {
        this.timeFontHeight = timeFontHeight;
    }

    public int getSealWidth() {
        return sealWidth;
    }

    public void setSealWidth(int sealWidth) {
        this.sealWidth = sealWidth;
    }

    public int getSealHeight() {
        return sealHeight;
    }

    public void setSealHeight(int sealHeight) {
        this.sealHeight = sealHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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

        // EXACTLY takes the parent's size. AT_MOST caps the default, so a default of 240 under
        // AT_MOST 200 gives 200. UNSPECIFIED returns the default.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            result = specMode == MeasureSpec.UNSPECIFIED ? defaultSize : Math.min(defaultSize, specSize);
        }
        return result;
    }

    /**
     * Reads signTimeColor in blue-green-red byte order and returns the opaque ARGB form of one of
     * 16 listed colors; each key is the listed RGB value passed through convertColor. For example,
     * 0x0000FF hits the key built from 0xFF0000 and returns 0xffFF0000. The table is rebuilt on
     * every call.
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
        return map.get(signTimeColor);
    }

    // swaps the red and blue bytes (RGB <-> BGR)
    private int convertColor(int colHEX) {
        // Example: 0x800000 gives R 0x80, G 0 and B 0, and returns 0x000080. The masks drop any
        // bits above the low 24.
        int R, B, G;

        R = (colHEX & 0xff0000) >> 16;
        G = (colHEX & 0x00ff00) >> 8;
        B = (colHEX & 0x0000ff);

        return (R + (G << 8) + (B << 16));
    }

    // any unknown position is treated like 右下
    private int getPositionByName(String showPosition, String axis, int picWidth, int time_font_width, int time_font_height) {
        // Names starting with 居 put x at picWidth/2, with 左 at 0 and with 右 at picWidth. Names
        // ending with 上 put y at time_font_height, 中 at picWidth/2 plus 1.5 heights, and 下 at
        // picWidth plus two heights. With picWidth 200 and height 20, 居中 gives (100, 130) and 左下
        // gives (0, 240). Any axis other than "x" is treated as y.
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
        // A null showPosition also ends here, because every check calls equals on the literal.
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
