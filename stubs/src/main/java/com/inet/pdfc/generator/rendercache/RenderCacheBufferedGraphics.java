// Stand-in for the host's cached graphics of a page: draws the page with PDFBox's renderer.
package com.inet.pdfc.generator.rendercache;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;

import org.apache.pdfbox.rendering.PDFRenderer;

import com.inet.graphics.buffered.GraphicsFilter;
import com.inet.pdfc.model.Page;

/**
 * The graphics of a page.
 */
public class RenderCacheBufferedGraphics
{
    private final Page page;

    /**
     * Create the graphics of a page.
     *
     * @param page the page
     */
    public RenderCacheBufferedGraphics( Page page )
    {
        this.page = page;
    }

    /**
     * Draw the page in points on white paper.
     *
     * @param g the target
     * @param filter the filter of the graphics
     * @throws IOException if the page can't be read
     */
    public void drawTo( Graphics2D g, GraphicsFilter filter ) throws IOException
    {
        g.setBackground( Color.WHITE );
        new PDFRenderer( page.getDocument() ).renderPageToGraphics( page.getPageIndex(), g );
    }
}
