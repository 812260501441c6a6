/*
 * Builds a horizontal strip of page thumbnails inside a holder view that slides in and out just
 * below the parent layout. Each thumbnail ImageView carries two tags: a STATUS flag (0 until its
 * bitmap is set, then 1) and TASK, an async task that loads the page from a disk cache or renders
 * it. init must run first. Its first call creates one thumbnail per page, and each call then
 * starts the next batch of pending tasks. Touching the strip or tapping a thumbnail restarts a
 * 5-second timer whose runnable calls toggleView to slide the holder.
 */
package hu.branerix.android.mupdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.R;
import com.artifex.mupdf.ReaderView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import hu.branerix.android.util.HashUtil;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.image.cache.BitmapDiskCache;

public class ThumbnailNavigator {
	
	private Context mContext;
	private final MuPDFCore mMuPDFCore;
	private final LinearLayout mLayout;
	private final ViewGroup mParent;
	private final ReaderView mDocView;
	private BitmapDiskCache thumbnailCache;
	private String cacheKeyFormat;
	private final MuPDFCore.Cookie cookie;
	
	/**
	 * Resource ids used as view tag keys.
	 */
	private static final int TASK = R.id.THUMB_TASK;
	private static final int STATUS = R.id.THUMB_STATUS;
	
	public ThumbnailNavigator(Context context,MuPDFCore core, ReaderView docView){		
		mContext = context;
		mLayout = (LinearLayout) ((Activity) context).findViewById(R.id.mupdf__thumbnails);
		mParent = (ViewGroup) ((Activity) context).findViewById(R.id.mupdf__layout);
		mDocView = docView;
		mMuPDFCore = core;
		
		if (mLayout == null) throw new NullPointerException();
		
		File cacheDir = mContext.getExternalCacheDir();
		if (cacheDir==null) cacheDir = mContext.getCacheDir();
		thumbnailCache = new BitmapDiskCache(new File(cacheDir,"thumbnails"));
		// Cache keys are the hash of the core's file name plus a three-digit page number, so page
		// 7 becomes "<hash>#007".
		cacheKeyFormat = HashUtil.md5(mMuPDFCore.getFileName())+"#%03d";
		// A single cookie is shared by every thumbnail render task.
		cookie = mMuPDFCore.new Cookie();
	}
	
	public void cancelLoading(){
		// Cancels only tasks that are running and whose thumbnail has no bitmap yet. Finished and
		// pending tasks are left alone.
		for (int i=0;i<mLayout.getChildCount();i++){		
			ImageView thumb = (ImageView) mLayout.getChildAt(i);
			if ((Integer) thumb.getTag(STATUS) == 0
					&& thumb.getTag(TASK) != null
					&& ((AsyncTask<?,?,?>)thumb.getTag(TASK)).getStatus() == AsyncTask.Status.RUNNING
					){
				((SimpleAsyncTask<?>)thumb.getTag(TASK)).cancel(true);
			}	
		}
	}
	
