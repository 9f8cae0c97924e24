// Stand-in for the host's extension type of an OCR plug-in.
package com.inet.pdfc.ocr;

/**
 * Creates the OCR of a plug-in.
 */
public interface OcrFactory
{
    /**
     * @return an OCR usage
     */
    OcrUsage createInstance();

    /**
     * @return the name of the plug-in's OCR
     */
    String getPluginID();
}
