// Stand-in for the host's filter of the graphics of a page; the plug-in only passes it along.
package com.inet.graphics.buffered;

/**
 * Selects which graphics of a page are drawn.
 */
public interface GraphicsFilter
{
}
