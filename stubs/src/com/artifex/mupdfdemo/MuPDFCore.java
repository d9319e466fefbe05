// Stand-in for the MuPDF library's document core: Apache PDFBox does the opening, sizing and drawing.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Reads the page sizes when opened; each drawPage opens the file again, so no document stays
 * open between calls.
 */
public class MuPDFCore {

    static {
        // PDFBox draws with java.awt, which needs no display when headless.
        System.setProperty("java.awt.headless", "true");
    }

    private final File file;
    private final PointF[] pageSizes;

    /**
     * Throws when the file is missing or is not a PDF that PDFBox can read.
     */
    public MuPDFCore(Context context, String path) throws Exception {
        file = new File(path);
        PDDocument document = PDDocument.load(file);
        try {
            pageSizes = new PointF[document.getNumberOfPages()];
            for (int i = 0; i < pageSizes.length; i++) {
                PDPage page = document.getPage(i);
                // The crop box (the media box when a page has none) is what gets drawn; a page
                // turned by 90 or 270 degrees swaps its width and height.
                PDRectangle box = page.getCropBox();
                if (page.getRotation() % 180 != 0) {
                    pageSizes[i] = new PointF(box.getHeight(), box.getWidth());
                } else {
                    pageSizes[i] = new PointF(box.getWidth(), box.getHeight());
                }
            }
        } finally {
            document.close();
        }
    }

    public int countPages() {
        return pageSizes.length;
    }

    /**
     * The page's size in points (1/72 inch), as drawn.
     */
    public PointF getPageSize(int page) {
        return new PointF(pageSizes[page].x, pageSizes[page].y);
    }

    /**
     * Draws the page scaled to pageW x pageH pixels and copies the patch at (patchX, patchY) of
     * patchW x patchH pixels into the top-left of bm, on a white background.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH, Cookie cookie) throws IOException {
        // The cookie is ignored, so a caller cannot stop a draw part way, unlike MuPDF, where
        // aborting the cookie ends the render early.
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, patchW, patchH);
        graphics.translate(-patchX, -patchY);
        PDDocument document = PDDocument.load(file);
        try {
            new PDFRenderer(document).renderPageToGraphics(page, graphics,
                    pageW / pageSizes[page].x, pageH / pageSizes[page].y);
        } finally {
            graphics.dispose();
            document.close();
        }
        int[] pixels = new int[patchW * patchH];
        image.getRGB(0, 0, patchW, patchH, pixels, 0, patchW);
        bm.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
    }

    /**
     * Releases the document; nothing stays open between calls here, so there is nothing to free.
     */
    public void onDestroy() {
    }

    /**
     * Handed to drawPage by the callers; this stand-in draws each patch in one go.
     */
    public class Cookie {
    }
}
