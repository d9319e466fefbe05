/*
 * Stand-in for PDFjet's TextColumn, which the served open-source edition (com.hynnet:pdfjet 5.75)
 * does not hold: it lays its paragraphs' lines top down from its position, one line under the
 * other, each at its font's height.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextColumn {
    private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();
    private double x;
    private double y;
    private double width;
    private double height;

    public void addParagraph(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Width and height are kept but never read, so lines are neither wrapped nor cut off, unlike
     * PDFjet, which fits the text to the column.
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void drawOn(Page page) throws Exception {
        double lineTop = y;
        for (Paragraph paragraph : paragraphs) {
            for (TextLine line : paragraph.list) {
                Font font = line.getFont();
                line.setPosition(x, lineTop + font.getAscent());
                line.drawOn(page);
                lineTop += font.getBodyHeight();
            }
        }
    }
}
