/*
 * Shows an ad zone in a WebView: the zone id comes from a string resource named by the zone_id
 * attribute and is placed twice into an HTML template. The page is loaded with the ad server
 * domain as base URL, so the template's relative script source resolves there. Drag moves are
 * swallowed and link navigation is sent to an outside app.
 */
package hu.branerix.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.branerix.android.R;

/**
 * Adverticum banner view
 * The zone id is given as a string resource in the <code>zone_id</code> attribute.
 */
public class AdverticumView extends WebView {
    /**
     * Resource id of the zone string; 0 when the attribute is absent, in which case no page is
     * loaded.
     */
    private int mZoneIdRes;
    /**
     * HTML is a String.format template: %1$s is the zone id and %% yields a literal percent sign.
     */
    private static final String DOMAIN = "https://ad.adverticum.net/",
            HTML = "<html>\n" +
                    "<head>\n" +
                    "<meta name='viewport' content='width=device-width, user-scalable=no'>\n" +
                    "</head>\n" +
                    "<body style='margin:0; padding:0; width:100%%; text-align:center; background-color:transparent'>\n" +
                    "<!-- Goa3 be\u00e9p\u00edt\u00e9s: zone ID: %1$s -->\n" +
                    "<div id='%1$s' style='width:100%%' class='goAdverticum'></div>\n" +
                    "<!-- A g3.js-t oldalank\u00e9nt egyszer, a </body> z\u00e1r\u00f3tag el\u0151tt kell megh\u00edvni -->\n" +
                    "<script type='text/javascript' charset='utf-8' src='g3.js'></script>\n" +
                    "</body>\n" +
                    "</html>";

    /**
     * Built from code there are no attributes, so init never runs: no page is loaded and the touch
     * and link handling are not installed.
     */
    public AdverticumView(Context context) {
        super(context);
    }

    public AdverticumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdverticumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // recycle in the finally block returns the TypedArray even if the lookup throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdverticumView);

        try {

            mZoneIdRes = typedArray.getResourceId(R.styleable.AdverticumView_zone_id, 0);

        } finally {
            typedArray.recycle();
        }


        if (mZoneIdRes != 0) {
            // JavaScript is enabled only when a zone is set, since the template's content comes
            // from a script.
            getSettings().setJavaScriptEnabled(true);
            loadDataWithBaseURL(DOMAIN, String.format(HTML, getContext().getString(mZoneIdRes)), "text/html", "UTF-8", null);
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Disables scrolling
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drags so the page cannot scroll; taps
                // and other actions pass through.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // Opens links in external browser
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each URL the page navigates to opens in another app in a new task, and a missing
                // app is silently ignored; returning true in both cases keeps the WebView on the
                // ad page.
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(myIntent);
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            }
        });
    }

}
