/*
 * Hosts a MuPDF reader view with two signing overlay views and connects them to shared signer,
 * verifier and deleter objects, each fetched with getInstance(mContext). openFile builds the core,
 * creates the reader view, initializes the three helpers with that core, and stacks the views in
 * an inflated layout. closeFile tears this down in reverse. Most page, signing and view-state
 * methods dereference mMuPDFReaderView without a check, so they need an open document. Each
 * signing call hands the displayed page view to PDFSealSigner and wraps the caller's listener, so
 * success or failure reopens the same file at the same page. saveView and restoreView pair up:
 * restoreView schedules a timer that waits for page drawing and then reapplies the saved scale and
 * rect on the handler's thread.
 */
package com.quasadex.pdf.seal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.OutlineItem;
import com.artifex.mupdf.R;
import com.artifex.mupdf.ReaderView;
import com.quasadex.pdf.seal.delete.PDFSealDeleter;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.sign.SealSignView;
import com.quasadex.pdf.seal.util.PrintUtil;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;

import java.util.Timer;
import java.util.TimerTask;

public class PDFView extends RelativeLayout {

	private Context mContext;

	/**
	 * Non-null exactly while a document is open: openFile returns early when it is set and
	 * closeFile returns early when it is null, so it doubles as the open flag.
	 */
	private MuPDFCore mCore = null;

	private MuPDFReaderView mMuPDFReaderView = null;

	private String mFilePath = null;

	/**
	 * Written only by reOpenFile, to carry the displayed page index across the close and reopen.
	 */
	private int mDisplayPageNum = 0;

	private IPDFViewListener mMainListener = null;

	protected Point mOldPoint;

	/**
	 * Captured by saveView and read by resumeScale; until saveView runs they keep their defaults
	 * of 0 and null.
	 */
	protected float mOldScale;

	protected Rect mOldRect;

	/**
	 * Both overlays come from PDFSealSigner in createSealSignerInstance and are set back to null
	 * by closeFile.
	 */
	public View mSignTextView;
	public View mSignerView;

	private View mWrittenView;

	/**
	 * These flags are static, so every PDFView in the process shares one value of each.
	 */
	public static boolean isScale = false;
	
	public static boolean isScan = true;

	public static boolean onSign = false;
	
	public static boolean onWrite = false;

	/**
	 * While true, onInterceptTouchEvent claims every touch, so the reader and overlay children
	 * receive none.
	 */
	public static boolean isTK = false;

	public static boolean test1 = false;

