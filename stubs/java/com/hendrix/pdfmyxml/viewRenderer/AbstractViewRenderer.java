// Stand-in for PdfMyXml's AbstractViewRenderer: one PDF page, inflated from a layout and filled by initView.
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewRenderer {

    private final Context context;
    private final int layoutResId;
    private View view;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /** Fills the page's freshly inflated view. */
    protected abstract void initView(View view);

    /** The page's view: inflated and passed to initView the first time. */
    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            initView(view);
        }
        return view;
    }
}
