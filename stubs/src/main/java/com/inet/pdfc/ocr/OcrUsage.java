// Stand-in for the host's interface of an OCR: what the host calls to read the words of scanned pages,
// and the configuration keys of the Tesseract paths.
package com.inet.pdfc.ocr;

import java.io.IOException;
import java.util.List;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.graphics.buffered.GraphicsFilter;
import com.inet.pdfc.model.Page;

/**
 * An OCR that reads the words of a page.
 */
public interface OcrUsage
{
    /** the path of the tesseract program */
    ConfigKey PATHTESSERACT = new ConfigKey( "tesseract.path", "tesseract" );

    /** the folder of the language files; empty for the folder lang/tessdata of the installation */
    ConfigKey PATHLANGUAGE = new ConfigKey( "tesseract.plugin.language", "" );

    /** the current path of the tesseract program */
    ConfigValue PATHTESSERACTVALUE = new ConfigValue( PATHTESSERACT );

    /** the current folder of the language files */
    ConfigValue PATHLANGUAGEVALUE = new ConfigValue( PATHLANGUAGE );

    /**
     * @return the name and version of the OCR
     */
    String getOcrName();

    /**
     * Read the words of a page.
     *
     * @param page the page
     * @param filter the filter of the page's graphics
     * @param first true for the first document of the comparison
     * @return the words with their bounds in page points
     * @throws IOException if the page can't be read
     */
    List<OcrWord> getWords( Page page, GraphicsFilter filter, boolean first ) throws IOException;

    /**
     * @return the installed languages
     */
    List<String> getInstalledLanguageFiles();

    /**
     * @return true if the OCR works
     */
    boolean tryTesseract();

    /**
     * Set the language of the text.
     *
     * @param language the language
     */
    void setLanguage( Language language );
}
