/*
 * Code-only subclass; without attributes its aspect ratio stays 0.
 */
package hu.branerix.android.ui;

import android.content.Context;

public class AspectImageViewImpl extends AspectImageView{
    public AspectImageViewImpl(Context context) {
        super(context);
    }
}
