/*
 * A grid view that paints a repeating shelf drawable behind its children before drawing them. The
 * drawable resource and the height of one shelf tile come from the view's styled XML attributes,
 * which init reads once from every constructor. dispatchDraw then tiles the drawable down the full
 * width of the view and lets GridView draw the items over it.
 */
package hu.branerix.android.magazin.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.GridView;

import hu.branerix.android.magazin.R;

public class ShelvesView extends GridView {

	/**
	 * Resource id of the shelf drawable and the pixel height of one shelf tile; each is 0 when its
	 * attribute is not set.
	 */
	private int mShelfBackground, mShelfHeight;

	
	public ShelvesView(Context context) {
		super(context);
		init(context, null);
	}
	
	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	
	public void init(Context context, AttributeSet attrs)
	{
		TypedArray ta = null;
		
		try {
			ta = getContext().obtainStyledAttributes(attrs, R.styleable.ShelvesView);
			
			// add the resource if set from attrs
			mShelfBackground = ta.getResourceId(R.styleable.ShelvesView_shelfDrawable, 0); 
			mShelfHeight = ta.getDimensionPixelSize(R.styleable.ShelvesView_shelfHeight, 0);
			
		} finally {
			ta.recycle();
		}
	}
 
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // setup variables
        int top = 0;
        if (getChildCount()>0) {
        	// Tiling starts at the first visible child's top, which goes negative as the grid
        	// scrolls, so the painted shelves move with the items instead of staying fixed.
        	top = getChildAt(0).getTop();
        }
        final int width = getWidth();
        final int height = getHeight();
        Drawable shelfBkg = getResources().getDrawable(mShelfBackground);
 
        // draw background
        for (int y = top; y < height; y+=mShelfHeight) {
            shelfBkg.setBounds(0, y, width, mShelfHeight+y);
            shelfBkg.draw(canvas);
        }
 
        // draw children
        super.dispatchDraw(canvas);
    }
}
