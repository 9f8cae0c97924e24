// Stand-in for the host's render cache of a comparison session: the drawable pages of both documents.
package com.inet.pdfc.generator.rendercache;

import java.util.HashMap;
import java.util.Map;

import com.inet.pdfc.model.Page;

/**
 * The graphics of the pages of the first and the second document.
 */
public class PdfcRenderCache
{
    private final Map<String, RenderCacheBufferedGraphics> pages = new HashMap<>();

    /**
     * Get the graphics of a page.
     *
     * @param pageIndex the index of the page
     * @param first true for the first document
     * @return the graphics, null if the page was not put
     */
    public synchronized RenderCacheBufferedGraphics getPageGraphics( int pageIndex, boolean first )
    {
        return pages.get( first + ":" + pageIndex );
    }

    /**
     * Put a page into the cache.
     *
     * @param page the page
     * @param first true for the first document
     */
    public synchronized void putPage( Page page, boolean first )
    {
        pages.put( first + ":" + page.getPageIndex(), new RenderCacheBufferedGraphics( page ) );
    }
}
