// Stand-in for MuPDF (a PDF renderer, not served here): the outline state shared between screens.
package com.artifex.mupdf;

public class OutlineActivityData {
    private static OutlineActivityData sSingleton;

    public static void set(OutlineActivityData data) {
        sSingleton = data;
    }
}
