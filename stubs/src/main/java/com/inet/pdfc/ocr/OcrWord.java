// Stand-in for the host's word found by an OCR.
package com.inet.pdfc.ocr;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * A word found by an OCR.
 */
public class OcrWord
{
    private final Rectangle area;

    private final Font font;

    private final String text;

    private final float confidence;

    /**
     * Create a word.
     *
     * @param area the bounds
     * @param font the font
     * @param text the text
     * @param confidence the confidence of the OCR, 0 to 100
     */
    public OcrWord( Rectangle area, Font font, String text, float confidence )
    {
        this.area = area;
        this.font = font;
        this.text = text;
        this.confidence = confidence;
    }

    /**
     * @return the bounds, which the caller may change
     */
    public Rectangle getArea()
    {
        return area;
    }

    /**
     * @return the font
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * @return the confidence of the OCR, 0 to 100
     */
    public float getConfidence()
    {
        return confidence;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "'" + text + "' at " + area.x + "," + area.y + " " + area.width + "x" + area.height + ", " + font.getSize2D() + "pt, confidence "
            + confidence;
    }
}
