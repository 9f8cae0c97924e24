// Stand-in for the host's word of an hOCR file.
package com.inet.pdfc.parser;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * A word of an hOCR file, an element of the class ocrx_word.
 */
public class HocrWord
{
    private final String text;

    private final Rectangle area;

    private final Font font;

    /**
     * Create a word.
     *
     * @param text the text
     * @param area the bounding box in pixels
     * @param font the font, its size the x_fsize of the word
     */
    public HocrWord( String text, Rectangle area, Font font )
    {
        this.text = text;
        this.area = area;
        this.font = font;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * @return the bounding box in pixels
     */
    public Rectangle getArea()
    {
        return area;
    }

    /**
     * @return the font, its size the x_fsize of the word
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "'" + text + "' " + area + " " + font.getSize();
    }
}
