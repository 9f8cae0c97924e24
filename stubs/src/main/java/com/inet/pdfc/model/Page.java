// Stand-in for the host's page model: one page of a PDF, read with PDFBox.
package com.inet.pdfc.model;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * A page of a PDF document.
 */
public class Page
{
    private final PDDocument document;

    private final int pageIndex;

    /**
     * Create a page.
     *
     * @param document the document
     * @param pageIndex the index of the page, 0 based
     */
    public Page( PDDocument document, int pageIndex )
    {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /**
     * @return the document of the page
     */
    public PDDocument getDocument()
    {
        return document;
    }

    /**
     * @return the index of the page, 0 based
     */
    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * @return the width in points
     */
    public double getWidth()
    {
        return box().getWidth();
    }

    /**
     * @return the height in points
     */
    public double getHeight()
    {
        return box().getHeight();
    }

    /**
     * @return the resolution of the page coordinates
     */
    public int getDPI()
    {
        return 72;
    }

    private PDRectangle box()
    {
        return document.getPage( pageIndex ).getCropBox();
    }
}
