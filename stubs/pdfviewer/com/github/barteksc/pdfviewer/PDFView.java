// Stand-in for the PDF viewer library (the served builds need Android-only native pdfium, which does not
// load under Robolectric): a plain view that opens the file with the platform's PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows one page of a PDF file, fitted to the view; a file that is no PDF, or that the renderer
 * can't open, goes to the error listener. Where the platform has no renderer (the JVM host of the
 * tests), the file is taken and the page stays blank.
 */
public class PDFView extends View {

    private Bitmap page;
    private int pageCount;
    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The file that was loaded last. */
    public File getFile() {
        return file;
    }

    /** Drops the shown page. */
    public void recycle() {
        page = null;
        file = null;
        pageCount = 0;
        invalidate();
    }

    private void open(File source, int pageIndex, FitPolicy fit, int spacing, OnErrorListener onError) {
        byte[] head = new byte[5];
        try (InputStream in = new FileInputStream(source)) {
            if (in.read(head) != head.length || !"%PDF-".equals(new String(head, StandardCharsets.US_ASCII))) {
                throw new IOException("not a PDF file: " + source);
            }
        } catch (IOException e) {
            fail(e, onError);
            return;
        }
        file = source;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            if (pageIndex < pageCount) {
                try (PdfRenderer.Page p = renderer.openPage(pageIndex)) {
                    int width = Math.max(getWidth(), 1) - 2 * spacing;
                    int height = Math.max(getHeight(), 1);
                    float scale = fit == FitPolicy.HEIGHT ? (float) height / p.getHeight()
                            : fit == FitPolicy.BOTH ? Math.min((float) width / p.getWidth(), (float) height / p.getHeight())
                            : (float) width / p.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(p.getWidth() * scale)),
                            Math.max(1, Math.round(p.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page = bitmap;
                }
            }
            invalidate();
        } catch (LinkageError e) {
            pageCount = 0;
            page = null;
        } catch (Exception e) {
            fail(e, onError);
        }
    }

    private void fail(Exception e, OnErrorListener onError) {
        file = null;
        pageCount = 0;
        page = null;
        if (onError != null) onError.onError(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) canvas.drawBitmap(page, (getWidth() - page.getWidth()) / 2f, 0, null);
    }

    /** The options of one load. */
    public class Configurator {
        private final File source;
        private int defaultPage;
        private OnErrorListener onError;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnPageScrollListener onPageScroll;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /** Swiping moves one page at a time; the view shows one page, so it has nothing to move. */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            fitPolicy = policy;
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        /** Double-tap zooms in; the view shows the page fitted, so it has nothing to zoom. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * Opens the file; once it is shown, the load listener hears the page count and the scroll
         * listener that the view holds all it will show (the end in view).
         */
        public void load() {
            open(source, defaultPage, fitPolicy, spacing, onError);
            if (file == null) return;
            if (onLoad != null) onLoad.loadComplete(pageCount);
            if (onPageScroll != null) onPageScroll.onPageScrolled(defaultPage, 1f);
        }
    }
}