	public void init(){
		if (mLayout.getChildCount() == 0){
			// First time
			
			View th = (View) mLayout.getParent();
			// Places the holder at the parent's bottom edge, just off its visible area. For
			// example, parent Y 0 and height 1200 give a translation of 1200.
			ViewHelper.setTranslationY(th,ViewHelper.getY(mParent)+mParent.getHeight());
			
			th.setVisibility(View.VISIBLE);
			th.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch pushes the auto-toggle back by 5 s and starts more pending tasks.
					// It returns false so the touch still reaches the strip.
					mHandler.removeCallbacks(mToggler);
					mHandler.postDelayed(mToggler,5000);
					generateImages();			
					return false;
				}
			});
			drawPages();
		}
		generateImages();
	}
	
	private void generateImages(){
		try{
			// Starts at most 20 tasks per call. c counts only started tasks, while i walks every
			// child, so already started or loaded thumbnails are skipped. The PENDING check keeps
			// each AsyncTask from being executed twice.
			int max = Math.min(mLayout.getChildCount(), 20);
			for (int i=0,c=0;c<max && i<mLayout.getChildCount();i++){		
				ImageView thumb = (ImageView) mLayout.getChildAt(i);
				if ( (Integer) thumb.getTag(STATUS) == 0
						&& thumb.getTag(TASK) != null
						&& ((AsyncTask<?,?,?>)thumb.getTag(TASK)).getStatus() == AsyncTask.Status.PENDING
					){
					++c;
					((SimpleAsyncTask<?>)thumb.getTag(TASK)).execute();				
				}	
			}	
		}catch(RejectedExecutionException e){
			
		}
		
	}
	
	private void drawPages(){
		// The size of page 0 sets the aspect ratio of every thumbnail.
		PointF pdfSize = mMuPDFCore.getPageSize(0);
		final int paddingPx = mContext.getResources()
				.getDimensionPixelSize(R.dimen.Thumbnails_Padding);
		final float h = mContext.getResources()
				.getDimensionPixelSize(R.dimen.Thumbnails_Height)-paddingPx*2;
		// For example, a height dimension of 120 px and padding of 5 give h = 110. A 600×800 page
		// then gives w = 82.5, which is truncated to 82 below.
		final float w = h * pdfSize.x / pdfSize.y;
		
		final PointF thumbSize = new PointF(w,h);
		
		for (int index=0;index<mMuPDFCore.getNumberOfPDFPages();index++){
			final int page = index;
			final ImageView thumb = new ImageView(mContext);
			thumb.setLayoutParams(new LinearLayout.LayoutParams((int)thumbSize.x,(int)thumbSize.y));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setAdjustViewBounds(true);
			thumb.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			thumb.setImageResource(R.drawable.empty_issue);
			// Only binds the task. generateImages is what executes it.
			bindTask(thumb,page,pdfSize,thumbSize);
			
			thumb.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mHandler.removeCallbacks(mToggler);
					mHandler.postDelayed(mToggler,5000);
					// Converts the PDF page index into the reader's display index before jumping
					// there.
					mDocView.setDisplayedViewIndex(mMuPDFCore.getDisplayPageFromPDFPage(page));
				}
			});
			mLayout.addView(thumb);
		}
	}
	
	/**
	 * The task decodes the cached JPEG into a thumbnail-sized bitmap. On a miss, it renders the
	 * whole page into that bitmap and caches it as JPEG at quality 90. Success sets the bitmap and
	 * STATUS 1. A failure leaves the placeholder image and STATUS 0.
	 */
	private void bindTask(final ImageView iv,final int page,final PointF pdfSize,final PointF thumbSize){
		
		SimpleAsyncTask<Bitmap> task
		= new SimpleAsyncTask<Bitmap>(mContext, new AsyncTaskResultListener<Bitmap>() {
			
			@Override
			public void onAsyncTaskSuccess(Bitmap result) {
				iv.setImageBitmap(result);
				iv.setTag(STATUS,1);
			}
			
			@Override
			public void onAsyncTaskFailure(Exception error) {}
		}){

			@Override
			protected Bitmap onExecute() throws Exception {
				String cacheKey = String.format(cacheKeyFormat, page);
				Bitmap temp = Bitmap.createBitmap((int)thumbSize.x, (int)thumbSize.y, Bitmap.Config.ARGB_8888);
				// temp is passed as the bitmap to decode into. A null result means the key is not
				// in the cache.
				if (thumbnailCache.get(cacheKey, (int)thumbSize.x, (int)thumbSize.y, Bitmap.Config.ARGB_8888, temp)== null){
					mMuPDFCore.drawSinglePage(temp, page,
							(int)thumbSize.x, (int)thumbSize.y,
							0, 0,
							(int)thumbSize.x, (int)thumbSize.y, cookie);
					thumbnailCache.put(cacheKey, temp,
							new Pair<Bitmap.CompressFormat, Integer>(Bitmap.CompressFormat.JPEG, 90));
				}
				return temp;
			}
		};
		// STATUS must be 0 here because cancelLoading and generateImages only act on thumbnails
		// with status 0.
		iv.setTag(STATUS, 0);
		iv.setTag(TASK, task);
	}
	
	private Handler mHandler = new Handler();
	/**
	 * Each run calls toggleView.
	 */
	private Runnable mToggler = new Runnable() {
		@Override
		public void run() {
			toggleView();
		}
	};
	
	/**
	 * If the holder sits at the hidden position, it slides up by its own height and an auto-hide
	 * is scheduled 5 s later. Otherwise it slides back to the hidden position. For example, parent
	 * Y 0, parent height 1200 and holder height 150 move the holder between 1200 and 1050 over 500
	 * ms.
	 */
	public void toggleView(){
		
		View holder = (View)mLayout.getParent();
		float toY = ViewHelper.getY(mParent)+mParent.getHeight();
		if (ViewHelper.getTranslationY(holder)==toY){
			toY = toY-holder.getHeight();
			mHandler.postDelayed(mToggler,5000);
		}
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(holder, "translationY", toY);
		animator.setDuration(500).start();
		
	}
	
	public void clearToggleAnimation(){
		// Drops only the scheduled toggle. An animation already started keeps running.
		mHandler.removeCallbacks(mToggler);
	}

}
