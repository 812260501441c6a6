// Stand-in for MuPDF (a PDF renderer, not served here): a link area of a page, in page points.
package com.artifex.mupdf;

import android.graphics.RectF;

public abstract class LinkInfo {
    public final RectF rect;

    protected LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }

    public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
