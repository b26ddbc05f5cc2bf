/*
 * Shows a frame around a tapped seal and draws a verify icon and a delete icon just above it.
 * tapOnSignature finds the seal under a point in the shared seal pool. show() loads the icons and
 * stores that seal's page, index and widget rect, then invalidates. onDraw scales the canvas by
 * PageView.scale and draws the frame and both icons from rec. tapOnVerify and tapOnDelete hit-test
 * a point against the band above rec, so show() must have run first for rec to be set.
 */
package com.quasadex.pdf.seal.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFViewListener;

/**
 * 签章验证浮框
 */
public class SealVerifyView extends View {
	private View mBtnSealVerify = null;
	private View mBtnSealDelete = null;
	private IPDFViewListener mMainListener = null;
	private Activity mParantActivity;
	private Drawable verify;
	private Drawable delete;
	private OnMenuClickListener mListener;
	private Paint mPaint; // 边框画笔
	private boolean mIsVisible = false;
	private Bitmap mSignatureBitmap = null;
	private Canvas mSignatureBitmapCanvas = null;
	/**
	 * Widget rectangle of the seal being shown, in page units before the PageView.scale zoom; it
	 * is null until show() runs, and onDraw draws nothing while it is null.
	 */
	RectF rec;

	/**
	 * Page and annotation index of the seal last shown; show() compares them so the same seal is
	 * not set up twice.
	 */
	private int mSealPage;
	private int mSealIndex;
	/**
	 * Intrinsic size of the verify icon, set in show() and used by both hit-tests.
	 */
	private int mDrawableWidth;
	private int mDrawableHeight;

	private Paint paint;
	SealSignature sealSignature;

	public SealVerifyView(Context context) {
		super(context);
		mSignatureBitmap = null;
		rec = null;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mParantActivity = (Activity) context;
	}

	public void setListener(IPDFViewListener listener) {
		mMainListener = listener;
	}

	public boolean isShowing() {
		return mIsVisible;
	}

	public SealSignature tapOnSignature(int page, PointF pointer) {
		// Keeps the hit seal in sealSignature and returns it, or null when no seal annotation lies
		// under the point on that page.
		sealSignature = PDFSealVerifier.mSealSignaturePool.hitSealAnnot(page,
				pointer.x, pointer.y);
		Log.e("signature", "ccccccc" + sealSignature);
		if (sealSignature == null) {
			return null;
		}
		return sealSignature;
	}

	public boolean tapOnVerify(PointF pointer) {
		// The verify box ends at rec's horizontal centre, is mDrawableWidth wide, and sits
		// mDrawableHeight tall ending 10 units above rec.top. With rec left 100, right 300, top
		// 400 and a 40x20 icon, it accepts x in (160, 200) and y in (370, 390), both bounds
		// exclusive.
		if ((pointer.x > (rec.left + rec.right) / 2 - mDrawableWidth)
				&& (pointer.x < (rec.left + rec.right) / 2)
				&& (pointer.y > (rec.top - 10 - mDrawableHeight))
				&& (pointer.y < rec.top - 10)) {
			return true;
		}
		return false;
	}

	public boolean tapOnDelete(PointF pointer) {
		// Same band as tapOnVerify, but it runs from rec's centre to the centre plus
		// mDrawableWidth.
		if ((pointer.x > (rec.left + rec.right) / 2)
				&& (pointer.x < (rec.left + rec.right) / 2 + mDrawableWidth)
				&& (pointer.y > (rec.top - 10 - mDrawableHeight))
				&& (pointer.y < rec.top - 10)) {
			return true;
		}
		return false;
	}

	public boolean getVerify() {
		// True once show() has loaded the verify icon.
		if (verify != null) {

			return true;
		} else {
			return false;
		}
	}

