/*
 * An ImageView that keeps a width-to-height ratio given as "width:height" in the aspect_ratio
 * attribute, correcting its size after the normal measure, and that can be filled through
 * ViewBinder.
 */
package hu.branerix.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import hu.branerix.android.R;
import hu.branerix.android.model.view.Params;
import hu.branerix.android.model.view.ViewBinder;

public class AspectImageView extends ImageView implements ViewBinder.Setable {
    /**
     * 0 means no ratio, and onMeasure then keeps the normal measured size.
     */
    private float mAspectRatio = 0;
    private static int[] ATTRS = R.styleable.ImageView;
    private static int ASPECT_RATIO = R.styleable.ImageView_aspect_ratio;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            // getString returns null when the attribute is missing, so split throws and the catch
            // leaves the ratio at 0; e.g. "16:9" gives 16 / 9 ≈ 1.778.
            String aspectRatioString = typedArray.getString(ASPECT_RATIO);
            String[] chunks = aspectRatioString.split(":", 2);
            int width = Integer.valueOf(chunks[0]);
            int height = Integer.valueOf(chunks[1]);
            mAspectRatio = ((float) width) / ((float) height);
        } catch (Exception e) {
            // missing or malformed "width:height" value, the ratio stays unset
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A known width fixes the height, e.g. width 320 with 16:9 gives round(320 / 1.778) = 180;
        // when the width measured 0 the height fixes the width instead.
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0) {
                height = Math.round(width / mAspectRatio);
                setMeasuredDimension(width, height);
            } else {
                width = Math.round(height * mAspectRatio);
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    public void setViewValue(Params dataForView) {
        // Binding is delegated to a fresh ViewBinder on each call.
        new ViewBinder().setViewValue(this, dataForView);
    }
}
