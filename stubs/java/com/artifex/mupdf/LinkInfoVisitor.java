// Stand-in for MuPDF (a PDF renderer, not served here): handles each kind of link.
package com.artifex.mupdf;

public abstract class LinkInfoVisitor {
    public abstract void visitInternal(LinkInfoInternal li);

    public abstract void visitExternal(LinkInfoExternal li);

    public abstract void visitRemote(LinkInfoRemote li);
}
