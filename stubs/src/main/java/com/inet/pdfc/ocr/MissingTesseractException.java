// Stand-in for the host's exception of an OCR that can't be run.
package com.inet.pdfc.ocr;

/**
 * Tesseract is missing or does not work.
 */
public class MissingTesseractException extends RuntimeException
{
    /**
     * Create the exception.
     *
     * @param message the message
     */
    public MissingTesseractException( String message )
    {
        super( message );
    }

    /**
     * Create the exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public MissingTesseractException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
