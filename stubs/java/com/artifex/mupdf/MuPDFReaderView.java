// Stand-in for MuPDF's reader view (a PDF renderer, not served here).
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFReaderView extends ReaderView {

    public MuPDFReaderView(Context context) {
        super(context);
    }
}
