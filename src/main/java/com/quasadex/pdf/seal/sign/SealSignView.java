/*
 * Inflates a layout holding a SealImageView and a SingleTouchView, keeps both hidden, and shows
 * one of them over a root view that fades in. Two show overloads load a seal into the
 * SealImageView, either from bytes with a rectangle or from a bitmap with a size, and place it at
 * a centre point. They wire confirm and cancel to the given buttons, or to the view's own tap
 * callbacks when no OK button is given. The third overload puts a bitmap into the SingleTouchView
 * and reports a point with a scale. On confirm, a point is computed from the view's current
 * placement and passed to the stored listener; hidden hides both views and fades the root out.
 */
package com.quasadex.pdf.seal.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.signtext.SingleTouchView;

public class SealSignView {
	/**
	 * Confirm receives a point computed from the seal view's left and top.
	 */
	public static interface OnMenuClickListener{
		void onClickOK(PointF pt);
		void onClickCancel();
	}
	/**
	 * Also receives the scale reported by the SingleTouchView.
	 */
	public static interface OnScaleMenuClickListener{
		void onClickOK(PointF pt, float scale);
		void onClickCancel();
	}
	/**
	 * Inflated with no parent, so it is not attached to any hierarchy here.
	 */
	public View mView;
	private SealImageView mSealImageView;
	private SingleTouchView mSignleTouchView;
	private boolean mIsShowing = false;
	private OnMenuClickListener mMenuClickListener = null;
	private OnScaleMenuClickListener onScaleMenuClickListener = null;
	public SealSignView(Context context){
		// Throws ClassCastException unless context is an Activity.
		Activity parantActivity = (Activity) context;
		mView = parantActivity.getLayoutInflater().inflate(R.layout.seal_sign_layout, null);
		
		mSealImageView = mView.findViewById(R.id.signer_seal_image);
		mSignleTouchView=mView.findViewById(R.id.signer_seal_pic);
		// The root and both seal views start hidden; each show makes one of them visible, drawn at
		// 75% opacity.
		mView.setVisibility(View.INVISIBLE);
		mSealImageView.setVisibility(View.GONE);
		mSealImageView.setAlpha(0.75f);
		mSignleTouchView.setVisibility(View.GONE);
		mSignleTouchView.setAlpha(0.75f);
	}
	
