// Stand-in for the host's language tables: Tesseract codes (ISO 639-2/T) and ISO 639-1 codes, computed by java.util.Locale.
package com.inet.pdfc.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The language codes of Tesseract and of ISO 639-1.
 */
public class LanguageValues
{
    /** Tesseract code to ISO 639-1, e.g. deu to de */
    public static final Map<String, String> TESS_MAP = new HashMap<>();

    /** ISO 639-1 to Tesseract code, e.g. de to deu */
    public static final Map<String, String> ISO_TO_TESS = new HashMap<>();

    static
    {
        for( String iso : Locale.getISOLanguages() )
        {
            String tess = new Locale( iso ).getISO3Language();
            TESS_MAP.put( tess, iso );
            ISO_TO_TESS.put( iso, tess );
        }
    }
}
