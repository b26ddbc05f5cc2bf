/*
 * Shows a seal or signature bitmap as a draggable overlay, with a dashed green frame, a drag icon
 * on one corner and confirm and cancel icons placed below or above the frame. loadImage makes pure
 * white pixels transparent, setImageSize sizes the view around the image plus icon space, and
 * setPosition centres it on a point. onTouchEvent moves the view by layout, resizes it on a
 * two-finger pinch when zoom is enabled, and on release pulls it back inside the screen or posts a
 * short tap to a Handler. The Handler hit-tests the tap against four tracked corner points and
 * calls the registered listener. onDraw stores in the shared isBottom flag whether the icons went
 * below or above, and the tap tests read that same flag.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.PDFApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Expected call order before the first draw is loadImage, then setImageSize (which needs layout
 * params already set), then setPosition (which casts them to FrameLayout params); onDraw reads
 * bitmap and mPaint without null checks.
 */
public class SealImageView extends ImageView {

	public SealImageView(Context context) {
		super(context);

	}

	public SealImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	// 拖拉照片模式
	private int mEventMode = NONE;
	/**
	 * DRAG and ZOOM are the values held in mEventMode during a gesture; BIGGER and SMALLER are
	 * only passed as the mode argument of setScale.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	/**
	 * Finger spacing at the last applied zoom step and at the current move; their difference
	 * decides between growing and shrinking.
	 */
	private float mPointerLenBefore;
	private float mPointerLenAfter;
	// 屏幕区域
	private int mScreenW, mScreenH;
	// 图片大小
	public int mImageWidth, mImageHeight;
	/**
	 * Fraction of the view's current width and height that each zoom step adds or removes per side
	 * in setScale.
	 */
	private float mZoomScale = 0.01f;
	private boolean mIsZoomEnable = false;
	/**
	 * The start fields are the touch offset from the view's left/top, set once per ACTION_DOWN;
	 * the stop fields hold the raw touch point of the previous event.
	 */
	private int mDragStartX;
	private int mDragStartY;
	private int mDragStopX;
	private int mDragStopY;
	private Paint mPaint;
	// for widget drawable
	private Drawable controlDrawable;
	/**
	 * Confirm and cancel icons; both are laid out with SignOk's intrinsic size, stored in
	 * mSignWidth and mSignHeight.
	 */
	private Drawable SignOk;
	private Drawable SignCan;
	/**
	 * Intrinsic size of the drag icon, used for frame insets and for the view width in the narrow
	 * layout.
	 */
	public int mDrawableWidth, mDrawableHeight;
	public int mSignWidth, mSignHeight;
	private Rect rect;
	/**
	 * Screen-space corners of the view, with Y shifted down by 120, kept by setPosition and each
	 * drag step; the tap tests compare raw touch coordinates against them.
	 */
	private Point LTpoint = new Point(); // LEFT,TOP
	private Point RTpoint = new Point();// RIGHT,TOP
	private Point LBpoint = new Point();// LEFT,BOTTOM
	private Point RBpoint = new Point();// RIGHT,BOTTOM
	/**
	 * Raw touch point at ACTION_DOWN and at ACTION_UP; a release within MIN_CLICK_DISTANCE of the
	 * press on both axes counts as a tap.
	 */
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0;
	int mClickTempY = 0;

	/**
	 * Screen size read by onDraw and dragInsideScreen; while both values stay 0, dragInsideScreen
	 * returns without moving the view.
	 */
	public void setSreenRegion(int width, int height) {
		this.mScreenW = width;
		this.mScreenH = height;
	}

	/**
	 * Gates entry into ZOOM mode on a second finger; with zoom disabled, a pinch does nothing.
	 */
	public void setZoomEnable(boolean isEnable) {
		this.mIsZoomEnable = isEnable;
	}

	private TranslateAnimation transAnimation;

	int tempX = 0;
	int tempY = 0;

	/**
	 * Converted source image; onDraw rescales it to mImageWidth by mImageHeight on every draw, so
	 * the original pixels are kept across zoom steps.
	 */
	Bitmap bitmap = null;
	Bitmap canbitmap = null;