	public SealImageView getmSealImageView() {
		return mSealImageView;
	}
	public void setmSealImageView(SealImageView mSealImageView) {
		this.mSealImageView = mSealImageView;
	}
	/**
	 * Size comes from imageRect truncated to int, e.g. (10,20,110,70) gives 100×50, and position
	 * is the centre. The drag region is the static PageView width and height.
	 */
	public void show(	final byte[] sealImageData,
			 			final RectF imageRect,
			 			PointF position,
			 			String userName,
			 			String time,
			 			View btnOk,
			 			View btnCan,
			 			OnMenuClickListener listerner){
		mMenuClickListener = listerner;
		
		mSealImageView.loadImage(sealImageData);
		
		final int width = (int) (imageRect.right-imageRect.left);
		final int height = (int) (imageRect.bottom-imageRect.top);
		mSealImageView.setImageSize(width, height);
		mSealImageView.setPosition(position);
		mSealImageView.setSreenRegion(PageView.width, PageView.height);
		
		// With no OK button, confirm and cancel come from taps on the seal view itself. With an OK
		// button, btnCan must also be non-null.
		if(btnOk == null){
			mSealImageView.onSingleClick(new SealImageView.OntapSignCancleListener() {
				@Override
				public boolean tapOnSign() {
					Log.e("QQQQQQQ", "111111111111"+mSealImageView.getWidth()+"+"+mSealImageView.getHeight()+"+"+imageRect.left+"+"+imageRect.top);
					PointF pt=null;
					// x is left + mSignWidth + 5 when that passes half the handle width beyond the
					// image centre, else left + (width + handle)/2. E.g. width 200, handle 40,
					// mSignWidth 150: 55 > 20, so x = left + 155.
					if((mSealImageView.mSignWidth+5-mSealImageView.mImageWidth/2)>
								(mSealImageView.mDrawableWidth/2)){
						pt= new PointF(
								mSealImageView.getLeft()+mSealImageView.mSignWidth+5,
								mSealImageView.getTop()+(height/2)+mSealImageView.mSignHeight+10);
					}
					else {
						pt= new PointF(
								mSealImageView.getLeft()+(width+mSealImageView.mDrawableWidth)/2,
								mSealImageView.getTop()+(height/2)+mSealImageView.mSignHeight+10);
					}
					// Called without a null check, so listerner must be non-null on this path.
					mMenuClickListener.onClickOK(pt);
					return true;
				}
				@Override
				public boolean tapOnCanle() {
					mMenuClickListener.onClickCancel();
					return true;
				}
			});
			
		}
		else{
			
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(SealSignView.this.mMenuClickListener!=null){
						Log.e("onclick~~~~~~~~~~~", "1111111");
						// Reports the view's centre in its parent: left + width/2 and top +
						// height/2.
						PointF pt = new PointF(mSealImageView.getLeft() + mSealImageView.getWidth()/2,
								mSealImageView.getTop() + mSealImageView.getHeight()/2);
						mMenuClickListener.onClickOK(pt);
					}
				}
			});

			btnCan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("onclick~~~~~~~~~~~", "0000000");
					if(SealSignView.this.mMenuClickListener!=null)
						mMenuClickListener.onClickCancel();
				}
			});
		}
		
		mSealImageView.setVisibility(View.VISIBLE);
		showBackground();
	}
	
	/**
	 * Same flow as the byte-array version, but the caller gives the bitmap and the exact size.
	 */
	public void show(Bitmap sealImage,final int width,final int height,
										PointF position,
										View btnOk,
										View btnCan,
										OnMenuClickListener listerner) {
		 mMenuClickListener = listerner;
			
			mSealImageView.loadImage(sealImage);
			
			mSealImageView.setImageSize(width, height);
			mSealImageView.setPosition(position);
			mSealImageView.setSreenRegion(PageView.width, PageView.height);
			
			if(btnOk == null){
				mSealImageView.onSingleClick(new SealImageView.OntapSignCancleListener() {
					@Override
					public boolean tapOnSign() {
						Log.e("qqqqqqqqqq", "111111111111"+mSealImageView.getWidth()+"+"+mSealImageView.getHeight()+"+");
						PointF pt=null;
						
						// Same x choice as the byte-array version; y is always top + height/2 +
						// mSignHeight + 10.
						if((mSealImageView.mSignWidth+5-mSealImageView.mImageWidth/2)>
								(mSealImageView.mDrawableWidth/2)){
							pt= new PointF(
									mSealImageView.getLeft()+mSealImageView.mSignWidth+5,
									mSealImageView.getTop()+(height/2)+mSealImageView.mSignHeight+10);
						}
						else {
							pt= new PointF(
									mSealImageView.getLeft()+(width+mSealImageView.mDrawableWidth)/2,
									mSealImageView.getTop()+(height/2)+mSealImageView.mSignHeight+10);
						}
						mMenuClickListener.onClickOK(pt);
						return true;
					}
					@Override
					public boolean tapOnCanle() {
						mMenuClickListener.onClickCancel();
						return true;
					}
				});
				
			}
			else{
				
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(SealSignView.this.mMenuClickListener!=null){
							Log.e("ddddddd", mSealImageView.getLeft() + "++" + mSealImageView.getTop() + "++" + 
									mSealImageView.getRight() + "++" +mSealImageView.getBottom());
							
							PointF pt = new PointF(mSealImageView.getLeft() + mSealImageView.getWidth()/2,
									mSealImageView.getTop() + mSealImageView.getHeight()/2);
							mMenuClickListener.onClickOK(pt);
						}
					}
				});

				btnCan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("onclick~~~~~~~~~~~", "0000000");
						if(SealSignView.this.mMenuClickListener!=null)
							mMenuClickListener.onClickCancel();
					}
				});
			}
	
			mSealImageView.setVisibility(View.VISIBLE);
			showBackground();
	    
	}
	/**
	 * Uses the SingleTouchView; the reported point is its centre moved up 40 px, together with the
	 * view's scale.
	 */
	public void show(	final Bitmap sealImage,
						PointF position,
						OnScaleMenuClickListener listerner){
		
		onScaleMenuClickListener = listerner;
		
		mSignleTouchView.setImageBitamp(sealImage);
		mSignleTouchView.setCenterPoint(position);

		mSignleTouchView.onSingleClick(new SingleTouchView.OntapSignCancleListener() {
			@Override
			public boolean tapOnSign(float scale) {
				Log.e("qqqqqqqqqq", "111111111111"+mSealImageView.getWidth()+"+"+mSealImageView.getHeight()+"+");
				PointF pt=null;
				
				pt= new PointF(
						mSignleTouchView.getCenterPoint().x,
						mSignleTouchView.getCenterPoint().y-40);
				onScaleMenuClickListener.onClickOK(pt,scale);
				return true;
			}
			@Override
			public boolean tapOnCanle(float scale) {
				onScaleMenuClickListener.onClickCancel();
				return true;
			}
		});
		
		mSignleTouchView.setVisibility(View.VISIBLE);
		showBackground();
	}
	
	/**
	 * Both views are hidden whichever one was shown.
	 */
	public void hidden(){
		
		mSealImageView.setVisibility(View.INVISIBLE);
		mSignleTouchView.setVisibility(View.INVISIBLE);
		
		hiddenBackground();
		
	}
	
	/**
	 * The root is made visible first, then fades from transparent to opaque over 200 ms, starting
	 * at once.
	 */
	private void showBackground(){
		this.mView.setVisibility(View.VISIBLE);
		
		AlphaAnimation animation = new AlphaAnimation(0f,1f);
		animation.setDuration(200);
		mView.setAnimation(animation);
		animation.startNow();
	}
	
	/**
	 * Visibility is set to INVISIBLE before the 200 ms fade-out is attached and started.
	 */
	private void hiddenBackground(){
		this.mView.setVisibility(View.INVISIBLE);
		
		AlphaAnimation animation = new AlphaAnimation(1f,0f);
		animation.setDuration(200);
		mView.setAnimation(animation);
		animation.startNow();
	}


}
