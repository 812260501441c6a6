// Stand-in for MuPDF's core (a PDF renderer, not served here): page count, page sizes and links
// are read from the PDF file itself with PDFBox; drawing a page only paints it white.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    private final String mFileName;
    private final List<PointF> mPageSizes = new ArrayList<>();
    private final List<List<LinkInfo>> mLinks = new ArrayList<>();
    private int mDisplayPages = 1;

    /**
     * Empty in this stub; in MuPDF a cookie lets a running render be aborted.
     */
    public class Cookie {
    }

    public MuPDFCore(Context context, String filename) throws IOException {
        mFileName = filename;
        try (PDDocument document = PDDocument.load(new File(filename))) {
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getMediaBox();
                mPageSizes.add(new PointF(box.getWidth(), box.getHeight()));
                List<LinkInfo> links = new ArrayList<>();
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation instanceof PDAnnotationLink) {
                        LinkInfo link = toLinkInfo(document, (PDAnnotationLink) annotation, box);
                        if (link != null) {
                            links.add(link);
                        }
                    }
                }
                mLinks.add(links);
            }
        }
    }

    private static LinkInfo toLinkInfo(PDDocument document, PDAnnotationLink annotation, PDRectangle box)
            throws IOException {
        PDRectangle r = annotation.getRectangle();
        // PDF space starts at the bottom left; pages are viewed from the top left.
        float l = r.getLowerLeftX() - box.getLowerLeftX(), t = box.getUpperRightY() - r.getUpperRightY(),
                rr = r.getUpperRightX() - box.getLowerLeftX(), b = box.getUpperRightY() - r.getLowerLeftY();
        PDAction action = annotation.getAction();
        PDDestination destination = annotation.getDestination();
        if (action instanceof PDActionURI) {
            return new LinkInfoExternal(l, t, rr, b, ((PDActionURI) action).getURI());
        } else if (action instanceof PDActionRemoteGoTo) {
            return new LinkInfoRemote(l, t, rr, b, ((PDActionRemoteGoTo) action).getFile().getFile());
        } else if (action instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) action).getDestination();
        }
        if (destination instanceof PDPageDestination) {
            PDPageDestination pageDestination = (PDPageDestination) destination;
            int page = pageDestination.getPage() != null
                    ? document.getPages().indexOf(pageDestination.getPage())
                    : pageDestination.getPageNumber();
            return new LinkInfoInternal(l, t, rr, b, page);
        }
        return null;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getNumberOfPDFPages() {
        return mPageSizes.size();
    }

    public void setDisplayPages(int pages) {
        mDisplayPages = pages;
    }

    /**
     * Display indexes: with two pages a display, PDF pages 0 and 1 share index 0.
     */
    public int countPages() {
        return (getNumberOfPDFPages() + mDisplayPages - 1) / mDisplayPages;
    }

    public int getDisplayPageFromPDFPage(int pdfPage) {
        return pdfPage / mDisplayPages;
    }

    public int getPDFPageFromDisplayPage(int displayPage) {
        return displayPage * mDisplayPages;
    }

    public PointF getPageSize(int pdfPage) {
        return mPageSizes.get(pdfPage);
    }

    /**
     * Size of a display index: its PDF pages side by side.
     */
    PointF getDisplayPageSize(int displayPage) {
        PointF size = new PointF();
        for (int p = getPDFPageFromDisplayPage(displayPage);
             p < Math.min(getNumberOfPDFPages(), getPDFPageFromDisplayPage(displayPage + 1)); p++) {
            size.x += getPageSize(p).x;
            size.y = Math.max(size.y, getPageSize(p).y);
        }
        return size;
    }

    /**
     * Links of a display index, in the points of that display page; internal links lead to display
     * indexes.
     */
    List<LinkInfo> getDisplayPageLinks(int displayPage) {
        List<LinkInfo> links = new ArrayList<>();
        float offset = 0;
        for (int p = getPDFPageFromDisplayPage(displayPage);
             p < Math.min(getNumberOfPDFPages(), getPDFPageFromDisplayPage(displayPage + 1)); p++) {
            for (LinkInfo link : mLinks.get(p)) {
                float l = link.rect.left + offset, t = link.rect.top, r = link.rect.right + offset, b = link.rect.bottom;
                if (link instanceof LinkInfoInternal) {
                    links.add(new LinkInfoInternal(l, t, r, b,
                            getDisplayPageFromPDFPage(((LinkInfoInternal) link).pageNumber)));
                } else if (link instanceof LinkInfoExternal) {
                    links.add(new LinkInfoExternal(l, t, r, b, ((LinkInfoExternal) link).url));
                } else {
                    links.add(new LinkInfoRemote(l, t, r, b, ((LinkInfoRemote) link).fileSpec));
                }
            }
            offset += getPageSize(p).x;
        }
        return links;
    }

    /**
     * Every argument except the bitmap is ignored, and the whole bitmap is erased; MuPDF renders
     * the requested patch of the given page into it.
     */
    public void drawSinglePage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY,
                               int patchW, int patchH, Cookie cookie) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void onDestroy() {
        mPageSizes.clear();
        mLinks.clear();
    }
}
