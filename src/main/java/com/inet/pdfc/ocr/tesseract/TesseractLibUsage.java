/*
 * Runs OCR in-process through the tess4j library, taking language selection, page rendering and
 * scaling of the word boxes from TesseractBase, which calls getWords(BufferedImage) with a
 * rendered grayscale page. The language folder is resolved again on every call, and that step may
 * change the inherited language field before it is handed to Tesseract. tryTesseract replaces the
 * base check, which runs an executable: on Windows it loads the library once, recognises the
 * generated test image and caches the outcome in libAvailable, while elsewhere it returns false.
 */
package com.inet.pdfc.ocr.tesseract;

import com.inet.annotations.InternalApi;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.thread.PdfcSession;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITesseract;
import net.sourceforge.tess4j.TessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;
import net.sourceforge.tess4j.util.LoadLibs;

/**
 * This implementation will use tess4j for OCR.
 */
@InternalApi
public class TesseractLibUsage extends TesseractBase
{

    /**
     * Tri-state cache of the probe: null until tryTesseract has run on Windows, then its result,
     * so the probe runs at most once per instance.
     */
    private Boolean libAvailable = null;

    /**
     * @see com.inet.pdfc.ocr.OcrUsage#getOcrName()
     */
    @Override
    public String getOcrName()
    {
        try
        {
            // Asks the native library for its version through tess4j's JNA binding.
            return "Tesseract " + TessAPI.INSTANCE.TessVersion();
        }
        catch( Exception e )
        {
            return "Tesseract couldn't read version";
        }
    }

    /**
     * Load all words from the passed image.
     *
     * @param img the image
     * @return all words found in the image or a empty list
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only administrative users are allowed to access paths here. | SwingGui should no problem" )
    public List<OcrWord> getWords( BufferedImage img )
    {
        // The session flag is set only when a PdfcSession exists, so the method also works without
        // one.
        if( PdfcSession.hasSession() )
        {
            // mark that OCR is used in this session
            PdfcSession.getSession().getSessionProperties().setProperty( "ocr.active", "true" );
        }
        List<OcrWord> result = new ArrayList<>();
        // getLanguageFolder may switch the language field to the client-locale language or to
        // English, or throw a RuntimeException when no traineddata file is found; the language set
        // on the engine further down is therefore one whose file exists.
        File lang = getLanguageFolder();

        if( LOGGER.isDebug() )
        {
            // JNA's library-load tracing is enabled only while debug logging is on and is set back
            // to false after recognition.
            System.setProperty( "jna.debug_load", "true" );
            LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.defaultFolder",
                                                        lang == null ? lang : lang.getAbsolutePath(),
                                                        ( new File( "." ) ).getAbsolutePath() ) );
            File f = new File( lang, this.language + ".traineddata" );
            LOGGER.debug( "Exist = " + f.exists() );
            LOGGER.debug( "Read Access = " + f.canRead() );

            f = new File( lang, "eng.traineddata" );
            LOGGER.debug( "English Exist = " + f.exists() );
            LOGGER.debug( "English Read Access = " + f.canRead() );
        }

        // A missing folder or image gives an empty list rather than an exception.
        if( lang == null )
        {
            return result;
        }

        if( img == null )
        {
            return result;
        }
        if( LOGGER.isDebug() )
        {
            LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.usedFolder", lang.getAbsolutePath(), getAvailableLanguage(), img ) );
        }

        // A new Tesseract object is created for each image, pointed at the resolved folder and the
        // current language.
        ITesseract instance = new Tesseract();
        instance.setDatapath( lang.getAbsolutePath() );
        instance.setLanguage( language );
        long start = System.currentTimeMillis();

        // RIL_WORD asks for word-level results; the boxes are in image pixels, which the base
        // getWords divides by the render scale afterwards.
        List<Word> words = instance.getWords( img, TessPageIteratorLevel.RIL_WORD );
        for( Word word : words )
        {
            // The font size is the box height in pixels, so a word 42 pixels tall gets a 42-point
            // Arial; text and confidence pass through unchanged.
            result.add( new OcrWord( word.getBoundingBox(), new Font( "Arial", Font.PLAIN, (int)word.getBoundingBox().getHeight() ), word.getText(), word.getConfidence() ) );
        }

        long stop = System.currentTimeMillis();

        LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.timeneeded", stop - start, result.size() ) );
        if( LOGGER.isDebug() )
        {
            System.setProperty( "jna.debug_load", "false" );
        }

        return result;
    }

    /**
     * Tries executing tesseract to see if it works or not.<br>
     * The result will be count for all possible instances
     *
     * @return true, when tesseract works, and false if not
     */
    @Override
    public boolean tryTesseract()
    {
        /*
         * The tesseract Windows implementation will be load via direct access to the library.
         */
        if( libAvailable == null && isWindows() )
        {
            try
            {
                // Asking LoadLibs for the library name doubles as a load check: any Throwable here
                // is cached as unavailable.
                TesseractBase.LOGGER.info( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.load.lib", LoadLibs.getTesseractLibName() ) );
            }
            catch( Throwable e )
            {
                TesseractBase.LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.notload.lib", e ) );
                return libAvailable = false;
            }

            try
            {
                // The probe runs the full recognition path on the 1000x1000 test image; a
                // non-empty word list counts as success.
                List<OcrWord> result = getWords( createTestImage() );
                for( OcrWord word : result )
                {
                    TesseractBase.LOGGER.debug( "Testresult " + word );
                }
                if( !result.isEmpty() )
                {
                    TesseractBase.LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.active" ) );
                    return libAvailable = true;
                }
                TesseractBase.LOGGER.warn( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.disable" ) + TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.noresult" ) );
                // An empty result is cached without returning here, so control reaches the final
                // return, which yields false.
                libAvailable = false;
            }
            catch( Error e )
            {
                // The Error text and each stack frame are joined line by line into the warning
                // message.
                String m = e.toString();
                for( StackTraceElement st : e.getStackTrace() )
                {
                    m += "\n" + st;
                }
                System.setProperty( "jna.debug_load", "false" ); // the lib is not working
                TesseractBase.LOGGER.warn( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseractwin.critical", m ) );
                return libAvailable = false;
            }
        }
        // Off Windows, or while untested, the library counts as unavailable.
        return Boolean.TRUE.equals( libAvailable );
    }
}
