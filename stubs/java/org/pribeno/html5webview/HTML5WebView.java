// Stand-in for org.pribeno.html5webview.HTML5WebView, which no registry serves: a WebView held in a layout.
package org.pribeno.html5webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView {

    private final FrameLayout mLayout;

    public HTML5WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        mLayout = new FrameLayout(context);
        mLayout.addView(this);
    }

    public View getLayout() {
        return mLayout;
    }
}
