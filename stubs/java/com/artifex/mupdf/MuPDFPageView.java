// Stand-in for MuPDF's page view (a PDF renderer, not served here): finds the link under a tap.
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFPageView extends PageView {

    public MuPDFPageView(Context context, MuPDFCore core) {
        super(context, core);
    }

    /**
     * x and y are in the reader's coordinates; null when no link lies there.
     */
    public LinkInfo hitLink(float x, float y) {
        float scale = getScale();
        float docX = (x - getLeft()) / scale, docY = (y - getTop()) / scale;
        for (LinkInfo link : mCore.getDisplayPageLinks(mPageNumber)) {
            if (link.rect.contains(docX, docY)) {
                return link;
            }
        }
        return null;
    }
}
