/*
 * Works out how to draw a formatted timestamp over a seal rectangle. The constructor formats the
 * date once through TimeShowUtil. getTextPaint builds an anti-aliased, centre-aligned paint from
 * the font name, colour and size, and measures the text into mFontRect. getTextPosition turns the
 * scaled rectangle and a position label into a two-point horizontal path that is as wide as the
 * measured text. Call getTextPaint with the same scale before getTextPosition, because the path
 * width comes from the measurement it stores.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.seal.app.config.TimeShowUtil;

import java.util.Date;

public class TimeShowDraw {

    private Context mContext;

	// 显示的位置信息
	private RectF mPrantRect = null;

	// 显示的时间
	private Date   mDateTime = null;

	/**
	 * The display text is computed here once; format, position, font name, size and colour are
	 * stored as given.
	 */
	public TimeShowDraw( Context ctx, 
			RectF prantRect, Date datetime, int format, 
			String position, String fontname, int fontsize, int fontcolor ){
		mContext = ctx;
		mPrantRect = prantRect;
		mDateTime = datetime;
		mFormat = format;
		mPosition = position;
		mFontName = fontname;

		mFontColor = fontcolor;
		mFontSize = fontsize;
		mTimeText = TimeShowUtil.getFormatText(mFormat, mDateTime);
	}


	/** 获取显示的文字 */
	public String getText(){
		return mTimeText;
	}

	/** 获取字体显示位置*/
	public Path getTextPosition( float scale )
	{
		Path path = new Path();
		
		// Brings the stored page rectangle into view coordinates for this scale.
		RectF rect = new RectF( mPrantRect.left * scale, mPrantRect.top * scale, 
				mPrantRect.right * scale, mPrantRect.bottom * scale );
		
		// Width measured by the last getTextPaint call; before any such call it is 0, which gives
		// a zero-length path.
		int mFontwidth = mFontRect.width();
		mFontRect.height();
		int mCenterX = (int)( rect.left + rect.width() / 2 );
		int mCenterY = (int)( rect.top + rect.height() / 2 );
		int mLeft = (int)( rect.left );
		int mRight = (int)( rect.right );
		int start_x = 0;
		int start_y = 0;
		int end_x = 0;
		int end_y = 0;
		// The three centred labels put the text midline on the top edge, the centre or the bottom
		// edge. An unknown label leaves every endpoint at 0, and a null position throws
		// NullPointerException.
		if ( mPosition.equals("居上") ){
			start_x = mCenterX - mFontwidth / 2;
			start_y = (int)( rect.top );
			end_x = mCenterX + mFontwidth / 2;
			end_y = (int)( rect.top );
		}else if( mPosition.equals("居中") ){
			start_x = mCenterX - mFontwidth / 2;
			start_y = ( mCenterY );
			end_x = mCenterX + mFontwidth / 2;
			end_y = ( mCenterY );
		}else if ( mPosition.equals("居下") ){
			start_x = mCenterX - mFontwidth / 2;
			start_y = (int)( rect.bottom );
			end_x = mCenterX + mFontwidth / 2;;
			end_y = (int)( rect.bottom );
		}else if ( mPosition.equals("左上") ){
			start_x = mLeft;
			start_y = (int)( rect.top + 0.3 * ( rect.bottom - rect.top ) );
			end_x = mLeft + mFontwidth;
			end_y = (int)( rect.top + 0.3 * ( rect.bottom - rect.top ) );
		}else if ( mPosition.equals("左中") ){
			start_x = mLeft;
			start_y = (int)( mCenterY + 0.2 * ( rect.bottom - rect.top ) );
			end_x = mLeft + mFontwidth;
			end_y = (int)( mCenterY + 0.2 * ( rect.bottom - rect.top ) );
		}else if ( mPosition.equals("左下") ){
			start_x = mLeft;
			start_y = (int)( rect.bottom + 0.1 * ( rect.bottom - rect.top ) );
			end_x = mLeft + mFontwidth;
			end_y = (int)( rect.bottom + 0.1 * ( rect.bottom - rect.top ) );
		}else if ( mPosition.equals("右上") ){
			start_x = mRight - mFontwidth;
			start_y = (int)( rect.top + 0.3 * ( rect.bottom - rect.top ) );
			end_x = mRight;
			end_y = (int)( rect.top + 0.3 * ( rect.bottom - rect.top ) );
		}else if ( mPosition.equals("右中") ){
			start_x = mRight - mFontwidth;
			start_y = (int)( mCenterY + 0.2 * ( rect.bottom - rect.top ) );
			end_x = mRight;
			end_y = (int)( mCenterY + 0.2 * ( rect.bottom - rect.top ) );
		}else if ( mPosition.equals("右下") ){
			start_x = mRight - mFontwidth;
			start_y = (int)( rect.bottom + 0.1 * ( rect.bottom - rect.top ) );
			end_x = mRight;
			end_y = (int)( rect.bottom + 0.1 * ( rect.bottom - rect.top ) );
		}
		
		path.moveTo( start_x, start_y );
		path.lineTo( end_x, end_y );
		
		return path;
	}

	// 获取画笔信息
	public Paint getTextPaint( float scale )
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 消除锯齿
		paint.setFlags( Paint.ANTI_ALIAS_FLAG );
		// 形成字体
		Typeface typeFace = PDFApplication.getFontTypeface(mFontName);
		paint.setTypeface(typeFace);
		Log.e("time!!!!!", mFontName + "");
		paint.setColor(this.getFontColor());
		paint.setAlpha( 255 );
		// Size is divided by 0.55, then scaled. For example, size 8 at scale 2 gives about 29.1.
		paint.setTextSize((float)this.getFontSize() / (float)0.55 * scale );
		// 居中对齐
		paint.setTextAlign(Paint.Align.CENTER);

		// Stores the text bounds for getTextPosition; this must come after the size and typeface
		// are set.
		paint.getTextBounds(mTimeText, 0, mTimeText.length(), mFontRect);

		return paint;
	}

	// 显示的格式
    private int   mFormat;
    // 字体颜色信息
    private int   mFontColor;
    // 字体大小
    private int   mFontSize;
    // 显示的字体大小范围
    private Rect  mFontRect = new Rect();

    // 显示的位置
	private String mPosition;
	// 显示的字体 华文宋体 黑体
    private String     mFontName;

    // 显示的文字
	private String mTimeText = null;

	private int getFontColor(){
		return TimeShowUtil.convertColorToRGB( mFontColor );
	}

	private String getFontName(){

		return null;
	}

	private int getFontSize(){
		// A size of 0 falls back to 8.
		if( mFontSize == 0 ){
			return 8;
		}else{
			return mFontSize;
		}
	}
}