	/** 产生签章验证,显示签章边界 */
	public void show(final SealSignature signature) {
		int pageno = signature.getPage();
		int annotno = signature.getIndex();

		// Showing the same seal again while visible returns early and keeps the current frame.
		if ((true == mIsVisible) && (annotno == mSealIndex)
				&& (pageno == mSealPage))
			return;
		// Icons are loaded on the first show() and reused on later calls.
		if (this.verify == null) {
			this.verify = getContext().getResources().getDrawable(
					R.drawable.icon_verify);
		}
		if (this.delete == null) {
			this.delete = getContext().getResources().getDrawable(
					R.drawable.icon_recover);
		}

		// Only the verify icon is measured; the delete hit-test uses the same width and height.
		mDrawableWidth = (int) this.verify.getIntrinsicWidth();
		mDrawableHeight = this.verify.getIntrinsicHeight();

		mSealPage = pageno;
		mSealIndex = annotno;

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(3f);
		// Setting rec here is what turns the frame on; invalidate then redraws with it.
		rec = signature.getWidgetRect();
		mIsVisible = true;
		invalidate();
	}

	/** 清空原有印章显示 */
	private void reDraw() {
		// Drops the cached signature canvas and recycles its bitmap while holding the view's lock,
		// so a recycled bitmap is not left referenced.
		synchronized (this) {
			if (mSignatureBitmapCanvas != null)
				mSignatureBitmapCanvas = null;
			if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
				mSignatureBitmap.recycle();
				mSignatureBitmap = null;
			}
			System.gc();
		}

	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// makeMeasureSpec(measureSpec, mode)：创造一个MeasureSpec 对象。
		// getMode (measureSpec)：根据提供的测量值(格式)提取模式(上述三个模式之一）
		// getSize (measureSpec)：根据提供的测量值(格式)提取大小值（这个大小也就是我们通常所说的大小）

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 布局改变后重绘
		invalidate();

	}

	/** 标记印章位置 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("cccccsew1########", rec + "+++" + PageView.scale);
		if (rec == null) {
			return;
		}
		// Both frame and icons are drawn in scaled space, so rec stays in page units and
		// PageView.scale supplies the zoom.
		canvas.scale(PageView.scale, PageView.scale);
		canvas.drawRect(rec, mPaint);

		// temp is rec's width. Widths outside 50..200 get a fixed 160-wide icon pair centred on
		// rec; otherwise the pair spans rec exactly. In both cases the icon height is temp/4,
		// ending 10 units above rec.top.
		float temp = rec.right - rec.left;
		if (temp > 200 || temp < 50) {
			// Example: rec left 100, right 400 is 300 wide, so temp becomes 160. Verify spans x
			// 170..250, delete spans 250..330, and both are 40 tall.
			temp = 160;
			if (this.verify != null) {

				this.verify.setBounds((int) (rec.left + rec.right - temp) / 2,
						(int) ((rec.top - 10 - (temp / 4))),
						(int) (rec.left + rec.right) / 2, (int) rec.top - 10);
				this.verify.draw(canvas);

			}

			if (this.delete != null) {
				this.delete.setBounds((int) (rec.left + rec.right) / 2,
						(int) ((rec.top - 10 - (temp / 4))),
						(int) (rec.left + rec.right + temp) / 2,
						(int) rec.top - 10);
				this.delete.draw(canvas);
			}
		} else {
			if (this.verify != null) {
				// Example: rec left 100, right 220 gives temp 120. Verify spans 100..160, delete
				// spans 160..220, and both are 30 tall.
				this.verify.setBounds((int) (rec.left), (int) ((rec.top - 10 - (temp / 4))),
						(int) (rec.left + rec.right) / 2, (int) rec.top - 10);
				this.verify.draw(canvas);

			}

			if (this.delete != null) {
				this.delete.setBounds((int) (rec.left + rec.right) / 2,
						(int) ((rec.top - 10 - (temp / 4))), (int) (rec.right),
						(int) rec.top - 10);
				this.delete.draw(canvas);
			}
		}

	}

	/**
	 * menu 事件单击事件
	 */
	public interface OnMenuClickListener {
		void onClickVerify(IPDFSignature info);

		void onClickDelete(IPDFSignature info);
	}

}
