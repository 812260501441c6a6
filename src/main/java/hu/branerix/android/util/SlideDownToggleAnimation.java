/*
 * Animates a view open or closed by changing its layout height each frame. The constructor
 * measures the full height and picks the direction: a GONE view starts at height 0, is made
 * visible and opens; any other view closes. Build a new instance right before each start, since
 * the direction is fixed at construction.
 */
package hu.branerix.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import hu.branerix.android.CreApplication;

public class SlideDownToggleAnimation extends Animation {

    private View mView;
    private boolean mOpening = false;
    private int mTargetHeight = 0;

    public SlideDownToggleAnimation(View view) {
        mView = view;
        // The width is capped at the display width and the height left unbounded, so the measured
        // height is what the content needs at that width.
        mView.measure(View.MeasureSpec.makeMeasureSpec(CreApplication.getDisplaySize().x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mTargetHeight = mView.getMeasuredHeight();

        if ( mView.getVisibility() == View.GONE ) {
            mView.getLayoutParams().height = 0;
            mView.setVisibility(View.VISIBLE);
            mOpening = true;
        }
    }

    public static SlideDownToggleAnimation factory(View v, long duration) {
        SlideDownToggleAnimation anim = new SlideDownToggleAnimation(v);
        anim.setDuration(duration);
        return anim;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // On finishing, an opened view returns to WRAP_CONTENT so later content changes can resize
        // it, and a closed view becomes GONE.
        if (interpolatedTime == 1) { // animation finished
            if ( mOpening ) {
                mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                mView.getLayoutParams().height = 0;
                mView.setVisibility(View.GONE);
            }
        } else {
            // Example: target 200 px, closing, interpolatedTime 0.25 gives 200 × 0.75 = 150 px.
            mView.getLayoutParams().height = (int)( mTargetHeight * ( mOpening ? interpolatedTime : (1 - interpolatedTime) ) );
        }

        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
