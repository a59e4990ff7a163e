/*
 * Replaces PdfDocument's native calls under Robolectric, so that creating, paging and writing a
 * document produces a small PDF of blank pages with the recorded sizes. nativeCreateDocument
 * empties a static page list, each nativeStartPage appends one width and height, and nativeWriteTo
 * serializes that list. All documents share the list, so only one document can be built at a time,
 * with its calls in that order.
 */
package com.misavia.micro_atm;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the PDF backend the JVM lacks (PdfDocument's natives are Skia's): pages are counted with their
 * sizes and written as a valid PDF of blank pages, so screens that save receipts as PDF run under Robolectric.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Shared by every instance. Starting a document clears it, so two documents open at once would
     * mix their pages.
     */
    private static final List<int[]> PAGES = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        PAGES.clear();
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
        PAGES.add(new int[]{width, height});
        return 1;
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Pages become objects 3, 4 and so on, after the catalog (1) and the page tree (2); two
        // pages, for example, give Kids [3 0 R 4 0 R ].
        for (int i = 0; i < PAGES.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        String[] objects = new String[2 + PAGES.size()];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + PAGES.size() + " >>";
        for (int i = 0; i < PAGES.size(); i++) {
            objects[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGES.get(i)[0] + " " + PAGES.get(i)[1] + "] >>";
        }
        for (int i = 0; i < objects.length; i++) {
            // Records each object's start for the xref table; character counts equal byte offsets
            // here because the whole text is written as ASCII.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The entry count is the objects plus free entry 0; two pages give 5 (catalog, tree, two
        // pages and entry 0).
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each xref entry is a ten-digit zero-padded offset, generation 00000, and n for in
            // use.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
