// Stand-in for the PDF viewer library: see PDFView.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    /** positionOffset runs from 0 (top of the document) to 1 (its end in view). */
    void onPageScrolled(int page, float positionOffset);
}
