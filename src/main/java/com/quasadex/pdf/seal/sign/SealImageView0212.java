/*
 * Shows a seal bitmap as a draggable, pinch-resizable overlay inside a FrameLayout, framed by a
 * dashed rectangle with a corner control icon and a pair of confirm and cancel icons. Callers load
 * the bitmap with loadImage, then call setImageSize before setPosition and before the first draw,
 * because setImageSize fills in the paint, the icon drawables and their sizes. onTouchEvent moves
 * the view with layout() and resizes it through setScale. On release it pulls the view back inside
 * the region given to setSreenRegion, and a short tap is copied and posted to the handler, which
 * hit-tests it with tapOnSign and tapOnCancle before calling the registered listener. onDraw
 * decides whether the icon row sits below or above the frame and records that in isBottom, which
 * the hit tests read together with the four corner points set by setPosition and the drag code.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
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

public class SealImageView0212 extends ImageView {
	
	/**
	 * Size the bitmap is scaled to in onDraw and the size written into the layout params; setScale
	 * overwrites both from the view's current frame.
	 */
	public int mImageWidth;
	public int mImageHeight;
    /**
     * Intrinsic size of the corner control icon; half its width is the minimum horizontal inset of
     * the bitmap.
     */
    public int mDrawableWidth;
    public int mDrawableHeight;
    /**
     * Intrinsic size of the confirm icon, used for the cancel icon too and for the band reserved
     * above and below the frame.
     */
    public int mSignWidth;
    public int mSignHeight;

	private Paint mPaint;
	private Rect rect;
	private Canvas tempcanvas;
	private Rect mSrcRect, mDestRect;
	private Drawable controlDrawable;
	private Drawable SignOk;
	private Drawable SignCan;
	private TranslateAnimation transAnimation;
	/**
	 * Gesture modes; BIGGER and SMALLER are never stored in mEventMode and serve only as setScale
	 * flags.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private int mEventMode = NONE;
	/**
	 * Finger spacing at the last applied zoom step, the baseline the next MOVE is compared with.
	 */
	private float mPointerLenBefore;
	private float mPointerLenAfter;
	/**
	 * Fraction of the width and height added or removed on each side per zoom step.
	 */
	private float mZoomScale = 0.01f;
	private boolean mIsZoomEnable = true;
	
	/**
	 * Frame corners, first from the point passed to setPosition, then in parent layout coordinates
	 * after each drag; the hit tests compare them with raw screen coordinates.
	 */
	private Point LTpoint = new Point();
	private Point RTpoint = new Point();
	private Point LBpoint = new Point();
	private Point RBpoint = new Point();
	/**
	 * Raw screen position of the last ACTION_DOWN, compared with the ACTION_UP position to detect
	 * a tap.
	 */
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0;
	int mClickTempY = 0;
	
	/**
	 * mDragStart holds the finger's offset from the view's left and top; mDragStop holds the last
	 * raw finger position.
	 */
	private int mDragStartX;
	private int mDragStartY;
	private int mDragStopX;
	private int mDragStopY;
	/**
	 * Screen region for dragInsideScreen; leaving both at zero turns snapping off.
	 */
	private int mScreenW;
	private int mScreenH;
	int tempX = 0;
	int tempY = 0;
	Bitmap bitmap = null;
	Bitmap canbitmap=null;
	private Path mPath=new Path();
    private OntapSignCancleListener ontapSignCancleListener=null;
    
    private MotionEvent ClickEvent=null;

	/**
	 * True when the last draw placed the icon row below the frame; the tap hit tests choose their
	 * vertical band from it.
	 */
	private boolean isBottom=true;


	public SealImageView0212(Context context) {
		super(context);

	}


	public SealImageView0212(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);

	}


	/**
	 * Only stores the region; it takes effect at the next release in dragInsideScreen.
	 */
	public void setSreenRegion(int x, int y) {
		mScreenW = x;
		mScreenH = y;
	}


	public void setZoomEnable(boolean isEnable) {
		mIsZoomEnable = isEnable;
	}

	/**
	 * Returns true whenever it completes. An empty or undecodable array leaves bitmap_tmp null, so
	 * getWidth throws instead of returning false.
	 */
	public boolean loadImage(byte[] picData) {
		Bitmap bitmap_tmp = BitmapFactory.decodeByteArray(picData, 0, picData.length);
		int width = bitmap_tmp.getWidth();
		int height = bitmap_tmp.getHeight();
		int argb[] = new int[width * height];
		bitmap_tmp.getPixels(argb, 0, width, 0, 0, width, height);
		// -1 is 0xFFFFFFFF, opaque white in ARGB; those pixels become fully transparent, so a
		// white seal background disappears.
		for (int z = 0; z < argb.length; z++)
			if (argb[z] == -1) {
				argb[z] = 0;
			}
		bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_4444);// 产生透明背景
		return true;
	}

	/**
	 * Same conversion as the byte-array overload, starting from a bitmap; the source pixels are
	 * only read.
	 */
	public boolean loadImage(Bitmap bitmap_tmp) {
		int width = bitmap_tmp.getWidth();
		int height = bitmap_tmp.getHeight();
		int argb[] = new int[width * height];
		bitmap_tmp.getPixels(argb, 0, width, 0, 0, width, height);
		for (int z = 0; z < argb.length; z++)
			if (argb[z] == -1) {
				argb[z] = 0;
			}
		bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_4444);// 产生透明背景
		return true;
	}

	/**
	 * Must run before setPosition and onDraw, which rely on mPaint and the icon sizes it sets. The
	 * drawables are loaded only once, so calling it again only resizes.
	 */
	public void setImageSize(int w, int h) {
		mImageWidth = w;
		mImageHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.green));
		mPaint.setStrokeWidth(3f);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0));

		// Software rendering starts at API 11, where hardware layers exist, so the dashed stroke
		// is drawn by the software renderer.
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (controlDrawable == null) {
			controlDrawable = getContext().getResources().getDrawable(R.drawable.icon_drag_move);
		}
		if (SignOk == null) {
			SignOk = getContext().getResources().getDrawable(R.drawable.icon_sign_ok);
		}
		if (SignCan == null) {
			SignCan = getContext().getResources().getDrawable(R.drawable.icon_sign_can);
		}

		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();
		mSignWidth = SignOk.getIntrinsicWidth();
		mSignHeight = SignOk.getIntrinsicHeight();
	
		// Needs non-null layout params, so the view must already have been added to a parent.
		ViewGroup.LayoutParams para;
		para = this.getLayoutParams();
		para.height = mImageHeight;
		para.width = mImageWidth;
		this.setLayoutParams(para);
	}

	/**
	 * Treats the point as the image centre. Example: centre (400,300), image 200x100, mSignHeight
	 * 40 gives leftMargin 300, topMargin 230, LT (300,250) and RB (500,350).
	 */
	public void setPosition(Point position) {
		int centerX = position.x;
		int centerY = position.y;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		params.leftMargin = centerX - mImageWidth / 2;
		// The top margin centres the image plus one icon band, so the view extends mSignHeight/2
		// further up than the image's top corner.
		params.topMargin = centerY
				- (mImageHeight + mSignHeight)/ 2;
		LTpoint.x = centerX - mImageWidth / 2;
		LTpoint.y = centerY - mImageHeight / 2;
		RTpoint.x = mImageWidth / 2 + centerX;
		RTpoint.y = centerY - mImageHeight / 2;
		LBpoint.x = centerX - mImageWidth / 2;
		LBpoint.y = mImageHeight / 2 + centerY;
		RBpoint.x = mImageWidth / 2 + centerX;
		RBpoint.y = mImageHeight / 2 + centerY;
		this.setLayoutParams(params);
		invalidate();
	}
	
	/**
	 * Pixels in screen coordinates. Movement under this on both axes between down and up
	 * counts as a tap.
	 */
	public final int MIN_CLICK_DISTANCE = 100;

	/**
	 * Always returns true, so the view receives the MOVE and UP events of every gesture that
	 * starts on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				mEventMode = DRAG;
				mClickDownX = (int) event.getRawX();
				mClickDownY = (int) event.getRawY();

				mDragStopX = (int) event.getRawX();
				mDragStopY = (int) event.getRawY();
				// The finger's offset inside the view, kept so the view does not jump to put its
				// corner under the finger.
				mDragStartX = (int) mDragStopX - this.getLeft();
				mDragStartY = (int) mDragStopY - this.getTop();

				if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
					mPointerLenBefore = getPointerSpacing(event);
				}
				break;

			case MotionEvent.ACTION_UP :
				mEventMode = NONE;
				mClickTempX = (int) (event.getRawX());
				mClickTempY = (int) (event.getRawY());

				// Counts as a tap only when both axes moved under MIN_CLICK_DISTANCE, even if the
				// view was dragged in between.
				if ((Math.abs(mClickTempX - mClickDownX) < MIN_CLICK_DISTANCE)
						&& (Math.abs(mClickTempY - mClickDownY) < MIN_CLICK_DISTANCE)) {
					Log.e("event",event+"");
					Message msg = Message.obtain();
					msg.what=0;
					// Posts a copy because the framework reuses the original event after dispatch;
					// the hit tests run later on the handler's thread.
					msg.obj=MotionEvent.obtain(event);
		            handler.sendMessage(msg);
				}
				// Runs after every release, taps included, so a tap can also trigger the snap-back
				// animation.
				dragInsideScreen();
				break;

			case MotionEvent.ACTION_POINTER_DOWN :
				Log.e("ddd", getPointerSpacing(event) + "++" + mIsZoomEnable);
				// Zoom starts only when two fingers are more than 10 px apart, which avoids a
				// near-zero baseline.
				if (getPointerSpacing(event) > 10f && true == mIsZoomEnable) {
					Log.e("fffff", getPointerSpacing(event) + "");
					mEventMode = ZOOM;
					mPointerLenBefore = getPointerSpacing(event);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP :
				// Lifting any finger ends both zoom and drag until the next ACTION_DOWN.
				mEventMode = NONE;
				break;

			case MotionEvent.ACTION_MOVE :

				if (mEventMode == DRAG) {
					// The view moves only when the step since the last applied position is under
					// 88 px horizontally and 85 px vertically; otherwise mDragStop is not updated.
					if(Math.abs(mDragStopX - mDragStartX-getLeft())<88
							&&Math.abs(mDragStopY - mDragStartY-getTop())<85){
						// Places the view at the previous raw position, so it trails the finger by
						// one MOVE. layout() changes only the current frame, not the layout
						// params.
						layout(mDragStopX - mDragStartX, mDragStopY - mDragStartY, mDragStopX
								+ getWidth() - mDragStartX, mDragStopY - mDragStartY + getHeight());
						LTpoint.x = mDragStopX - mDragStartX;
						LTpoint.y = mDragStopY - mDragStartY;
						RTpoint.x = mDragStopX + getWidth() - mDragStartX;
						RTpoint.y = mDragStopY - mDragStartY;
						LBpoint.x = mDragStopX - mDragStartX;
						LBpoint.y = mDragStopY - mDragStartY + getHeight();
						RBpoint.x = mDragStopX + getWidth() - mDragStartX;
						RBpoint.y = mDragStopY - mDragStartY + getHeight();
						mDragStopX = (int) event.getRawX();
						mDragStopY = (int) event.getRawY();
					}

					invalidate();

				} else if (mEventMode == ZOOM) {
					if (getPointerSpacing(event) > 10f) {
						mPointerLenAfter = getPointerSpacing(event);
						// Example: baseline 200 and now 207 gives a gap of 7, so BIGGER applies
						// and the baseline becomes 207. A later 203 gives a gap of 4, below 5, so
						// nothing happens.
						float gapLenght = mPointerLenAfter - mPointerLenBefore;
						if (gapLenght == 0) {
						} else if (Math.abs(gapLenght) > 5f) {
							if (gapLenght > 0) {
                                setScale(mZoomScale, BIGGER);
							} else {
                                setScale(mZoomScale, SMALLER);
							}
							// The baseline advances only after a step is applied, so small
							// movements add up until they pass 5 px.
							mPointerLenBefore = mPointerLenAfter;
						}
					}
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("canvasssss",""+canvas.getWidth()+canvas.getHeight());
		// Icons go below the frame while the view's bottom stays above mScreenH minus
		// PageView.temptopoff; otherwise they go above it.
		if(this.getBottom() <= mScreenH - PageView.temptopoff) {
			isBottom=true;
			// The bitmap is rescaled to mImageWidth by mImageHeight on every draw, so setScale
			// changes take effect at the next invalidate.
			float scaleWidth = ((float) mImageWidth) / bitmap.getWidth();
			float scaleHeight = ((float) mImageHeight) / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    // Chooses the left inset. Example: mSignWidth 60, mImageWidth 80, mDrawableWidth 40
		    // gives 65-40=25 > 20, so the bitmap is drawn at x=25, wide enough for both icons.
		    if(mSignWidth+5-mImageWidth/2>mDrawableWidth/2){
		        canvas.drawBitmap(resizedBitmap, mSignWidth+5-mImageWidth/2, mSignHeight + 10, null);
				// Starts from the canvas clip bounds, normally the whole view, and shrinks them to
				// the frame around the bitmap.
				rect = canvas.getClipBounds();
				Log.e("csaaaaaaaa",rect.left+"++"+rect.right+"++"+rect.bottom+"++"+rect.left);
				// The inset leaves out the 5 px used for the bitmap, so the frame sits 5 px
				// outside the bitmap on each side.
				rect.left += mSignWidth-mImageWidth/2;
				rect.top += mSignHeight + 10;
				rect.bottom -= mSignHeight + 10;
				rect.right -= mSignWidth-mImageWidth/2;

				canvas.drawRect(rect, mPaint);

				if (controlDrawable != null) {
					// Places the control icon over the frame's top-right corner.
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.top - mDrawableHeight / 3, rect.right + mDrawableWidth / 3,
							rect.top + mDrawableHeight / 2);
					controlDrawable.draw(canvas);
				}

				// The confirm and cancel icons are hidden while a drag or zoom is in progress.
				if (mEventMode == NONE) {
					if (SignOk != null) {
						// Confirm sits right of the frame's centre and cancel left of it, with 5
						// px on each side of the centre, 10 px below the frame.
						SignOk.setBounds((rect.left + rect.right) / 2 + 5, rect.bottom + 10,
								(rect.left + rect.right) / 2 + 5 + mSignWidth, rect.bottom + 10 + mSignHeight);
						SignOk.draw(canvas);
					}
					if (SignCan != null) {
						SignCan.setBounds((rect.left + rect.right) / 2 - 5 - mSignWidth, rect.bottom + 10,
								(rect.left + rect.right) / 2 - 5, rect.bottom + 10 + mSignHeight);
						SignCan.draw(canvas);
					}
				}
			}else {
		    	// The two icons fit within the image width, so the inset is only half the control
		    	// icon's width.
		    	canvas.drawBitmap(resizedBitmap, mDrawableWidth/2, mSignHeight + 10, null);
			    rect = canvas.getClipBounds();
			    Log.e("csaaaaaaaa",rect.left+"++"+rect.right+"++"+rect.bottom+"++"+rect.left);
			    rect.left += mDrawableWidth/2;
			    rect.top += mSignHeight + 10;
			    rect.bottom -= mSignHeight + 10;
			    rect.right -= mDrawableWidth/2;
				canvas.drawRect(rect, mPaint);
				if (controlDrawable != null) {
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2,
							rect.top - mDrawableHeight / 3, rect.right + mDrawableWidth / 3,
							rect.top + mDrawableHeight / 2);
					controlDrawable.draw(canvas);
				}

				if (mEventMode == NONE) {
					if (SignOk != null) {
						SignOk.setBounds((rect.left + rect.right) / 2 + 5, rect.bottom + 10,
								(rect.left + rect.right) / 2 + 5 + mSignWidth, rect.bottom + 10 + mSignHeight);
						SignOk.draw(canvas);
					}
					if (SignCan != null) {
						SignCan.setBounds((rect.left + rect.right) / 2 - 5 - mSignWidth, rect.bottom + 10,
								(rect.left + rect.right) / 2 - 5, rect.bottom + 10 + mSignHeight);
						SignCan.draw(canvas);
					}
				}
			}
		}
		else {
			// The view reaches past the lower limit, so the icons move above the frame and the
			// control icon to its bottom-right corner.
			isBottom=false;
			float scaleWidth = ((float) mImageWidth) / bitmap.getWidth();
			float scaleHeight = ((float) mImageHeight) / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			if(mSignWidth+5-mImageWidth/2>mDrawableWidth/2){
				canvas.drawBitmap(resizedBitmap, mSignWidth+5-mImageWidth/2, mSignHeight + 10, null);
				rect = canvas.getClipBounds();
				rect.left += mSignWidth-mImageWidth/2;
				rect.top += mSignHeight + 10;
				rect.bottom -= mSignHeight + 10;
				rect.right -= mSignWidth-mImageWidth/2;

				canvas.drawRect(rect, mPaint);

				if (controlDrawable != null) {
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2, rect.bottom - mDrawableHeight / 2,
							rect.right + mDrawableWidth / 3, rect.bottom + mDrawableHeight / 3);
					controlDrawable.draw(canvas);
				}

				// In this layout the icons are drawn in every mode, drags and zooms included.
				if (SignOk != null) {
					SignOk.setBounds((rect.left + rect.right) / 2 + 5, rect.top -10-mSignHeight,
								(rect.left + rect.right) / 2 + 5 + mSignWidth, rect.top - 10);
				    SignOk.draw(canvas);

				}
				if (SignCan != null) {
					SignCan.setBounds((rect.left+rect.right)/2 - 5 - mSignWidth, rect.top -10-mSignHeight,
								(rect.left+rect.right)/2 - 5, rect.top - 10);
                    SignCan.draw(canvas);
				}
			}else{
				canvas.drawBitmap(resizedBitmap, mDrawableWidth/2, mSignHeight + 10, null);;
				rect = canvas.getClipBounds();
				rect.left += mDrawableWidth/2;
				rect.top += mSignHeight + 10;
				rect.bottom -= mSignHeight + 10;
				rect.right -= mDrawableWidth/2;
				canvas.drawRect(rect, mPaint);
				if (controlDrawable != null) {
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2, rect.bottom - mDrawableHeight / 2,
							rect.right + mDrawableWidth / 3, rect.bottom + mDrawableHeight / 3);
					controlDrawable.draw(canvas);
				}
				if (SignOk != null) {
					SignOk.setBounds((rect.left + rect.right) / 2 + 5, rect.top -10-mSignHeight,
								(rect.left + rect.right) / 2 + 5 + mSignWidth, rect.top - 10);
				    SignOk.draw(canvas);
				}
				if (SignCan != null) {
					SignCan.setBounds((rect.left+rect.right)/2 - 5 - mSignWidth, rect.top -10-mSignHeight,
								(rect.left+rect.right)/2 - 5, rect.top - 10);
			        SignCan.draw(canvas);
				}
			}
		}
	}

	/**
	 * Distance between pointers 0 and 1; needs at least two pointers. Example: offsets of 3 and 4
	 * give 5.
	 */
	private float getPointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns true when the raw point falls in the confirm icon's box. Example: LB.x 300, RB.x
	 * 500, mSignWidth 60 gives a hit for 400<x<460, within mSignHeight below LB.y.
	 */
	public boolean tapOnSign(MotionEvent event) {
		boolean isTap=false;
		if(isBottom) {
			if (event.getRawX() > (LBpoint.x + RBpoint.x) / 2
					&& event.getRawX() < mSignWidth + (RBpoint.x + LBpoint.x) / 2
					&& event.getRawY() < LBpoint.y + mSignHeight
					&& event.getRawY() > LBpoint.y)
				isTap = true;
		}else {
			Log.e("tapOnSign22222",
					(event.getRawX() - (LBpoint.x + RBpoint.x) / 2)  + "++"
					+(mSignWidth + (RBpoint.x + LBpoint.x) / 2- event.getRawX())  + "++"
					+ (event.getRawY() - LTpoint.y) + "++"
					+ (LTpoint.y + mSignHeight - event.getRawY()));
				// With the icons above the frame, the band runs from LTpoint.y down by
				// mSignHeight.
				if (event.getRawX() > (LBpoint.x + RBpoint.x) / 2
					&& event.getRawX() < mSignWidth + (RBpoint.x + LBpoint.x) / 2
					&& event.getRawY() > LTpoint.y
					&& event.getRawY() < LTpoint.y + mSignHeight)
				isTap = true;
		}
		return isTap;
	}

	/**
	 * Mirrors tapOnSign left of the centre. The strict bounds mean a point exactly on the centre
	 * line matches neither icon.
	 */
	public boolean tapOnCancle(MotionEvent event) {
		boolean isTap=false;
		if(isBottom) {
			if (event.getRawX() > (LBpoint.x + RBpoint.x) / 2 - mSignWidth
					&& event.getRawX() < (LBpoint.x + RBpoint.x) / 2
					&& event.getRawY() < LBpoint.y + mSignHeight
					&& event.getRawY() > LBpoint.y)
				isTap = true;
		}else {
			if (event.getRawX() > (LBpoint.x + RBpoint.x) / 2 - mSignWidth
					&& event.getRawX() < (LBpoint.x + RBpoint.x) / 2
					&& event.getRawY() > LTpoint.y
					&& event.getRawY() < LTpoint.y + mSignHeight)
				isTap = true;
		}
		return isTap;
	}

	/**
	 * After a release, moves the view back so it fits within the screen region minus PageView's
	 * offsets, then animates from the old spot to the new one.
	 */
	private void dragInsideScreen() {
		if (mScreenW == 0 && mScreenH == 0)
			return;

		int disX = 0, disY = 0;

		// Both branches compute the same conditions and offsets; only the way the bottom overshoot
		// is written differs.
		if (PDFApplication.isPhone) {
			if (this.getHeight() <= mScreenH - PageView.temptopoff || this.getTop() < PageView.temptopoff) {
				// disY ends as old top minus new top, negative here, so the animation starts above
				// and slides down.
				if (this.getTop() < -PageView.temptopoff) {
					disY = this.getTop();
					layout(this.getLeft(), (int) -PageView.temptopoff, this.getRight(),(int) -PageView.temptopoff + this.getHeight());
					disY -= this.getTop();
				} else if (this.getBottom() > mScreenH - PageView.temptopoff+mSignHeight) {
					// Equals the old bottom minus the new bottom set by the following layout call,
					// which is mScreenH - temptopoff + mSignHeight + 10.
					disY = this.getHeight() - mScreenH + (int) PageView.temptopoff + this.getTop()-mSignHeight-10;
					Log.e("11111111111111111",PageView.temptopoff + "++++" + PageView.templeftoff + this.getWidth() + "+mScreenW:+" + mScreenW + "+mScreenH:+" + mScreenH + "+getHeight:+" + this.getHeight()+ "+getBottom:+" + this.getBottom() + "+disY:+" + disY+"+..+"+(-(int) PageView.temptopoff + mScreenH - this.getHeight()+10)+"+..+"+(mScreenH-(int) PageView.temptopoff+10));
					layout(this.getLeft(), -(int) PageView.temptopoff + mScreenH - this.getHeight()+mSignHeight+10, this.getRight(), mScreenH - (int) PageView.temptopoff+mSignHeight+10);
				}
			}
			if (this.getWidth() <= mScreenW - PageView.templeftoff) {
				// Horizontal correction applies only when the view is no wider than the usable
				// width.
				if (this.getLeft() < -PageView.templeftoff) {
					disX = this.getLeft() + (int) PageView.templeftoff;
					layout(-(int) PageView.templeftoff, this.getTop(), -(int) PageView.templeftoff
							+ this.getWidth(), this.getBottom());
				} else if (this.getRight() > mScreenW - PageView.templeftoff) {
					// Example: mScreenW 1080, templeftoff 0, width 300, left 900 gives right 1200,
					// new left 780 and disX 120.
					disX = this.getWidth() - mScreenW + (int) PageView.templeftoff + this.getLeft();
					layout(-(int) PageView.templeftoff + mScreenW - this.getWidth(),
							this.getTop(), -(int) PageView.templeftoff + mScreenW,
							this.getBottom());
				}
			}
			if (disX != 0 || disY != 0) {
				// Animates from the old offset to zero over 500 ms; the layout has already been
				// moved.
				transAnimation = new TranslateAnimation(disX, 0, disY, 0);
				transAnimation.setDuration(500);
				startAnimation(transAnimation);
			}
		} else {
			if (this.getHeight() <= mScreenH - PageView.temptopoff || this.getTop() < PageView.temptopoff) {
				if (this.getTop() < -PageView.temptopoff) {
					disY = this.getTop();
					layout(this.getLeft(), (int) -PageView.temptopoff, this.getRight(),(int) -PageView.temptopoff + this.getHeight());
					disY -= this.getTop();
				} else if (this.getBottom()-mSignHeight > mScreenH - PageView.temptopoff) {
					disY = this.getBottom()-mSignHeight - mScreenH + (int) PageView.temptopoff-10;
					Log.e("11111111111111111",PageView.temptopoff + "++++" + PageView.templeftoff + this.getWidth() + "+mScreenW:+" + mScreenW + "+mScreenH:+" + mScreenH + "+getHeight:+" + this.getHeight()+ "+getBottom:+" + this.getBottom() + "+disY:+" + disY+"+..+"+(-(int) PageView.temptopoff + mScreenH - this.getHeight()+10)+"+..+"+(mScreenH-(int) PageView.temptopoff+10));
					layout(this.getLeft(), -(int) PageView.temptopoff + mScreenH - this.getHeight()+mSignHeight+10, this.getRight(), mScreenH - (int) PageView.temptopoff+mSignHeight+10);
				}
			}
			if (this.getWidth() <= mScreenW - PageView.templeftoff) {
				if (this.getLeft() < -PageView.templeftoff) {
					disX = this.getLeft() + (int) PageView.templeftoff;
					layout(-(int) PageView.templeftoff, this.getTop(), -(int) PageView.templeftoff
							+ this.getWidth(), this.getBottom());
				} else if (this.getRight() > mScreenW - PageView.templeftoff) {
					disX = this.getWidth() - mScreenW + (int) PageView.templeftoff + this.getLeft();
					layout(-(int) PageView.templeftoff + mScreenW - this.getWidth(),
							this.getTop(), -(int) PageView.templeftoff + mScreenW,
							this.getBottom());
				}
			}
			if (disX != 0 || disY != 0) {
				transAnimation = new TranslateAnimation(disX, 0, disY, 0);
				transAnimation.setDuration(500);
				startAnimation(transAnimation);
			}
		}
	}

	/**
	 * Example at width 300 with temp 0.01: BIGGER gives mImageWidth 306 and moves left and right
	 * out by 3 px each. On BIGGER the vertical frame edges also move by mSignHeight.
	 */
	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			// The new size is taken from the whole frame, which includes the icon bands, not from
			// the previous mImageHeight.
			mImageWidth = this.getRight() - this.getLeft()+(int) (temp * 2 * this.getWidth());
			mImageHeight = this.getBottom() - this.getTop() +(int) (2 * temp * this.getHeight());
			Log.e("biggggggg", mImageWidth + "++" + mImageHeight + "++" + this.getWidth() + "++" + this.getHeight());
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp), this.getTop()
					- (int) (this.getHeight() * temp)-mSignHeight,
					this.getRight() + (int) (this.getWidth() * temp), this.getBottom()
							+ (int) (this.getHeight() * temp)+mSignHeight);
		} else if (flag == SMALLER) {
			// SMALLER shrinks each edge by temp of the size without touching mSignHeight. Example:
			// height 200 gives mImageHeight 196, top +2 and bottom -2.
			mImageWidth =this.getRight() - this.getLeft() - (int) (temp * 2 * this.getWidth());
			mImageHeight = this.getBottom() - this.getTop()-(int) (2 * temp * this.getHeight());
			Log.e("smallerrrrrr", mImageWidth + "++" + mImageHeight + "++" + this.getWidth() + "++" + this.getHeight());
			this.setFrame(this.getLeft() + (int) (this.getWidth() * temp), this.getTop()
					+ (int) (this.getHeight() * temp),
					this.getRight() - (int) (this.getWidth() * temp), this.getBottom()
							- (int) (this.getHeight() * temp));
		}
	}
	/**
	 * Callbacks for taps on the confirm and cancel icons; the handler ignores the returned values.
	 */
	public interface OntapSignCancleListener {
		/* 返回值为是否在控件内点击 */
		boolean tapOnSign();
		boolean tapOnCanle();
	}
	/**
	 * Keeps a single listener, replacing any earlier one; null turns tap callbacks off.
	 */
	protected void onSingleClick(OntapSignCancleListener listener) {
		ontapSignCancleListener=listener;
	}
     
	/**
	 * Created without a Looper, so messages run on the thread that constructed the view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ClickEvent= (MotionEvent) msg.obj;
			if (ontapSignCancleListener != null) {
				// The two x ranges do not overlap, so a tap triggers at most one callback.
				if(tapOnSign(ClickEvent))
				ontapSignCancleListener.tapOnSign();

				if(tapOnCancle(ClickEvent))
				ontapSignCancleListener.tapOnCanle();
			}
		}
	};
}
