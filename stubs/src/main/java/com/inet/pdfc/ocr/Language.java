// Stand-in for the host's OCR languages.
package com.inet.pdfc.ocr;

/**
 * A language of the text that the OCR reads.
 */
public enum Language
{
    /** English */
    ENGLISH( "eng" ),
    /** German */
    GERMAN( "deu" ),
    /** French */
    FRENCH( "fra" ),
    /** Spanish */
    SPANISH( "spa" ),
    /** Italian */
    ITALIAN( "ita" ),
    /** Dutch */
    DUTCH( "nld" ),
    /** Portuguese */
    PORTUGUESE( "por" ),
    /** Russian */
    RUSSIAN( "rus" ),
    /** Japanese */
    JAPANESE( "jpn" ),
    /** Simplified Chinese */
    CHINESE_SIMPLIFIED( "chi_sim" );

    private final String tesseract;

    Language( String tesseract )
    {
        this.tesseract = tesseract;
    }

    /**
     * @return the Tesseract code of the language
     */
    public String getTesseract()
    {
        return tesseract;
    }
}
