// Stand-in for the host's core plug-in: keeps the OCR languages that the configuration screen offers.
package com.inet.pdfc;

import java.util.ArrayList;
import java.util.List;

import com.inet.pdfc.ocr.OcrFactory;
import com.inet.plugin.DynamicExtensionManager;

/**
 * The core of the comparison server.
 */
public class PDFCCorePlugin
{
    private static volatile List<String> installedOCRLanguages = new ArrayList<>();

    /**
     * Scan the installed languages of the first registered OCR again.
     */
    public static void findInstalledOCRLanguages()
    {
        List<OcrFactory> factories = DynamicExtensionManager.getInstance().get( OcrFactory.class );
        installedOCRLanguages = factories.isEmpty() ? new ArrayList<>() : factories.get( 0 ).createInstance().getInstalledLanguageFiles();
    }

    /**
     * @return the languages found by the last scan
     */
    public static List<String> getInstalledOCRLanguages()
    {
        return new ArrayList<>( installedOCRLanguages );
    }
}
