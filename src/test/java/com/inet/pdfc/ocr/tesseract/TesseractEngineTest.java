/*
 * Runs the Tesseract plug-in against a real tesseract installation that uses the Debian tessdata
 * folder. The class setup registers and initialises the plug-in, then keeps the instance from the
 * first OCR factory in a static field that all tests share. Configuration reaches the engine
 * through system properties: tests change them, and the after-method resets them along with the
 * thread's client locale and the comparison session that page OCR needs. The tests cover word
 * boxes on a drawn PDF page, language fallback, the language folder, the program check, a retry
 * after unreadable hOCR, command splitting, the error channel and the scaling from 300 dpi pixels
 * to page points.
 */
package com.inet.pdfc.ocr.tesseract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.http.servlet.ClientLocale;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.ocr.Language;
import com.inet.pdfc.ocr.MissingTesseractException;
import com.inet.pdfc.ocr.OcrFactory;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;

/**
 * OCR through the installed tesseract program, as the host gets it from the plug-in.
 */
public class TesseractEngineTest
{
    /** the language folder of Debian's tesseract-ocr packages */
    static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    /**
     * Created once in loadPlugin and shared by all tests. languagesVersionAndCheck changes the
     * program path after this instance exists and still expects the new path to take effect, so
     * the instance has to read its paths at each call.
     */
    private static OcrUsage usage;

