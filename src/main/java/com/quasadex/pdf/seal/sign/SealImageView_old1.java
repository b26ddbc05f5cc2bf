/*
 * Shows a seal image whose pure white pixels are made transparent, framed by a dashed border with
 * a handle icon on its bottom-right corner, which the user can drag and, when zoom is enabled,
 * pinch to resize. A caller loads the image, then calls setImageSize, which builds the paint and
 * handle drawable that onDraw needs, then setPosition. Both of those need layout params already
 * set, and setPosition needs them to be FrameLayout params. Touch handling moves through DRAG,
 * ZOOM and NONE modes. On release, a touch that has not moved calls onSingleClick, and the view is
 * then pulled back inside the screen region with a slide animation.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdf.R;

public class SealImageView_old1 extends ImageView{
	/**
	 * Holds NONE, DRAG or ZOOM only; BIGGER and SMALLER are flags passed to setScale, never stored
	 * here.
	 */
	private int mEventMode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	/**
	 * Share of the current width and height added or removed on each side per zoom step, e.g. 0.04
	 * × 200 px = 8 px per side.
	 */
	private float mZoomScale = 0.04f;
	private boolean mIsZoomEnable=false;
	private Point LTpoint = new Point();
	private Point RTpoint = new Point();
	private Point LBpoint = new Point();
	private Point RBpoint = new Point();
	public int mImageWidth;
	public int mImageHeight;
	private Paint mPaint;
	/**
	 * Offset of the touch from the view's left edge, computed at ACTION_DOWN; new left = latest
	 * raw X − this value.
	 */
	private int mDragStartX;
	private int mDragStartY;
	/**
	 * Raw screen X stored by the previous touch event; the next drag layout uses it.
	 */
	private int mDragStopX;
	private int mDragStopY;
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0;
	int mClickTempY = 0;
		
	private Drawable controlDrawable;
	private int mDrawableWidth;
	private int mDrawableHeight;
	
	private TranslateAnimation transAnimation;
	/**
	 * Pointer spacing at the last applied zoom step; it is reset only when a step is applied.
	 */
	private float mPointerLenBefore;
	private float mPointerLenAfter;
	
	/**
	 * Screen region for dragInsideScreen; if both width and height are zero, no clamping is done.
	 */
	private int mScreenW;
	private int mScreenH;
	
	private Rect mSrcRect;
	private Rect mDestRect;
	
	int tempX=0;
	int tempY=0;
	Bitmap bitmap=null;
	Bitmap canbitmap=null;
	private Canvas tempcanvas;
	private Path mPath = new Path();
	public SealImageView_old1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SealImageView_old1(Context context) {
		super(context);
	}
	
	public void setSreenRegion(int weight, int height){
		mScreenW = weight;
		mScreenH = height;
	}
	public void setZoomEnable(boolean isEnable){
		mIsZoomEnable = isEnable;
	}
	/**
	 * If picData cannot be decoded, decodeByteArray returns null and the getWidth call throws.
	 */
	public boolean loadImage(byte[] picData){
		Bitmap bitmap_tmp =BitmapFactory.decodeByteArray(picData, 0, picData.length);
		int width=bitmap_tmp.getWidth();
		int height=bitmap_tmp.getHeight();
		 // One int per pixel, row stride = width, so the whole bitmap fits in one array.
		 int[] argb=new int[width * height];
		 bitmap_tmp.getPixels(argb, 0, width, 0, 0, width, height);
		// make opaque white pixels fully transparent
		for(int i=0;i<argb.length;i++){
			if(argb[i]==0xffffffff){
				argb[i]=0;
			}
		}
		Log.e("cccccc", width+"++"+ height);
		// ARGB_4444 keeps an alpha channel, so the cleared pixels stay transparent.
		Bitmap bitmap =Bitmap.createBitmap(argb,width,height,Bitmap.Config.ARGB_4444);
		setImageBitmap(bitmap);
		return true;
	}
	public void setImageSize(int weight, int height){
		mImageWidth = weight;
		mImageHeight = height;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.black));
		mPaint.setStrokeWidth(3);
		mPaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5},0));
		
		if(Build.VERSION.SDK_INT >= 11){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The handle drawable is loaded on the first call only and reused after that.
		if(controlDrawable == null ){
			controlDrawable = this.getContext().getResources().getDrawable(R.drawable.icon_drag_move);
		}
		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();
		
		ViewGroup.LayoutParams para;
		para = this.getLayoutParams();
		para.height = mImageHeight;
		para.width  = mImageWidth;
		this.setLayoutParams(para);
	}
	
	/**
	 * position is the centre, e.g. centre (300,400) with size 200×100 gives margins 200,350 and
	 * corners (200,350), (400,350), (200,450), (400,450).
	 */
	public void setPosition(Point position){
		
		int centerX = position.x;
		int centerY = position.y;
		
		FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) 
				this.getLayoutParams();
		params.leftMargin = centerX - mImageWidth/2;
		params.topMargin  = centerY - mImageHeight/2;
		LTpoint.x=centerX - mImageWidth/2;
		LTpoint.y=centerY - mImageHeight/2;
		
		RTpoint.x=centerX +mImageWidth/2;
		RTpoint.y=centerY - mImageHeight/2;
		
		LBpoint.x=centerX - mImageWidth/2;
		LBpoint.y=centerY + mImageHeight/2;
		
		RBpoint.x=centerX +mImageWidth/2;
		RBpoint.y=centerY + mImageHeight/2;
		
		this.setLayoutParams(params);
		this.invalidate();
	}
	
	@Override
		public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// pointer.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mEventMode = DRAG;
			mClickDownX = (int) event.getX();
			mClickDownY = (int) event.getY();
			mDragStopX = (int) event.getRawX();
			mDragStopY = (int) event.getRawY();
			
			// Raw minus left stays the same throughout a drag, e.g. raw 500 with left 420 gives
			// 80; a later raw of 530 puts the left edge at 450.
			mDragStartX = mDragStopX - this.getLeft();
			mDragStartY = mDragStopY - this.getTop();
			
			if(event.getPointerCount()==2&&true==mIsZoomEnable){
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only if zoom is enabled and the two pointers are more than 10 px apart.
			if (getPointerSpacing(event) > 10f&&true==mIsZoomEnable) {
				mEventMode = ZOOM;
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEventMode == DRAG) {
				// The layout uses the raw position stored by the previous event, then stores this
				// event's position. It is applied only while that target is less than 88 px
				// horizontally and 85 px vertically from the current left and top.
				if ((Math.abs(mDragStopX - mDragStartX - this.getLeft())<88)
						&&(Math.abs(mDragStopY - mDragStartY - this.getTop())<85)) {
					this.layout(	mDragStopX - mDragStartX,
									mDragStopY - mDragStartY, 	
									mDragStopX +this.getWidth() - mDragStartX,
									mDragStopY - mDragStartY+this.getHeight()
									);
					// The margins are updated too, so a later layout pass keeps the dragged
					// position.
					FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams) this.getLayoutParams();
					dragParams.leftMargin = mDragStopX - mDragStartX;
					dragParams.topMargin = mDragStopY - mDragStartY;
					LTpoint.x=mDragStopX - mDragStartX;
					LTpoint.y=mDragStopY - mDragStartY;
					
					RTpoint.x=mDragStopX +this.getWidth() - mDragStartX;
					RTpoint.y=mDragStopY - mDragStartY;
					
					LBpoint.x=mDragStopX - mDragStartX;
					LBpoint.y=mDragStopY - mDragStartY+this.getHeight();
					
					RBpoint.x=mDragStopX +this.getWidth() - mDragStartX;
					RBpoint.y=mDragStopY - mDragStartY+this.getHeight();
					
					mDragStopX = (int) event.getRawX();
					mDragStopY = (int) event.getRawY();
				}
				
				invalidate();
				
				
			} else if (mEventMode == ZOOM) {
				if(getPointerSpacing(event)>10f){
					mPointerLenAfter = getPointerSpacing(event);
					// A change of 5 px or less is ignored, and the base spacing stays as it was,
					// so small changes add up. E.g. base 100: after 103 there is no step; after
					// 106 the view grows one step and the base becomes 106.
					float gapLenght = mPointerLenAfter - mPointerLenBefore;
					if (gapLenght == 0) {
						
					} else if (Math.abs(gapLenght) > 5f) {
						
						if (gapLenght > 0) {
							setScale(mZoomScale, BIGGER);
						} else {
							setScale(mZoomScale, SMALLER);
						}
												
						mPointerLenBefore = mPointerLenAfter;
					}
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			mEventMode = NONE;
			mClickTempX = (int) event.getX();
			mClickTempY = (int) event.getY();
			// Counts as a click only when the up point has the same integer coordinates as the
			// down point.
			if (Math.abs(mClickTempX - mClickDownX) < 1 && Math.abs(mClickTempY - mClickDownY) < 1) {
				onSingleClick();
			}
			// Clamping runs after every release, clicks included.
			dragInsideScreen();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mEventMode = NONE;
			break;
			
		default:
			break;
		}
		
		return super.onTouchEvent(event);
	}
	
	protected void onSingleClick() {
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("weight",""+canvas.getHeight()+""+canvas.getWidth());

		// The handle is centred on the clip rectangle's bottom-right corner, so part of it falls
		// outside that rectangle.
		Rect rect = canvas.getClipBounds();
		canvas.drawRect(rect, mPaint);
		
		controlDrawable.setBounds(rect.right - mDrawableWidth/2, 
								  rect.bottom - mDrawableHeight/2,
								  rect.right + mDrawableWidth/2,
								  rect.bottom + mDrawableHeight/2);
		controlDrawable.draw(canvas);
		
	}
	
	/**
	 * Distance between pointers 0 and 1; at least two pointers must be down.
	 */
	private float getPointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Moves the view back inside 0..mScreenW and 0..mScreenH. disX and disY hold how far the old
	 * place is from the new one, so the animation can start at the old place.
	 */
	private void dragInsideScreen() {
		
		if ((mScreenW == 0)&&(mScreenH == 0)) {
			return;
		}
		
		int disX = 0;
		int disY = 0;
		
		// Vertical clamping runs when the view is no taller than the region, or when its top is
		// above zero.
		if( !(this.getHeight()>mScreenH)||(this.getTop()<0)){
			if (this.getTop() < 0) {
				int dis = this.getTop();
				this.layout(this.getLeft(), 0,
						this.getRight(), this.getHeight());
				// E.g. top −30: the view is moved to top 0 and disY = −30, so it slides down into
				// place.
				disY = dis - this.getTop();
			} else if (this.getBottom() > mScreenH) {
				// E.g. mScreenH 800, height 100, top 750: disY = 100 − 800 + 750 = 50 and the new
				// top is 700.
				disY = this.getHeight() - mScreenH + this.getTop();
				this.layout(this.getLeft(), mScreenH - this.getHeight(),
						this.getRight(), mScreenH);
			}
		}
	
		
		// Horizontal clamping runs only when the view is no wider than the region.
		if (!(this.getWidth() > mScreenW)) {
			if (this.getLeft() < 0) {
				disX = this.getLeft();
				this.layout(0, this.getTop(),
						this.getWidth(), this.getBottom());
			} else if (this.getRight() > mScreenW) {
				disX = this.getWidth() - mScreenW + this.getLeft();
				this.layout(mScreenW - this.getWidth(), this.getTop(),
						mScreenW, this.getBottom());
			}
		}
		
		if ((disX != 0) || (disY != 0)) {
			// The layout has already moved the view; this animation draws it from the old offset
			// back to its new place over 500 ms.
			transAnimation = new TranslateAnimation(disX, 0, disY, 0);
			transAnimation.setDuration(500);
			this.startAnimation(transAnimation);
		}
	}
	
	/**
	 * Grows or shrinks each side by temp × size and keeps the centre, e.g. width 200 at 0.04 moves
	 * each side 8 px, giving 216 or 184.
	 */
	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));
		} else if (flag == SMALLER) {
			this.setFrame(this.getLeft() + (int) (this.getWidth() * temp),
					this.getTop() + (int) (this.getHeight() * temp),
					this.getRight() - (int) (this.getWidth() * temp),
					this.getBottom() - (int) (this.getHeight() * temp));
		}
	}
	
}
