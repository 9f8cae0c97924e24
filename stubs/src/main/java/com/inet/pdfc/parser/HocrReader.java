// Stand-in for the host's reader of hOCR files, the XHTML that Tesseract writes.
package com.inet.pdfc.parser;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an hOCR file.
 */
public class HocrReader
{
    private final File file;

    /**
     * Create a reader.
     *
     * @param file the hOCR file
     */
    public HocrReader( File file )
    {
        this.file = file;
    }

    /**
     * @return true if the file is a temporary file of this server, as the OCR plug-ins write them
     */
    public boolean isInnternalUsage()
    {
        return file.getAbsoluteFile().getParentFile().equals( new File( System.getProperty( "java.io.tmpdir" ) ).getAbsoluteFile() );
    }

    /**
     * Parse the file.
     *
     * @return the parsed XHTML
     * @throws IllegalArgumentException if the file is not readable hOCR, e.g. empty or cut off
     */
    public Document parse()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // the XHTML doctype names a DTD on the web; it is not needed and not loaded
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            return factory.newDocumentBuilder().parse( file );
        }
        catch( Exception e )
        {
            throw new IllegalArgumentException( "Not readable hOCR: " + file + ": " + e.getMessage(), e );
        }
    }
}
