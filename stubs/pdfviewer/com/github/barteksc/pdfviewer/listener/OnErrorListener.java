// Stand-in for the PDF viewer library (the served builds need Android-only native pdfium, which does not
// load under Robolectric): a plain view that opens the file with the platform's PdfRenderer.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
