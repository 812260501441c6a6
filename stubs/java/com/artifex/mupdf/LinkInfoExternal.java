// Stand-in for MuPDF (a PDF renderer, not served here): a link to a URL.
package com.artifex.mupdf;

public class LinkInfoExternal extends LinkInfo {
    public final String url;

    public LinkInfoExternal(float l, float t, float r, float b, String url) {
        super(l, t, r, b);
        this.url = url;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitExternal(this);
    }
}