	public PDFView(Context context) {
		super(context);
		mContext = context;
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public void setListener(IPDFViewListener listener) {
		mMainListener = listener;
	}

	public void openFile(String filePath, int displayPage) throws PDFException {

		// A second call while a document is open is silently ignored, with no error; callers must
		// closeFile first to switch files.
		if (mCore != null) {
			return;
		}

		try {
			mCore = new MuPDFCore(filePath);
		} catch (Exception e) {
			throw new PDFException(2,
					"打开PDF文档失败， 文档结构可能已经损坏");
		}

		// mCore is cleared on each rejection path so the object stays in its closed state and a
		// later openFile can try again.
		if (mCore.needsPassword()) {
			mCore = null;
			throw new PDFException(2,
					"PDF文档已被密码保护, 暂不支持打开文档");
		}

		// The reader view is built from an Activity, so any other Context is rejected before views
		// are created.
		if (!(mContext instanceof Activity)) {
			mCore = null;
			throw new PDFException(2, "Context is not a Activity");
		}

		Activity parentActivity = (Activity) mContext;

		// Must be set before createSealSignerInstance, which passes mFilePath to the signer's
		// initialize.
		mFilePath = filePath;

		createReaderView(parentActivity);

		// Must run before the addView calls below, because it is what assigns mSignerView and
		// mSignTextView.
		createSealSignerInstance();
		createSealVeriferInstance();
		createSealDeleterInstance();

		RelativeLayout mReaderViewLayout = (RelativeLayout) View.inflate(
				mContext, R.layout.pdf_reader_view_layout, null);
		mReaderViewLayout
				.setBackgroundResource(R.drawable.tiled_background);
		// Add order sets drawing order: the reader view is at the bottom, the signer overlay above
		// it, and the sign-text overlay on top.
		mReaderViewLayout.addView(mMuPDFReaderView); // 阅读视图
		mReaderViewLayout.addView(mSignerView); // 签章视图
		mReaderViewLayout.addView(mSignTextView); // 签名文字视图

		addView(mReaderViewLayout);

		mMuPDFReaderView.setDisplayedViewIndex(displayPage);

		// A null outline leaves the stored value unchanged; closeFile sets it back to null, so
		// after a close and a reopen it stays null.
		OutlineItem[] outline = mCore.getOutline();
		if (outline != null) {
			PDFApplication.setDocOutline(outline);
		}
	}

	public View getmSignerView() {
		return mSignerView;
	}

	public View getmSignTextView() {
		return mSignTextView;
	}

	public void closeFile() {
		if (mCore == null) {
			return;
		}

		PDFApplication.setDocOutline(null);

		PDFSealVerifier sealVerifier = PDFSealVerifier.getInstance(mContext);

		sealVerifier.clear();
		
		// Relies on the layout added in openFile being child 0 of this view.
		RelativeLayout mReaderViewLayout = (RelativeLayout) getChildAt(0);
		mReaderViewLayout.removeView(mMuPDFReaderView);
		mReaderViewLayout.removeView(mSignerView);
		mReaderViewLayout.removeView(mSignTextView);
		
		// The core is destroyed only after the reader view has been detached and cleared.
		mMuPDFReaderView.clearReaderView();
		mMuPDFReaderView = null;
		mSignerView = null;
		mSignTextView = null;

		removeView(mReaderViewLayout);
		mCore.onDestroy();

		mCore = null;

		System.gc();
	}

	public boolean isFileEncrypted() {

		// Needs an open document, because mCore is dereferenced without a check.
		return mCore.isEncryptedPDF();
	}

	/**
	 * Same test as isFileLoadFinished: true only when a reader view exists and it reports page
	 * drawing finished.
	 */
	public boolean isFileCloseSafely() {
		if (mMuPDFReaderView == null) {
			return false;
		} else {
			if (!mMuPDFReaderView.isPageDrawFinished())
				return false;
			else
				return true;
		}
	}
	
	public boolean isFileLoadFinished() {
		if (mMuPDFReaderView == null) {
			return false;
		} else {
			if (!mMuPDFReaderView.isPageDrawFinished())
				return false;
			else
				return true;
		}
	}

	public void reOpenFile(String path) {
		// The page index is read before closeFile sets the reader view to null. A failed reopen is
		// only logged, which leaves the view closed.
		mDisplayPageNum = mMuPDFReaderView.getDisplayedViewIndex();
		closeFile();
		try {
			openFile(path, mDisplayPageNum);
		} catch (PDFException e) {
			Log.e("gpf", Log.getStackTraceString(e));
		}
	}

	public void printCurrentPage(View parentV) {
		if (mMuPDFReaderView != null) {
			// Does nothing when no document is open. Otherwise it casts the displayed view to the
			// concrete page view type that PrintUtil captures.
			MuPDFPageView v = (MuPDFPageView) (mMuPDFReaderView
					.getDisplayedView());

			new PrintUtil().shotViewAsImage(parentV, v, false);
		}
	}
	
	public MuPDFReaderView getmMuPDFReaderView(){
		if (mMuPDFReaderView != null) {
			return mMuPDFReaderView;
		}else{
			return null;
		}
	}

	/**
	 * With no document open, these getters return 0, 0, null and 1.0 in turn.
	 */
	public int getCurrentPage() {
		if (mMuPDFReaderView != null) {
			return mMuPDFReaderView.getDisplayedViewIndex();
		}
		return 0;
	}

	public int getPageCount() {
		if (mCore != null) {
			return mCore.countPages();
		}
		return 0;
	}

	/**
	 * 实际页面的位置
	 */
	public Point getRealLoc(Point Loc) {
		if (mMuPDFReaderView != null) {
			return mMuPDFReaderView.getRealLoc(Loc);
		}
		return null;
	}

	public float getCurrentScale() {
		if (mMuPDFReaderView != null) {
			return mMuPDFReaderView.getCurrentScale();
		}
		return 1.0f;
	}

	/**
	 * 保存MuPDFReaderView当前的显示状态
	 */
	public void saveView() {
		// Needs an open document. The values saved here are reapplied later by resumeScale,
		// through restoreView.
		mOldRect = mMuPDFReaderView.getCurrentView();
		mOldScale = mMuPDFReaderView.getCurrentScale();
	}
	
	/**
	 * Created when the view is constructed, so handleMessage runs on that thread rather than on
	 * the timer thread. The message content is ignored, and any message triggers resumeScale.
	 */
	private Handler moveHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			resumeScale();
		}
	};
	
	  /**
	   * A java.util.Timer runs its tasks on its own background thread, and once it is cancelled it
	   * cannot schedule again.
	   */
	  public ShowMenuTimer moveTimer = new ShowMenuTimer();

	private boolean mTimerCancelled = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A Timer that has been cancelled throws when schedule is called, so a fresh one replaces
		// it when the view is attached again.
		if (mTimerCancelled) {
			moveTimer = new ShowMenuTimer();
			mTimerCancelled = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer thread while detached; restoreView checks mTimerCancelled and becomes a
		// no-op until the next attach.
		moveTimer.cancel();
		mTimerCancelled = true;
		super.onDetachedFromWindow();
	}

	/**
	 * Keeps at most one pending task, so repeated requests collapse into one run.
	 */
	private class ShowMenuTimer extends Timer {

		private class ShowMenuTask extends TimerTask {
			/**
			 * Reschedules itself every 100 ms until drawing finishes. If the check throws, for
			 * example because the reader view is already null, it still posts the message, and
			 * resumeScale then returns early.
			 */
			public void run() {
				try {
					// 页面尚未绘制完成时稍后再试
					if (!mMuPDFReaderView.isPageDrawFinished()) {
						flushTimer(100);
						return;
					}
				} catch (Exception e) {
					Log.e("gpf", Log.getStackTraceString(e));
				}
				moveHandler.sendEmptyMessage(0);
			}
		}

		private ShowMenuTask perTask;

		/**
		 * Cancels the pending task before scheduling the new one. Example: calls at 0 ms and 150
		 * ms with 200 ms each give a single run at about 350 ms.
		 */
		public void flushTimer(long time) {
			cancaleTimer();
			perTask = new ShowMenuTask();
			this.schedule(perTask, time);
		}

		public void cancaleTimer() {
			if (perTask != null) {
				perTask.cancel();
			}
			perTask = null;
		}
	}
	
	public void resumeScale(){
		// Does nothing when no reader view exists. It runs from moveHandler, which was created on
		// the thread that built this view.
		if(mMuPDFReaderView == null){
			return;
		}
		// After the saved scale and rect are reapplied, a 1-pixel scroll lasting 10 ms is started
		// and the reader view is posted as a Runnable, so its run() is invoked with the scroller
		// active.
		mMuPDFReaderView.restoreView(mOldScale, mOldRect);
		mMuPDFReaderView.getmScroller().startScroll(0, 0, 1, 1, 10);
		mMuPDFReaderView.post(mMuPDFReaderView);
	}

	public void restoreView(){
		// Does nothing while detached, because the timer is cancelled then.
		if (!mTimerCancelled) {
			moveTimer.flushTimer(200);
		}
	}
	
	public void gotoPrePage() {
		// These page moves need an open document.
		mMuPDFReaderView.moveToPrevious();
	}

	public void gotoNextPage() {
		mMuPDFReaderView.moveToNext();
	}

	public void gotoPage(int pageIndex) {
		mMuPDFReaderView.setDisplayedViewIndex(pageIndex);
	}

	/**
	 * 获取印章/签名的个数
	 */
	public int getSignatureCount() {
		// Returns 0 when no document is open. Otherwise it counts the verifier's sorted list,
		// which loadSignatureAll filled during openFile.
		int signatureCount = 0;
		if (mCore != null) {
			PDFSealVerifier sealVerifier = PDFSealVerifier
					.getInstance(mContext);
			signatureCount = sealVerifier.getSignatureSortList().size();

		}
		return signatureCount;
	}
	
	public void addWritePadImp(Context ctx){
		// Hands the write pad to the page that is currently displayed.
		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		Log.e("cccccccccccssqqqqqqqq", "" + view);
		view.addWritePad(ctx);
	}
	

	/**
	 * 拖动印章的印章
	 */
	public void signSealByDraggable(final IPDFSeal sealImp,PointF imageCenterPosition,View imageOKBtn,View imageCancelBtn,final IPDFSignListener listener) {
		
		// Page scale is resumed before the displayed page is read, so the signer gets the page in
		// that state.
		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		// With no displayed page, the failure is reported synchronously with code 1, and no reopen
		// follows.
		if (view == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
		// The wrapper reopens the file after both success and failure, so the page reloads from
		// disk. The caller's callback runs first, while the old core is still open. Pre and cancel
		// events are only forwarded.
		sealSigner.signSealByDraggable(view,sealImp,imageCenterPosition,imageOKBtn, imageCancelBtn,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.e("PDFViewTouchEvent", "+"+super.onTouchEvent(ev));
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes the whole gesture to this view's onTouchEvent instead of the
		// children.
		if(isTK){
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	
	

	/**
	 * 拖动印章的印章 上一个的方法的pad
	 */
	public void  signSealByDraggable(final PDFSign signParam,Bitmap signPad,int width ,int height,PointF imageCenterPosition,View imageOKBtn,View imageCancelBtn,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Same pattern as the seal overload, but the signer receives the pad bitmap together with
		// its width and height.
		sealSigner.signSealByDraggable(view,signParam,signPad,width ,height,imageCenterPosition, imageOKBtn, imageCancelBtn,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	
	/**
	 * 拖动印章的印章
	 */
	public void  signSealByDraggable(final PDFSign signParam,Bitmap signPad,PointF imageCenterPosition,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// This variant passes no OK or cancel buttons, only the pad bitmap and the centre
		// position.
		sealSigner.signSealByDraggable(view,signParam,signPad,imageCenterPosition,  new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	
	/**
	 * 拖动印章的印章
	 */
	public void  signSealByDraggable(final IPDFSeal sealImp,PointF imageCenterPosition,View imageOKBtn,View imageCancelBtn,String type,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Same as the first seal overload, with an extra type string passed through to the signer.
		sealSigner.signSealByDraggable(view,sealImp,imageCenterPosition,imageOKBtn, imageCancelBtn,type,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	
	/**
	 * 在指定的位置进行印章
	 */
	public void  signSealByLocation(final IPDFSeal sealImp,PointF location,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();
		
		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Places the seal at the given PointF instead of letting it be dragged; completion reopens
		// the file in the same way.
		sealSigner.signSealByLocation(view,sealImp,location,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}


	/**
	 * 指定实际位置盖章
	 */
	public void  signSealByRealLocation(final IPDFSeal sealImp,Point location,String type,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Takes an integer Point and a type string; getRealLoc is the method that converts view
		// positions through the reader view.
		sealSigner.signSealByRealLocation(view,sealImp,location,type,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}

	
	public void resumePageScale(){
		// Needs an open document.
		mMuPDFReaderView.resumePageScale();
	}
	/**
	 * 在指定位置处签显
	 * 
	 * @param signParam
	 *            签名的参数
	 */
	public void signByLocation(final PDFSign signParam,PointF location,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Signs at a given location using PDFSign parameters; completion reopens the file after
		// calling the caller back.
		sealSigner.signByLocation(view,signParam,location,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	

	/**
	 * @param signParam
	 *            签名的参数
	 */
	public void signByLocation(final PDFSign signParam,PointF location,final int page,final float scale, final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();
		
		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Unlike the other overloads, this one reopens the file before calling the caller back, so
		// the callback already sees the reloaded document.
		sealSigner.signByLocation(view,signParam,location,scale,page,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						
						reOpenFile(mFilePath);
						listener.onSignSuccess();
					}

					@Override
					public void onSignFailed(PDFException result) {
						
						reOpenFile(mFilePath);
						listener.onSignFailed(result);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}

	public boolean isSigningState() {
		// False with no document open. Otherwise true while the signer is either writing or
		// signing.
		if (mCore != null) {
			PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
			if (sealSigner.isWriting()){
				return true;
			}else{
				return sealSigner.isSigning();
			}
		}
		return false;
	}

	public void stopSign() {
		if (mCore != null) {
			PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
			// Only reaches the signer while a document is open.
			sealSigner.stopSignature();
		}
	}

	/**
	 * 校验所有的签章
	 * 
	 * @param listener
	 *            校验完成的回调
	 */
	public void verifySignature(IPDFVerifyListener listener) {

		// No open check here; it relies on the verifier state that openFile set up.
		PDFSealVerifier sealVerifier = PDFSealVerifier.getInstance(mContext);
		sealVerifier.verifySignatureInAll(listener);
	}

	/**
	 * 校验单个签章
	 */
	public void verifySignature(IPDFSignature signature) {
		// Verification runs on the signature object itself, not through the shared verifier.
		signature.verifySignature();
	}

	/**
	 * 删除印章
	 * 
	 * @param listener
	 *            删除印章完成的回调
	 */
	public void deleteSignature(IPDFSignature signature,IPDFDeleteListener listener) {
		PDFSealDeleter sealDeleter = PDFSealDeleter.getInstance(mContext);
		// The deleter finds the signature by its page, index and auth type. This view does not
		// reopen the file afterwards, unlike the signing paths.
		sealDeleter.deleteSignature(signature.getPage(), signature.getIndex(),
				listener, signature.getAuthType());
	}

	private void createSealSignerInstance() {

		PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
		// mFilePath and mCore must already be set, which is why openFile calls this after
		// assigning both.
		sealSigner.initialize(mFilePath, mCore);

		mSignerView = sealSigner.getSignerView();
		mSignTextView = sealSigner.getSignTextView();

		sealSigner.setMenuListener(new SealSignView.OnMenuClickListener(){
			/**
			 * 取消签章菜单项点击
			 */
			public void onClickCancel(){
				
			}

			@Override
			public void onClickOK(PointF imageCenterPosition) {
				
			}
			
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Before any file is opened there is no child 0. The null fails the instanceof test in
		// measureChildViews, so nothing extra is measured.
		View v = getChildAt(0);
		measureChildViews(v);
	}

	private void measureChildViews(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			// Only direct children of the inflated layout are re-measured, which covers the reader
			// view and both overlays.
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				measureView(viewchild);
			}
		}
	}

	public void  signTextByDraggable(final Point imageCenterPosition,final PDFCert cert,View imageOKBtn,View imageCancelBtn,Bitmap bm,String pad,String pass,final IPDFSignListener listener) {

		mMuPDFReaderView.resumePageScale();

		MuPDFView view = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (view == null) {
			listener.onSignFailed(new PDFException(
					1, "无效的PDF文档页"));
			return;
		}
		PDFSealSigner sealSigner = PDFSealSigner
				.getInstance(mContext);
		// Passes the certificate, bitmap, pad and pass strings to the signer; completion reopens
		// the file just as the seal overloads do.
		sealSigner.signSealTextByDraggable(view,cert,imageOKBtn, imageCancelBtn,bm,imageCenterPosition,pad,pass,new IPDFSignListener() {
					@Override
					public void onSignSuccess() {
						
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException result) {
						listener.onSignFailed(result);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}

				});

	}
	
	private void measureView(View v) {
		// Measures with zero specs first, which is UNSPECIFIED with size 0, to obtain the view's
		// natural measured size.
		v.measure(0, 0);
		if (ReaderView.mReflow == false) {
			// Outside reflow, the exact size is the last laid-out size times the shared scale.
			// Example: 400 x 600 at mScale 1.5 is measured as exactly 600 x 900. OR-ing EXACTLY
			// with the size packs the mode and size into one spec.
			v.measure(MeasureSpec.EXACTLY
					| (int) (v.getWidth() * ReaderView.mScale),
					MeasureSpec.EXACTLY
							| (int) (v.getHeight() * ReaderView.mScale));
		} else {
			// In reflow mode, the natural measured size from the zero-spec pass is fixed as the
			// exact size.
			v.measure(
					MeasureSpec.EXACTLY
							| (v.getMeasuredWidth()),
					MeasureSpec.EXACTLY
							| (v.getMeasuredHeight()));
		}
	}

	/**
	 * 创建签名校验Session
	 */
	private void createSealVeriferInstance() {
		PDFSealVerifier sealVerifier = PDFSealVerifier.getInstance(mContext);
		sealVerifier.initialize(mCore);
		// All signatures are loaded at open, so counting and verification have data without a
		// separate load step.
		sealVerifier.loadSignatureAll();
	}

	/**
	 * 创建印章删除session
	 */
	private void createSealDeleterInstance() {
		PDFSealDeleter sealDeleter = PDFSealDeleter.getInstance(mContext);
		sealDeleter.initialize(mCore);
	}

	private void createReaderView(Activity parentActivity) {

		mMuPDFReaderView = new MuPDFReaderView(parentActivity, mCore) {
			@Override
			protected void onMoveToChild(int i) {
				super.onMoveToChild(i);
				Log.e("::::::::::::::::::::","///////////////////////");
				// On non-phone devices a background thread loops until the page is drawn and then
				// calls onPDFWriteon, so that callback arrives off the UI thread.
				if(!PDFApplication.isPhone){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// 等待页面绘制完成后再通知
							while(!mMuPDFReaderView
									.isPageDrawFinished()){
								
							};
							if (mMainListener != null) {
								mMainListener.onPDFWriteon();
							}
						}
					}).start();
				}
				if (mMainListener != null) {
					// Reports the new page index with the total page count; each forwarded event
					// is skipped when no listener is set.
					mMainListener.onPDFDocPageMoveProgress(i, PDFView.this.getPageCount());
				}
			}

			@Override
			protected void onTapMainDocArea() {
				if (mMainListener != null) {
					mMainListener.onPDFTapDocMainArea();
				}
			}

			@Override
			protected void onTapSignatureArea(IPDFSignature signature, float x,float y) {
				if(mMainListener != null){
					mMainListener.onPDFTapSignatureArea(signature, x, y);
				}
			}
			
			@Override
			protected void onDocMotion() {
				if (mMainListener != null) {
					mMainListener.onPDFDocMotion();
				}
			}
			
			@Override
			protected void onTapLongPress(int x,int y){
				super.onTapLongPress(x,y);
				if (mMainListener != null) {
					mMainListener.onPDFDocLongPress(x,y);
				}
			}
			
			
			@Override
			protected void onPDFMenuClickVerifySignature(IPDFSignature signature) {
				super.onPDFMenuClickVerifySignature(signature);
				if (mMainListener != null) {
					mMainListener.onPDFMenuClickVerifySignature(signature);
				}
				
			}
			@Override
			protected void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
				super.onPDFMenuClickDeleteSignature(signature);
				if (mMainListener != null) {
					mMainListener.onPDFMenuClickDeleteSignature(signature);
				}
			}

		};
		// The adapter is built on the same core as the reader view, so the pages it renders come
		// from the open document.
		mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(mContext, mCore));

	}

	public MuPDFCore getmCore() {
		// Null whenever no document is open.
		return mCore;
	}

}
