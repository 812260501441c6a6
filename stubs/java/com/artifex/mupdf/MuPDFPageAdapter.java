// Stand-in for MuPDF's page adapter (a PDF renderer, not served here): one page view per display
// index of the core.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, Object filePickerSupport, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuPDFPageView pageView = convertView != null ? (MuPDFPageView) convertView
                : new MuPDFPageView(mContext, mCore);
        pageView.setPage(position);
        return pageView;
    }
}
