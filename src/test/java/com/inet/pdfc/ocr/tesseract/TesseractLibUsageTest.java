/*
 * Runs OCR through the library usage that the plug-in's Windows factory creates, on the drawn test
 * image and inside a comparison session. It checks the words, their boxes, the font size, the
 * confidence and the session flag that marks OCR as used. The after-method only closes the
 * session; the language folder set here stays set.
 */
package com.inet.pdfc.ocr.tesseract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.thread.PdfcSession;

/**
 * OCR through tess4j's direct library integration.
 */
public class TesseractLibUsageTest
{
    /**
     * Close the session of this thread.
     */
    @After
    public void restore()
    {
        PdfcSession.close();
    }

    /**
     * The library reads the words of an image in a comparison session.
     */
    @Test
    public void wordsThroughLibrary()
    {
        // The folder is set before the instance is created, through the same property the engine
        // tests use.
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), TesseractEngineTest.TESSDATA );
        // Created straight from the factory field, not looked up among the registered extensions.
        TesseractLibUsage usage = (TesseractLibUsage)TesseractPlugin.windowsFactory.createInstance();
        // Opened before getWords, which is expected to set ocr.active in this session's
        // properties.
        PdfcSession.open();

        List<OcrWord> words = usage.getWords( usage.createTestImage() );
        List<String> texts = new ArrayList<>();
        words.forEach( word -> texts.add( word.getText() ) );
        assertEquals( List.of( "That", "is", "a", "TEST!" ), texts );
        OcrWord that = words.get( 0 );
        // the test image draws the text with its baseline at 200, 200
        assertEquals( 200, that.getArea().x, 3 );
        // Image boxes keep a top y and a positive height, so the bottom edge is y + height. The
        // page boxes in the engine tests have their y at the bottom and a negative height instead.
        assertEquals( 200, that.getArea().y + that.getArea().height, 3 );
        // The font size equals the box height exactly here.
        assertEquals( that.getArea().height, that.getFont().getSize() );
        assertTrue( that.getConfidence() > 50 );
        assertEquals( "true", PdfcSession.getSession().getSessionProperties().getProperty( "ocr.active" ) );

        // The library reports its name with a capital T.
        assertTrue( usage.getOcrName(), usage.getOcrName().matches( "Tesseract 5\\.[0-9.]+" ) );
        assertTrue( usage.getInstalledLanguageFiles().containsAll( List.of( "eng", "deu" ) ) );
        // off Windows the library is not activated: the test reports it unavailable
        assertFalse( usage.tryTesseract() );
    }
}