    /**
     * Load the plug-in as the host does.
     */
    @BeforeClass
    public static void loadPlugin()
    {
        // Set before any step of the plug-in runs, so no part of the setup sees the default
        // folder.
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), TESSDATA );
        TesseractPlugin plugin = new TesseractPlugin();
        // The extension is registered before init, as the host calls them. Afterwards the OCR
        // factory list holds the plug-in's factory, and wordsOfPdfPage expects that factory's
        // instance to be a TesseractEngine.
        plugin.registerExtension( ServerPluginManager.getInstance() );
        plugin.init( ServerPluginManager.getInstance() );
        usage = DynamicExtensionManager.getInstance().get( OcrFactory.class ).get( 0 ).createInstance();
    }

    /**
     * Restore the configuration and the client of this thread.
     */
    @After
    public void restore()
    {
        // Clearing the program path returns it to its default. The language folder is set back
        // rather than cleared, because languageFolder clears it and the default lang/tessdata
        // under the working directory holds no language files.
        System.clearProperty( OcrUsage.PATHTESSERACT.getKey() );
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), TESSDATA );
        // A null locale removes the client language that languageFallback sets, so the next test
        // starts without one.
        ClientLocale.setThreadLocale( null );
        PdfcSession.close();
    }

    /**
     * The words of a PDF page come back with their bounds in page points.
     */
    @Test
    public void wordsOfPdfPage() throws Exception
    {
        assertTrue( usage instanceof TesseractEngine );
        // Page OCR runs inside a comparison session, which the after-method closes again.
        PdfcSession.open();
        try( PDDocument document = new PDDocument() )
        {
            // An A4 page is about 595.28 by 841.89 points.
            PDPage pdfPage = new PDPage( PDRectangle.A4 );
            document.addPage( pdfPage );
            try( PDPageContentStream content = new PDPageContentStream( document, pdfPage ) )
            {
                content.beginText();
                // The size 24 is checked again at the end against the font size that the OCR
                // derives from the words.
                content.setFont( new PDType1Font( Standard14Fonts.FontName.HELVETICA ), 24 );
                // baseline 100 points below the top edge
                content.newLineAtOffset( 72, PDRectangle.A4.getHeight() - 100 );
                content.showText( "Quick brown foxes" );
                content.endText();
            }
            // Renders page 0 and recognises it. The words are expected in reading order, with
            // boxes in page points and the origin at the top left, since a baseline 100 points
            // below the top comes back as y 100.
            List<OcrWord> words = usage.getWords( new Page( document, 0 ), null, true );
            List<String> texts = new ArrayList<>();
            words.forEach( word -> texts.add( word.getText() ) );
            assertEquals( List.of( "Quick", "brown", "foxes" ), texts );
            Rectangle quick = words.get( 0 ).getArea();
            // A tolerance of 2 points absorbs the rounding of pixel boxes at 300 dpi, where one
            // pixel is 0.24 points.
            assertEquals( 72, quick.x, 2 );
            // y is the bottom edge of the word box: the baseline for "brown", whose box is as high as its ascenders
            Rectangle brown = words.get( 1 ).getArea();
            assertEquals( 100, brown.y, 2 );
            // The height is negative because the box reaches up from y. 17 of the 24 points is
            // about the ascender height of Helvetica, 0.72 of the size.
            assertEquals( -17, brown.height, 2 );
            // The derived size must land within 2 points of the 24 used to draw the text.
            assertEquals( 24, words.get( 0 ).getFont().getSize(), 2 );
        }
    }

    /**
     * A language without its file falls back to the client's language, then to English.
     */
    @Test
    public void languageFallback()
    {
        // A fresh engine rather than the shared one, so the language changes made here stay in
        // this test.
        TesseractEngine engine = new TesseractEngine();
        engine.setLanguage( Language.GERMAN );
        // The configured folder comes back as given. The deu file exists there, so German stays
        // deu.
        assertEquals( TESSDATA, engine.getLanguageFolder().getPath() );
        assertEquals( "deu", engine.language );

        ClientLocale.setThreadLocale( Locale.GERMANY );
        // French has no file among the installed deu, eng and osd. The test calls
        // getLanguageFolder before reading language and expects the fallback to the client's
        // German by then.
        engine.setLanguage( Language.FRENCH );
        engine.getLanguageFolder();
        assertEquals( "deu", engine.language );

        ClientLocale.setThreadLocale( Locale.ITALY );
        // An Italian client has no ita file either, so English is the last resort.
        engine.setLanguage( Language.FRENCH );
        engine.getLanguageFolder();
        assertEquals( "eng", engine.language );

        // Null becomes eng at once, without a call to getLanguageFolder.
        engine.setLanguage( null );
        assertEquals( "eng", engine.language );
    }

    /**
     * A configured folder is used as given; without one the folder lang/tessdata of the installation must exist.
     */
    @Test
    public void languageFolder() throws Exception
    {
        // An empty temp folder is configured: it exists but holds no traineddata file.
        File folder = Files.createTempDirectory( "tessdata" ).toFile();
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), folder.getPath() );
        try
        {
            new TesseractEngine().getLanguageFolder();
            fail( "no language file in the folder" );
        }
        catch( RuntimeException e )
        {
            // The message is expected to carry the folder's absolute path.
            assertTrue( e.getMessage(), e.getMessage().contains( folder.getAbsolutePath() ) );
        }
        // One symbolic link to the installed English file is enough for the folder to be accepted.
        // It is returned as the same path, not as a child or a canonical path.
        Files.createSymbolicLink( new File( folder, "eng.traineddata" ).toPath(), new File( TESSDATA, "eng.traineddata" ).toPath() );
        assertEquals( folder, new TesseractEngine().getLanguageFolder() );

        // Without the property, the default is lang/tessdata below the installation folder, here
        // the working directory. The test expects that folder to be missing and an
        // IllegalStateException that names its absolute path.
        System.clearProperty( OcrUsage.PATHLANGUAGE.getKey() );
        try
        {
            new TesseractEngine().getLanguageFolder();
            fail( "the working directory has no lang/tessdata" );
        }
        catch( IllegalStateException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( new File( "lang", "tessdata" ).getAbsolutePath() ) );
        }
    }

    /**
     * Installed languages, version and the check of the program.
     */
    @Test
    public void languagesVersionAndCheck()
    {
        // The language files of the configured folder are listed by their base names.
        List<String> languages = usage.getInstalledLanguageFiles();
        assertTrue( languages.toString(), languages.containsAll( List.of( "eng", "deu" ) ) );
        // The name is expected in lowercase here. TesseractLibUsageTest expects a capital T for
        // the library.
        assertTrue( usage.getOcrName(), usage.getOcrName().matches( "tesseract 5\\.[0-9.]+" ) );
        assertTrue( usage.tryTesseract() );

        // The path is set after the shared instance was created, and the after-method clears it
        // again.
        System.setProperty( OcrUsage.PATHTESSERACT.getKey(), "/nonexistent/tesseract" );
        try
        {
            usage.tryTesseract();
            fail( "the program does not start" );
        }
        catch( MissingTesseractException e )
        {
            // The exception message has to name the configured path.
            assertTrue( e.getMessage(), e.getMessage().contains( "/nonexistent/tesseract" ) );
        }
    }

    /**
     * When the hOCR file can't be read, the recognition is tried again with the LSTM engine.
     */
    @Test
    public void retryWithLstm() throws Exception
    {
        File folder = Files.createTempDirectory( "tesseract" ).toFile();
        // The script appends each argument list to calls as one line, so the test can count the
        // runs and see their options.
        File calls = new File( folder, "calls" );
        File program = new File( folder, "tesseract" );
        // writes cut-off hOCR unless asked for the LSTM engine
        Files.writeString( program.toPath(), "#!/bin/sh\necho \"$@\" >> " + calls + "\n"
            + "case \"$*\" in *'--oem 1'*) exec /usr/bin/tesseract \"$@\";; esac\n"
            + "printf '<html><body' > \"$4.hocr\"\n" );
        // The script writes "$4.hocr", so the engine's command must pass the output base as the
        // fourth argument. The real program gets the same arguments through exec.
        assertTrue( program.setExecutable( true ) );
        System.setProperty( OcrUsage.PATHTESSERACT.getKey(), program.getPath() );

        // Two engines: one only draws the test image, and the other reads it through the fake
        // program. The last word of the test image is TEST!.
        List<OcrWord> words = new TesseractEngine().getWords( new TesseractEngine().createTestImage() );
        assertEquals( "TEST!", words.get( words.size() - 1 ).getText() );
        List<String> lines = Files.readAllLines( calls.toPath() );
        // Exactly two runs are expected: the first with the default engine mode, which yields
        // unreadable hOCR, then one retry ending with --oem 1.
        assertEquals( 2, lines.size() );
        assertFalse( lines.get( 0 ).contains( "--oem 1" ) );
        assertTrue( lines.get( 1 ).endsWith( "--oem 1" ) );
    }

    /**
     * A quoted part of a command stays one argument.
     */
    @Test
    public void splitCommand()
    {
        // Double quotes join words with spaces into one argument and are dropped. Backslashes stay
        // as written, and two spaces in a row give no empty argument.
        assertArrayEquals( new String[] { "C:\\Program Files\\t.exe", "--tessdata-dir", "/a b/c", "x" },
                           TesseractBase.splitCommand( "\"C:\\Program Files\\t.exe\"  --tessdata-dir \"/a b/c\" x" ) );
        // An empty quoted string adds no argument.
        assertArrayEquals( new String[] { "tesseract", "--version" }, TesseractBase.splitCommand( "tesseract --version \"\"" ) );
    }

    /**
     * Known informational lines on the error channel are the result; any other line there is an error.
     */
    @Test
    public void executeCommandErrorChannel()
    {
        // sh -c with its script in double quotes relies on splitCommand keeping that script as one
        // argument. Standard output is returned, and no error is expected although an unknown
        // line, Other, is on the error channel.
        assertEquals( "out\n", TesseractBase.executeCommand( "sh -c \"echo out; echo Other >&2\"" ) );
        // With nothing on standard output, the known informational line becomes the result with
        // its newline. The empty line after it is ignored.
        assertEquals( "Estimating resolution as 174\n",
                      TesseractBase.executeCommand( "sh -c \"echo 'Estimating resolution as 174' >&2; echo >&2\"" ) );
        try
        {
            // A known and an unknown line together: the exception message carries the unknown line
            // and leaves out the known one.
            TesseractBase.executeCommand( "sh -c \"echo 'Estimating resolution as 174' >&2; echo 'Error: no image' >&2\"" );
            fail( "an unknown line on the error channel" );
        }
        catch( MissingTesseractException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( "Error: no image" ) );
            assertFalse( e.getMessage(), e.getMessage().contains( "Estimating" ) );
        }
    }

    /**
     * Word bounds in pixels of the 300 dpi image are scaled back to page points.
     */
    @Test
    public void scaleWordBounds() throws Exception
    {
        // Only the image overload is overridden, so the page overload has to render the page and
        // hand the image to it. The asserts inside check the render size.
        TesseractBase fixed = new TesseractEngine()
        {
            @Override
            public List<OcrWord> getWords( BufferedImage image )
            {
                // 595 × 300 / 72 = 2479.17 and 842 × 300 / 72 = 3508.33 pixels. The expected 2480
                // and 3509 are both rounded up.
                assertEquals( 2480, image.getWidth() );
                assertEquals( 3509, image.getHeight() );
                // An image box of 300, 600, 150 by 60 pixels, with a top y and a positive height.
                // List.of alone would be immutable, so the copy keeps the returned list
                // changeable.
                return new ArrayList<>( List.of( new OcrWord( new Rectangle( 300, 600, 150, 60 ), null, "word", 90 ) ) );
            }
        };
        PdfcSession.open();
        try( PDDocument document = new PDDocument() )
        {
            document.addPage( new PDPage( new PDRectangle( 595, 842 ) ) );
            Rectangle area = fixed.getWords( new Page( document, 0 ), null, false ).get( 0 ).getArea();
            // One pixel is 72 / 300 = 0.24 points: x 300 gives 72, width 150 gives 36, height 60
            // gives 14.4. y becomes the bottom edge, (600 + 60) × 0.24 = 158.4. The expected 158
            // and -14 show the fractions dropped and the height turned upward.
            assertEquals( new Rectangle( 72, 158, 36, -14 ), area );
        }
    }
}
