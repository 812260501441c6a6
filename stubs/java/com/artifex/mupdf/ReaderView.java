// Stand-in for MuPDF's ReaderView (a PDF renderer, not served here): shows the page view of one
// display index at a time, moves on setDisplayedViewIndex or a fling, and calls the callbacks
// that its subclasses override (a page settles once it is laid out).
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener {

    private Adapter mAdapter;
    private int mCurrent = -1;
    private View mCurrentView;
    private boolean mSettled;
    private final GestureDetector mGestureDetector;

    public ReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public View getSelectedView() {
        return mCurrentView;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return mCurrentView;
    }

    public void setDisplayedViewIndex(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        View old = mCurrentView;
        if (old != null) {
            onUnsettle(old);
            removeViewInLayout(old);
            if (index != mCurrent) {
                onNotInUse(old);
            }
        }
        if (index != mCurrent) {
            mCurrent = index;
            onMoveToChild(index);
        }
        // Only the current page has a view here, while MuPDF's ReaderView also keeps the
        // neighbouring pages laid out beside it.
        mCurrentView = mAdapter.getView(index, null, this);
        addViewInLayout(mCurrentView, 0, generateDefaultLayoutParams(), true);
        mSettled = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mCurrentView != null) {
            mCurrentView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            mCurrentView.layout(0, 0, right - left, bottom - top);
            if (!mSettled) {
                mSettled = true;
                final View settled = mCurrentView;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSettle(settled);
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    protected void onMoveToChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onNotInUse(View v) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling jumps straight to the next page (leftward velocity) or the previous one, where
        // MuPDF's ReaderView scrolls the pages with an animation.
        setDisplayedViewIndex(mCurrent + (velocityX < 0 ? 1 : -1));
        return true;
    }
}
