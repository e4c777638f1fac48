// Stand-in for the Radaee PDF renderer's PDFReader view (a native PDF engine, not served here).
// It holds the opened Document and says honestly that it renders nothing.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends TextView {
    private Document doc;

    public interface PDFReaderListener {
        void OnPageModified(int pageno);
        void OnPageChanged(int pageno);
        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
        void OnSelectEnd(String text);
        void OnOpenURI(String uri);
        void OnOpenMovie(String path);
        void OnOpenSound(int[] paras, String path);
        void OnOpenAttachment(String path);
        void OnOpen3D(String path);
    }

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void PDFOpen(Document doc, boolean async, PDFReaderListener listener) {
        this.doc = doc;
        setText("PDF opened; this build has no PDF renderer to draw it.");
    }

    public Document PDFGetDoc() {
        return doc;
    }

    public void PDFClose() {
        doc = null;
        setText("");
    }
}