	/**
	 * Decodes encoded image bytes and replaces each pixel exactly equal to opaque white with full
	 * transparency, so only the seal's ink shows over the page; near-white pixels stay as they
	 * are. Always returns true.
	 */
	public boolean loadImage(byte[] picData) {
		Bitmap bitmap_tmp = BitmapFactory.decodeByteArray(picData, 0,
				picData.length);
		int width = bitmap_tmp.getWidth(), height = bitmap_tmp.getHeight();
		// One int per pixel, read with a row stride equal to the width.
		int[] argb = new int[width * height];
		bitmap_tmp.getPixels(argb, 0, width, 0, 0, width, height);

		for (int z = 0; z < argb.length; z++) {// 将白色点转透明
			if (argb[z] == Color.WHITE)
				argb[z] = Color.TRANSPARENT;
		}
		// ARGB_4444 keeps an alpha channel, which the transparent pixels need, at 16 bits per
		// pixel.
		bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_4444);// 根据转化后的数组来生成图片
		return true;
	}

	/**
	 * Same white-to-transparent conversion on an already decoded bitmap; the argument is only
	 * read, and the result is a new bitmap.
	 */
	public boolean loadImage(Bitmap bitmap_tmp) {
		int width = bitmap_tmp.getWidth(), height = bitmap_tmp.getHeight();

		int[] argb = new int[width * height];
		bitmap_tmp.getPixels(argb, 0, width, 0, 0, width, height);

		for (int z = 0; z < argb.length; z++) {// 将白色点转透明
			if (argb[z] == Color.WHITE)
				argb[z] = Color.TRANSPARENT;
		}
		bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_4444);// 根据转化后的数组来生成图片
		return true;
	}

	/**
	 * Sets the image's display size and derives the view size from it. Height is the image plus
	 * one icon row above and one below, plus 20 px of gaps. Width is either the image plus the
	 * drag icon, or two icons side by side with a 10 px gap, whichever case the test below picks.
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
		// Frame paint: 3 px green stroke dashed 5 px on and 5 px off.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.green));
		mPaint.setStrokeWidth(3);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0));
		// The software layer makes the dashed frame go through the software drawing pipeline;
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Each drawable loads only once, so repeated setImageSize calls reuse the same instances.
		if (null == controlDrawable)
			this.controlDrawable = this.getContext().getResources()
					.getDrawable(R.drawable.icon_drag_move);
		if (null == SignOk)
			this.SignOk = this.getContext().getResources()
					.getDrawable(R.drawable.icon_sign_ok);
		if (null == SignCan)
			this.SignCan = this.getContext().getResources()
					.getDrawable(R.drawable.icon_sign_can);
		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();
		mSignWidth = SignOk.getIntrinsicWidth();
		mSignHeight = SignOk.getIntrinsicHeight();
		ViewGroup.LayoutParams para = getLayoutParams();
		para.height = mImageHeight + mSignHeight * 2 + 20;
		// Example: image 200 wide, icons 60 wide, drag icon 40 wide gives 60+5-100 = -35, not
		// above 20, so width = 240. With an image 60 wide, 60+5-30 = 35 > 20, so width = 130,
		// which fits both icons with their gap.
		if ((mSignWidth + 5 - mImageWidth / 2) > mDrawableWidth / 2) { // 签名横向超出移动点，要以签名确定宽度
			para.width = mSignWidth * 2 + 10;
		} else {
			para.width = mImageWidth + mDrawableWidth;
		}

		Log.e("signOk", mImageHeight + "+" + mImageWidth + "+" + mSignWidth
				+ "+" + mSignHeight + "+" + para.height + "+" + para.width);
		setLayoutParams(para);
	}

	public void setPosition(PointF position) {
		// 计算View 的left top
		int centerX = (int) position.x;
		// Centres the image on the given point. Example: x = 500, image 200 wide, icons 60 wide
		// gives max(100, 60) = 100 and leftMargin 400. The top margin leaves one icon row above
		// the image's upper half.
		int centerY = (int) position.y;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = centerX - getMaxValue(mImageWidth / 2, mSignWidth);// 这里要考虑签名的情况
		params.topMargin = centerY - (mImageHeight / 2 + mSignHeight); // 对于签名的宽度不做处理
		// Corner points use the current getWidth/getHeight, before the new params take effect, and
		// add 120 to Y, as the drag updates in onTouchEvent do.
		LTpoint.x = centerX - getWidth() / 2;
		LTpoint.y = centerY - getHeight() / 2 + 120;
		RTpoint.x = getWidth() / 2 + centerX;
		RTpoint.y = centerY - getHeight() / 2 + 120;
		LBpoint.x = centerX - getWidth() / 2;
		LBpoint.y = getHeight() / 2 + centerY + 120;
		RBpoint.x = getWidth() / 2 + centerX;
		RBpoint.y = getHeight() / 2 + centerY + 120;
		setLayoutParams(params);
		invalidate();
	}

	/**
	 * Sorts the varargs array in place through its list view and returns the last element. An
	 * empty call throws IndexOutOfBoundsException, and a null element throws during sorting or
	 * unboxing.
	 */
	public int getMaxValue(Integer... array) {
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(list.size() - 1);
	}

	/**
	 * Same sort as getMaxValue, but returns the first element; the same empty and null cases
	 * throw.
	 */
	public int getMinValue(Integer... array) {
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(0);
	}

	/*
	 * 以下为图片拖拉、放大、缩小事件
	 */
	public final int MIN_CLICK_DISTANCE = 10;

	/**
	 * The masked action separates extra-finger down/up from the first finger. Returning true every
	 * time keeps the rest of each gesture coming to this view. MIN_CLICK_DISTANCE (10 px) is the
	 * tap tolerance and also the minimum finger spacing for zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each new press starts a drag, even if the last gesture ended in zoom.
			mEventMode = DRAG;

			mClickDownX = (int) event.getRawX();
			mClickDownY = (int) event.getRawY();

			// 获取这个widget的坐标
			mDragStopX = (int) event.getRawX();
			mDragStopY = (int) event.getRawY();
			mDragStartX = mDragStopX - getLeft();
			// The offsets are raw X and Y minus the view's left and top. The move step subtracts
			// these from raw coordinates to get the new left/top.
			mDragStartY = mDragStopY - getTop();

			if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
				// Records the starting spacing only if two pointers are already present on this
				// event.
				mPointerLenBefore = getPointerSpacing(event);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mEventMode == DRAG) {// 拖动中
				// A step moves the view only when the jump from its current left/top is under 200
				// px on both axes. It lays out at the previous event's point, then reads the new
				// one, so each move applies the sample before it. Example: press at raw (300,500)
				// with left/top (100,200) gives offset (200,300); the first move re-lays at
				// (100,200), and a move to (320,510) shows on the next step at (120,210).
				if (Math.abs(mDragStopX - mDragStartX - getLeft()) < 200
						&& Math.abs(mDragStopY - mDragStartY - getTop()) < 200) {
					this.layout(mDragStopX - mDragStartX, mDragStopY
							- mDragStartY,
							mDragStopX + getWidth() - mDragStartX, mDragStopY
									- mDragStartY + getHeight());
					// Margins are updated alongside layout() so the position survives the parent's
					// next layout pass.
					FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams) getLayoutParams();
					dragParams.leftMargin = mDragStopX - mDragStartX;
					dragParams.topMargin = mDragStopY - mDragStartY;
					LTpoint.x = mDragStopX - mDragStartX;
					LTpoint.y = mDragStopY - mDragStartY + 120;
					RTpoint.x = mDragStopX + getWidth() - mDragStartX;
					RTpoint.y = mDragStopY - mDragStartY + 120;
					LBpoint.x = mDragStopX - mDragStartX;
					LBpoint.y = mDragStopY - mDragStartY + getHeight() + 120;
					RBpoint.x = mDragStopX + getWidth() - mDragStartX;
					RBpoint.y = mDragStopY - mDragStartY + getHeight() + 120;
					mDragStopX = (int) event.getRawX();
					mDragStopY = (int) event.getRawY();
				}
				invalidate();
			} else if (mEventMode == ZOOM) {// 放大缩小中
				// A step needs the spacing to change by more than 5 px from the last applied
				// value, and then resizes by the fixed mZoomScale however far the fingers moved.
				// Example: 150 before and 158 now gives a gap of 8, so BIGGER runs and the
				// reference becomes 158.
				if (getPointerSpacing(event) > MIN_CLICK_DISTANCE) {
					mPointerLenAfter = getPointerSpacing(event);

					float gapLenght = mPointerLenAfter - mPointerLenBefore;
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						float scaleRate = mZoomScale; // 设置缩放比例

						if (gapLenght > 0) {
							setScale(scaleRate, BIGGER);
						} else {
							setScale(scaleRate, SMALLER);
						}
						mPointerLenBefore = mPointerLenAfter;
					} else {
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mEventMode = NONE;
			mClickTempX = (int) event.getRawX();
			mClickTempY = (int) event.getRawY();
			if (Math.abs(mClickTempX - mClickDownX) < MIN_CLICK_DISTANCE
					&& Math.abs(mClickTempY - mClickDownY) < MIN_CLICK_DISTANCE) {
				// 支持点击处理了
				Log.e("event", event + "");
				// The event is copied with MotionEvent.obtain because the original is recycled
				// after dispatch; the copy is handled later on the Handler's thread.
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = MotionEvent.obtain(event);
				handler.sendMessage(msg);
			}
			// Runs after every release, tap or drag.
			this.dragInsideScreen();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.e("ddd",
					getPointerSpacing(event) + "++" + mIsZoomEnable + "");
			// A second finger switches to ZOOM only when zoom is enabled and the fingers are more
			// than 10 px apart; otherwise the mode stays as it was.
			if (getPointerSpacing(event) > MIN_CLICK_DISTANCE
					&& true == mIsZoomEnable) {
				Log.e("fffff", getPointerSpacing(event) + "");
				mEventMode = ZOOM;
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting an extra finger ends both zoom and drag until the next ACTION_DOWN.
			mEventMode = NONE;
			break;

		}

		return true;
	}

	private Canvas tempcanvas;
	private Rect mSrcRect, mDestRect;

	/**
	 * Each draw builds a scaled copy of the bitmap and then draws image, frame, drag icon and both
	 * buttons. The branch decides whether the icons go below the frame (view bottom above mScreenH
	 * minus PageView.temptopoff) or above it, and records that choice in isBottom for the tap
	 * tests.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("canvasssss",
				canvas.getWidth() + "" + canvas.getHeight() + "" + "");

		if (this.getBottom() <= mScreenH - PageView.temptopoff) {
			isBottom = true;
			// Scale factors map the loaded bitmap onto the current image size, which setScale
			// changes during a pinch.
			float scaleWidth = ((float) mImageWidth) / bitmap.getWidth();
			float scaleHeight = ((float) mImageHeight) / bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// 锻造新的位图, 这个新的位图需要用 ,图片 矩阵 ,图片宽 ,图片高
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// Wide layout: the image starts at signW+5-imageW/2, which puts its centre at the
			// view's centre. Example: icons 60, image 60 gives x = 35 in a 130 px view, centre 65.
			if ((mSignWidth + 5 - mImageWidth / 2) > mDrawableWidth / 2) { // 签名横向超出移动点，要以签名确定宽度
				canvas.drawBitmap(resizedBitmap,
						mSignWidth + 5 - mImageWidth / 2, mSignHeight + 10,
						null);
				rect = canvas.getClipBounds();
				Log.e("csaaaaaaaa", rect.left + "++" + rect.right + "++"
						+ rect.bottom + "++" + rect.left);

				// The frame sits 5 px outside the image on the left and right and matches its top
				// and bottom; in the example it spans x 30 to 100 around an image at 35 to 95.
				rect.left = rect.left + mSignWidth - mImageWidth / 2;
				rect.top = rect.top + mSignHeight + 10;
				rect.bottom = rect.bottom - (mSignHeight + 10);
				rect.right = rect.right - (mSignWidth - mImageWidth / 2);
				canvas.drawRect(rect, mPaint);
				if (null != controlDrawable) {

					// Drag icon on the frame's top-right corner, reaching from half its width
					// inside to a third outside.
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.top - mDrawableHeight / 3, rect.right
									+ mDrawableWidth / 3, rect.top
									+ mDrawableHeight / 2);
					controlDrawable.draw(canvas);
				}
				// Confirm sits 5 px right of the frame's midpoint and cancel 5 px left of it, both
				// 10 px below the frame.
				if (null != SignOk) {
					SignOk.setBounds((rect.left + rect.right) / 2 + 5,
							rect.bottom + 10,
							(rect.left + rect.right) / 2 + 5 + mSignWidth,
							rect.bottom + 10 + mSignHeight);
					SignOk.draw(canvas);
				}
				if (null != SignCan) {
					SignCan.setBounds((rect.left + rect.right) / 2 - 5
							- mSignWidth, rect.bottom + 10,
							(rect.left + rect.right) / 2 - 5, rect.bottom + 10
									+ mSignHeight);
					SignCan.draw(canvas);
				}
			} else {
				// Narrow layout: the view is imageW + drawableW wide, so an offset of drawableW/2
				// centres the image and the frame matches its edges exactly.
				canvas.drawBitmap(resizedBitmap, mDrawableWidth / 2,
						mSignHeight + 10, null);
				rect = canvas.getClipBounds();
				Log.e("csaaaaaaaa", rect.left + "++" + rect.right + "++"
						+ rect.bottom + "++" + rect.left);
				rect.left = rect.left + mDrawableWidth / 2;
				rect.top = rect.top + mSignHeight + 10;
				rect.bottom = rect.bottom - (mSignHeight + 10);
				rect.right = rect.right - mDrawableWidth / 2;
				canvas.drawRect(rect, mPaint);
				if (null != controlDrawable) {

					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.top - mDrawableHeight / 3, rect.right
									+ mDrawableWidth / 3, rect.top
									+ mDrawableHeight / 2);
					controlDrawable.draw(canvas);
				}
				if (null != SignOk) {
					SignOk.setBounds((rect.left + rect.right) / 2 + 5,
							rect.bottom + 10,
							(rect.left + rect.right) / 2 + 5 + mSignWidth,
							rect.bottom + 10 + mSignHeight);
					SignOk.draw(canvas);
				}
				if (null != SignCan) {
					SignCan.setBounds((rect.left + rect.right) / 2 - 5
							- mSignWidth, rect.bottom + 10,
							(rect.left + rect.right) / 2 - 5, rect.bottom + 10
									+ mSignHeight);
					SignCan.draw(canvas);
				}
			}

		} else {
			// Icons go above the frame here, since the view's bottom reaches past the usable
			// screen height; the drag icon moves to the bottom-right corner.
			isBottom = false;
			float scaleWidth = ((float) mImageWidth) / bitmap.getWidth();
			float scaleHeight = ((float) mImageHeight) / bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// 锻造新的位图, 这个新的位图需要用 ,图片 矩阵 ,图片宽 ,图片高
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			if ((mSignWidth + 5 - mImageWidth / 2) > mDrawableWidth / 2) { // 签名横向超出移动点，要以签名确定宽度
				canvas.drawBitmap(resizedBitmap,
						mSignWidth + 5 - mImageWidth / 2, mSignHeight + 10,
						null);
				rect = canvas.getClipBounds();

				rect.left = rect.left + mSignWidth - mImageWidth / 2;
				rect.top = rect.top + mSignHeight + 10;
				rect.bottom = rect.bottom - (mSignHeight + 10);
				rect.right = rect.right - (mSignWidth - mImageWidth / 2);
				canvas.drawRect(rect, mPaint);
				if (null != controlDrawable) {

					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.bottom - mDrawableHeight / 2, rect.right
									+ mDrawableWidth / 3, rect.bottom
									+ mDrawableHeight / 3);
					controlDrawable.draw(canvas);
				}
				if (null != SignOk) {
					// Both buttons end 10 px above the frame's top edge.
					SignOk.setBounds((rect.left + rect.right) / 2 + 5,
							rect.top - 10 - mSignHeight,
							(rect.left + rect.right) / 2 + 5 + mSignWidth,
							rect.top - 10);
					SignOk.draw(canvas);
				}
				if (null != SignCan) {
					SignCan.setBounds((rect.left + rect.right) / 2 - 5
							- mSignWidth, rect.top - 10 - mSignHeight,
							(rect.left + rect.right) / 2 - 5, rect.top - 10);
					SignCan.draw(canvas);
				}
			} else {
				canvas.drawBitmap(resizedBitmap, mDrawableWidth / 2,
						mSignHeight + 10, null);
				rect = canvas.getClipBounds();
				rect.left = rect.left + mDrawableWidth / 2;
				rect.top = rect.top + mSignHeight + 10;
				rect.bottom = rect.bottom - (mSignHeight + 10);
				rect.right = rect.right - mDrawableWidth / 2;
				canvas.drawRect(rect, mPaint);
				if (null != controlDrawable) {

					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.bottom - mDrawableHeight / 2, rect.right
									+ mDrawableWidth / 3, rect.bottom
									+ mDrawableHeight / 3);
					controlDrawable.draw(canvas);
				}
				if (null != SignOk) {
					SignOk.setBounds((rect.left + rect.right) / 2 + 5,
							rect.top - 10 - mSignHeight,
							(rect.left + rect.right) / 2 + 5 + mSignWidth,
							rect.top - 10);
					SignOk.draw(canvas);
				}
				if (null != SignCan) {
					SignCan.setBounds((rect.left + rect.right) / 2 - 5
							- mSignWidth, rect.top - 10 - mSignHeight,
							(rect.left + rect.right) / 2 - 5, rect.top - 10);
					SignCan.draw(canvas);
				}
			}
		}
	}

	/**
	 * Runs the hit tests for a posted tap on the Handler's thread. The confirm band covers x from
	 * the frame midpoint to midpoint+signW, and the cancel band covers midpoint-signW to the
	 * midpoint, so a tap can fire at most one callback; the callbacks' return values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ClickEvent = (MotionEvent) msg.obj;

			// 判断点击的是确定还是取消区域
			if (ontapSignCancleListener != null) {
				if (tapOnSign(ClickEvent)) {
					ontapSignCancleListener.tapOnSign();
				}
				if (tapOnCancle(ClickEvent)) {
					ontapSignCancleListener.tapOnCanle();
				}
			}
		}
	};

	private MotionEvent ClickEvent = null;
	/**
	 * Written by onDraw and read by tapOnSign and tapOnCancle, so the hit areas follow the latest
	 * drawn layout.
	 */
	private boolean isBottom = true;

	/** 计算2点之间的距离 */
	private float getPointerSpacing(MotionEvent event) {
		// Uses pointer indices 0 and 1, so the event must carry at least two pointers. Example:
		// (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private Path mPath = new Path();

	/**
	 * Tests a raw tap against the confirm band, using the integer midpoint of the left and right
	 * corners. With isBottom, Y must lie strictly between LBpoint.y and LBpoint.y+signH; otherwise
	 * it must lie between LTpoint.y-signH+80 and LTpoint.y+80. Example: LTpoint.y 300, signH 40
	 * gives the open band 340 to 380.
	 */
	public boolean tapOnSign(MotionEvent ev) {
		boolean retValue = false;
		if (isBottom) {
			Log.e("tapOnSign11111",
					LBpoint + "+++" + ev.getRawX() + "+++" + ev.getRawY()
							+ (ev.getRawX() - (LBpoint.x + RBpoint.x) / 2) + "++"
							+ (mSignWidth + (RBpoint.x + LBpoint.x) / 2 - ev.getRawX())
							+ "++" + (LBpoint.y + mSignHeight - ev.getRawY()) + "++"
							+ (ev.getRawY() - LBpoint.y));
			if (ev.getRawX() > (LBpoint.x + RBpoint.x) / 2
					&& ev.getRawX() < (mSignWidth + (RBpoint.x + LBpoint.x) / 2)
					&& ev.getRawY() < (LBpoint.y + mSignHeight)
					&& ev.getRawY() > LBpoint.y) {
				retValue = true;
			}
		} else {
			Log.e("tapOnSign22222",
					(ev.getRawX() - (LBpoint.x + RBpoint.x) / 2)
							+ "++"
							+ (mSignWidth + (RBpoint.x + LBpoint.x) / 2 - ev.getRawX())
							+ "++" + (ev.getRawY() - LTpoint.y + mSignHeight - 80f)
							+ "++" + (LTpoint.y - ev.getRawY() + 80f));
			if (ev.getRawX() > (LBpoint.x + RBpoint.x) / 2
					&& ev.getRawX() < (mSignWidth + (RBpoint.x + LBpoint.x) / 2)
					&& ev.getRawY() > (LTpoint.y - mSignHeight + 80)
					&& ev.getRawY() < (LTpoint.y + 80)) {
				retValue = true;
			}
		}
		return retValue;
	}

	/**
	 * Mirror of tapOnSign for the cancel band left of the midpoint; the same Y bands apply.
	 */
	public boolean tapOnCancle(MotionEvent ev) {

		boolean retValue = false;
		if (isBottom) {
			if (ev.getRawX() > ((LBpoint.x + RBpoint.x) / 2 - mSignWidth)
					&& ev.getRawX() < (LBpoint.x + RBpoint.x) / 2
					&& ev.getRawY() < (LBpoint.y + mSignHeight)
					&& ev.getRawY() > LBpoint.y) {
				retValue = true;
			}
		} else {
			if (ev.getRawX() > ((LBpoint.x + RBpoint.x) / 2 - mSignWidth)
					&& ev.getRawX() < (LBpoint.x + RBpoint.x) / 2
					&& ev.getRawY() > (LTpoint.y - mSignHeight + 80)
					&& ev.getRawY() < (LTpoint.y + 80)) {
				retValue = true;
			}
		}
		return retValue;
	}

	// 让签名在屏幕内移动
	private void dragInsideScreen() {
		// Pulls the view back by layout() when it ends too far up, down, left or right, and plays
		// a 500 ms slide from where it was. The phone and non-phone branches use the same limits,
		// because their too-bottom tests are the same inequality rearranged.
		if (mScreenW == 0 && mScreenH == 0) {// 还没赋值
			return;
		}
		int disX = 0;
		int disY = 0;
		Log.e("+++++++++++++++++", PageView.temptopoff + "++++"
				+ PageView.templeftoff + getWidth() + "+++" + mScreenW + "+++"
				+ mScreenH + "++" + getHeight() + "++++" + getLeft() + "++"
				+ getTop() + "++" + getBottom() + "++" + getRight());
		if (PDFApplication.isPhone) {

			// drag top & bottom
			if ((getHeight() <= mScreenH - PageView.temptopoff)
					|| getTop() < PageView.temptopoff) {// 控件高度小于屏幕高度 || very top
				// The top may go no higher than -temptopoff. Example: temptopoff 50, top -80 gives
				// disY = -80 - (-50) = -30, so the slide starts 30 px higher.
				if (getTop() < -PageView.temptopoff) {// too top
					disY = getTop();
					this.layout(getLeft(), (int) -PageView.temptopoff,
							getRight(), (int) -PageView.temptopoff
									+ getHeight());
					disY -= getTop();
				} else if (getBottom() > mScreenH - PageView.temptopoff
						+ mSignHeight) {// too bottom
					disY = getBottom() - mSignHeight - mScreenH
							+ (int) PageView.temptopoff - 10;
					Log.e("11111111111111111",
							PageView.temptopoff + "++++" + PageView.templeftoff
									+ getWidth() + "+mScreenW:+" + mScreenW
									+ "+mScreenH:+" + mScreenH + "+getHeight:+"
									+ getHeight() + "+getBottom:+"
									+ getBottom() + "+disY:+" + disY + "+..+"
									+ ((int) -PageView.temptopoff + mScreenH
											- getHeight() + 10)
									+ "+..+"
									+ (mScreenH - (int) PageView.temptopoff
											+ 10));
					this.layout(getLeft(),
							(int) -PageView.temptopoff + mScreenH - getHeight()
									+ mSignHeight + 10, getRight(),
							mScreenH - (int) PageView.temptopoff + mSignHeight
									+ 10);
				}
			}

			// drag left & right
			if (getWidth() <= mScreenW - PageView.templeftoff) {// 控件宽度小于屏幕宽度
				// Horizontal clamping only applies when the view fits the width; disX is the old
				// left minus the new left in both cases.
				if (getLeft() < -PageView.templeftoff) {// too left
					disX = getLeft() + (int) PageView.templeftoff;
					this.layout((int) -PageView.templeftoff, getTop(),
							(int) -PageView.templeftoff + getWidth(),
							getBottom());
				} else if (getRight() > mScreenW - PageView.templeftoff) {// too
																			// right
					disX = getWidth() - mScreenW + (int) PageView.templeftoff
							+ getLeft();
					this.layout((int) -PageView.templeftoff + mScreenW
							- getWidth(), getTop(), (int) -PageView.templeftoff
							+ mScreenW, getBottom());
				}
			}
			Log.e("disX++disY", "disX:" + disX + "disY:" + disY);
			if (disX != 0 || disY != 0) {
				// TranslateAnimation from (disX, disY) to 0 first draws the view at its old spot
				// and then slides it into the new layout.
				transAnimation = new TranslateAnimation(disX, 0, disY, 0);
				transAnimation.setDuration(500);
				this.startAnimation(transAnimation);
			}

		} else {

			// drag top & bottom
			if ((getHeight() <= mScreenH - PageView.temptopoff)
					|| getTop() < PageView.temptopoff) {// 控件高度小于屏幕高度 || very top
				if (getTop() < -PageView.temptopoff) {// too top
					disY = getTop();
					this.layout(getLeft(), (int) -PageView.temptopoff,
							getRight(), (int) -PageView.temptopoff
									+ getHeight());
					disY -= getTop();
				} else if ((getBottom() - mSignHeight) > mScreenH
						- PageView.temptopoff) {// too bottom
					disY = getBottom() - mSignHeight - mScreenH
							+ (int) PageView.temptopoff - 10;
					Log.e("11111111111111111",
							PageView.temptopoff + "++++" + PageView.templeftoff
									+ getWidth() + "+mScreenW:+" + mScreenW
									+ "+mScreenH:+" + mScreenH + "+getHeight:+"
									+ getHeight() + "+getBottom:+"
									+ getBottom() + "+disY:+" + disY + "+..+"
									+ ((int) -PageView.temptopoff + mScreenH
											- getHeight() + 10)
									+ "+..+"
									+ (mScreenH - (int) PageView.temptopoff
											+ 10));
					this.layout(getLeft(),
							(int) -PageView.temptopoff + mScreenH - getHeight()
									+ mSignHeight + 10, getRight(),
							mScreenH - (int) PageView.temptopoff + mSignHeight
									+ 10);
				}
			}

			// drag left & right
			if (getWidth() <= mScreenW - PageView.templeftoff) {// 控件宽度小于屏幕宽度
				if (getLeft() < -PageView.templeftoff) {// too left
					disX = getLeft() + (int) PageView.templeftoff;
					this.layout((int) -PageView.templeftoff, getTop(),
							(int) -PageView.templeftoff + getWidth(),
							getBottom());
				} else if (getRight() > mScreenW - PageView.templeftoff) {// too
																			// right
					disX = getWidth() - mScreenW + (int) PageView.templeftoff
							+ getLeft();
					this.layout((int) -PageView.templeftoff + mScreenW
							- getWidth(), getTop(), (int) -PageView.templeftoff
							+ mScreenW, getBottom());
				}
			}
			Log.e("disX++disY", "disX:" + disX + "disY:" + disY);
			if (disX != 0 || disY != 0) {
				transAnimation = new TranslateAnimation(disX, 0, disY, 0);
				transAnimation.setDuration(500);
				this.startAnimation(transAnimation);
			}

		}
	}

	/* 重新计算控件大小 */
	private void setScale(float scaleRate, int mode) {
		// Resizes the image and the frame around the view's centre. Growing also adds mSignHeight
		// above and below on each step, and shrinking takes nothing extra off.
		if (mode == BIGGER) {// 如果是放大
			// The image size grows by 2 * rate * view width. For a 200 px wide view at 0.01,
			// mImageWidth grows by 4 and each side moves out by 2 px.
			mImageWidth = mImageWidth
					+ (int) (scaleRate * 2 * getWidth());
			mImageHeight = mImageHeight
					+ (int) (scaleRate * 2 * getHeight());
			Log.e("biggggggg", mImageWidth + "++" + mImageHeight + "++"
					+ getWidth() + "++" + getHeight());
			this.setFrame(getLeft() - (int) (getWidth() * scaleRate),
					getTop() - (int) (getHeight() * scaleRate) - mSignHeight,
					getRight() + (int) (getWidth() * scaleRate),
					getBottom() + (int) (getHeight() * scaleRate) + mSignHeight);
		} else if (mode == SMALLER) {// 如果是缩小
			// Shrinks the image by 2*rate of the view size and moves each side in by rate; the
			// sizes are not bounded below here.
			mImageWidth = mImageWidth
					- (int) (scaleRate * 2 * getWidth());
			mImageHeight = mImageHeight
					- (int) (scaleRate * 2 * getHeight());
			Log.e("smallerrrrrr", mImageWidth + "++" + mImageHeight + "++"
					+ getWidth() + "++" + getHeight());
			this.setFrame(getLeft() + (int) (getWidth() * scaleRate),
					getTop() + (int) (getHeight() * scaleRate),
					getRight() - (int) (getWidth() * scaleRate),
					getBottom() - (int) (getHeight() * scaleRate));
		}
	}

	private OntapSignCancleListener ontapSignCancleListener = null;

	/**
	 * Registers the tap listener; it is protected, so only this package or a subclass can set it.
	 */
	protected void onSingleClick(OntapSignCancleListener ontapSignCancleListener) {
		this.ontapSignCancleListener = ontapSignCancleListener;
	}

	/**
	 * Callbacks for a tap on the confirm area and on the cancel area.
	 */
	public interface OntapSignCancleListener {
		/**
		 * 点击签名区域触发
		 */
		public boolean tapOnSign();

		/**
		 * 点击取消区域触发
		 */
		public boolean tapOnCanle();
	}
}
