// Stand-in for PdfMyXml's PdfDocument: draws its pages' views into an A4 PDF file (one JPEG picture per page) on a background thread, then tells the listener on the main thread.
package com.hendrix.pdfmyxml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdfDocument {

    public enum A4_MODE {
        PORTRAIT,
        LANDSCAPE
    }

    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    /** A4 in PostScript points. */
    private static final int A4_SHORT_SIDE = 595;
    private static final int A4_LONG_SIDE = 842;

    private final Context context;
    private final List<AbstractViewRenderer> pages = new ArrayList<>();
    private A4_MODE orientation = A4_MODE.PORTRAIT;
    /** Size in pixels that each page's view is laid out at (portrait), then scaled to the page. */
    private int renderWidth = 1240;
    private int renderHeight = 1754;
    private int progressTitle;
    private int progressMessage;
    private String fileName = "document";
    private boolean inflateOnMainThread = true;
    private Callback listener;

    public PdfDocument(Context context) {
        this.context = context;
    }

    public void addPage(AbstractViewRenderer page) {
        pages.add(page);
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    public void setOrientation(A4_MODE orientation) {
        this.orientation = orientation;
    }

    public void setProgressTitle(int progressTitle) {
        this.progressTitle = progressTitle;
    }

    public void setProgressMessage(int progressMessage) {
        this.progressMessage = progressMessage;
    }

    /** The file's name, without ".pdf". */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setInflateOnMainThread(boolean inflateOnMainThread) {
        this.inflateOnMainThread = inflateOnMainThread;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** Writes the PDF in the background, with a progress dialog on the activity meanwhile. */
    public void createPdf(Context uiContext) {
        final ProgressDialog dialog = uiContext instanceof Activity && progressMessage != 0
                ? ProgressDialog.show(uiContext, progressTitle == 0 ? null : uiContext.getString(progressTitle),
                        uiContext.getString(progressMessage), true)
                : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<View> views = new ArrayList<>();
        if (inflateOnMainThread) {
            for (AbstractViewRenderer page : pages) {
                views.add(page.getView());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Exception error = null;
                try {
                    if (!inflateOnMainThread) {
                        for (AbstractViewRenderer page : pages) {
                            views.add(page.getView());
                        }
                    }
                    file = write(views);
                } catch (Exception e) {
                    error = e;
                }
                final File done = file;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (listener == null) {
                            return;
                        }
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onComplete(done);
                        }
                    }
                });
            }
        }, "PdfDocument").start();
    }

    private File write(List<View> views) throws Exception {
        boolean portrait = orientation == A4_MODE.PORTRAIT;
        int width = portrait ? renderWidth : renderHeight;
        int height = portrait ? renderHeight : renderWidth;
        int pageWidth = portrait ? A4_SHORT_SIDE : A4_LONG_SIDE;
        int pageHeight = portrait ? A4_LONG_SIDE : A4_SHORT_SIDE;

        // Objects: 1 catalog, 2 page tree, then per page: the page, its picture and its content.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < views.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        ascii(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + views.size() + " >>");
        for (int i = 0; i < views.size(); i++) {
            int page = 3 + 3 * i;
            View view = views.get(i);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();

            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight
                    + "] /Resources << /XObject << /Im0 " + (page + 1) + " 0 R >> >> /Contents " + (page + 2) + " 0 R >>");
            stream(pdf, offsets, "/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray());
            stream(pdf, offsets, "", ("q " + pageWidth + " 0 0 " + pageHeight + " 0 0 cm /Im0 Do Q").getBytes("US-ASCII"));
        }
        int xref = pdf.size();
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            ascii(pdf, String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");

        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, fileName + ".pdf");
        FileOutputStream out = new FileOutputStream(file);
        try {
            pdf.writeTo(out);
        } finally {
            out.close();
        }
        return file;
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data) throws IOException {
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n<< " + dictionary + " /Length " + data.length + " >>\nstream\n");
        pdf.write(data);
        ascii(pdf, "\nendstream\nendobj\n");
    }

    private static void ascii(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes("US-ASCII"));
    }
}
