// Stand-in for MuPDF (a PDF renderer, not served here): a link to a page of the same document.
package com.artifex.mupdf;

public class LinkInfoInternal extends LinkInfo {
    public final int pageNumber;

    public LinkInfoInternal(float l, float t, float r, float b, int pageNumber) {
        super(l, t, r, b);
        this.pageNumber = pageNumber;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitInternal(this);
    }
}
