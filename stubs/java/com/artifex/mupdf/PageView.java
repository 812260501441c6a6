// Stand-in for MuPDF's page view (a PDF renderer, not served here): shows one display page as a
// plain white bitmap scaled to the view.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PageView extends ViewGroup {

    protected final MuPDFCore mCore;
    protected int mPageNumber;
    protected PointF mSize;
    private final ImageView mEntire;
    private boolean mHq;

    public PageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
        mEntire = new ImageView(context);
        mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mEntire);
    }

    void setPage(int displayPage) {
        mPageNumber = displayPage;
        mSize = mCore.getDisplayPageSize(displayPage);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) mSize.x / 4), Math.max(1, (int) mSize.y / 4),
                Bitmap.Config.ARGB_8888);
        mCore.drawSinglePage(bitmap, displayPage, bitmap.getWidth(), bitmap.getHeight(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), mCore.new Cookie());
        mEntire.setImageBitmap(bitmap);
    }

    /**
     * View pixels per page point.
     */
    protected float getScale() {
        return getWidth() > 0 ? getWidth() / mSize.x : 1f;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mEntire.layout(0, 0, r - l, b - t);
    }

    /**
     * Only sets a flag here, while MuPDF's PageView renders a sharper patch of the visible area in
     * this call.
     */
    public void updateHq(boolean update) {
        mHq = true;
    }

    public void removeHq() {
        mHq = false;
    }

    public void releaseResources() {
        removeHq();
        mEntire.setImageBitmap(null);
    }
}
