// Stand-in for MuPDF (a PDF renderer, not served here): a link into another document.
package com.artifex.mupdf;

public class LinkInfoRemote extends LinkInfo {
    public final String fileSpec;

    public LinkInfoRemote(float l, float t, float r, float b, String fileSpec) {
        super(l, t, r, b);
        this.fileSpec = fileSpec;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitRemote(this);
    }
}
