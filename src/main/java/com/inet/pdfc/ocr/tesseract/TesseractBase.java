package com.inet.pdfc.ocr.tesseract;

import com.inet.annotations.InternalApi;
import com.inet.classloader.BaseLocator;
import com.inet.graphics.buffered.GraphicsFilter;
import com.inet.http.servlet.ClientLocale;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.pdfc.config.LanguageValues;
import com.inet.pdfc.generator.rendercache.PdfcRenderCache;
import com.inet.pdfc.generator.rendercache.RenderCacheBufferedGraphics;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.ocr.Language;
import com.inet.pdfc.ocr.MissingTesseractException;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.thread.PdfcSession;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Base class for the Tesseract based OCR implementations.
 */
@InternalApi
public abstract class TesseractBase implements OcrUsage
{
    /**
     * We use an own Logger name.
     */
    public static final String LOGGER_NAME = "OCRExtension";

    /**
     * The {@link Logger}.
     */
    public static final Logger LOGGER = LogManager.getLogger( LOGGER_NAME );

    /**
     * The language used by Tesseract interance.
     */
    protected String language = "eng";

    /**
     * Display names of the languages for which the missing language file error was already logged.
     */
    private static Set<String> displayedLanguages = Collections.synchronizedSet( new HashSet<String>() );

    /**
     * Possible locations of an installed tesseract executable.
     */
    private static final HashSet<String> tesseractPaths = new HashSet<String>();

    {
        // These run on every construction, but the set is static and a HashSet, so repeats are
        // ignored. Iteration order is unspecified, so when both paths exist it is not fixed which
        // one is returned.
        tesseractPaths.add( "/usr/bin/tesseract" );
        tesseractPaths.add( "/usr/local/bin/tesseract" );
    }

    /**
     * Add the passed language to Tesseract.
     *
     * @param language the language
     */
    public void setLanguage( Language language )
    {
        // A null language keeps the previously set value; only a debug message is written.
        if( language == null )
        {
            LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseract.notSupported", language ) );
            return;
        }
        this.language = language.getTesseract();
    }

    /**
     * Get all paths of the language folders.
     *
     * @return the language folders paths
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only administrative users are allowed to access paths here. | SwingGui should no problem" )
    private List<File> getLanguageFolders()
    {
        List<File> folderList = new ArrayList<>();
        // A configured language path is used as the only folder without checking that it exists.
        File dataPath = new File( PATHLANGUAGEVALUE.get() );
        if( !PATHLANGUAGEVALUE.get().isEmpty() )
        {
            folderList.add( dataPath );
            return folderList;
        }

        // Without a configured path the fallback is the folder lang/tessdata under the base
        // directory. It must exist, so the returned list is never empty.
        File inetPath = new File( BaseLocator.getBaseDirectory().createChild( "lang" ).getPath() );
        dataPath = new File( inetPath, "tessdata" );
        if( dataPath.exists() )
        {
            folderList.add( dataPath );
        }
        if( folderList.isEmpty() )
        {
            throw new IllegalStateException( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.languagepath.error", dataPath.getAbsolutePath() ) );
        }
        return folderList;
    }

    /**
     * Get the path to use for Tesseract language file.
     * <p>If no language file for the current language exists, the language of the client locale is used and then English.</p>
     *
     * @return the path for the language files
     * @throws RuntimeException if no usable language file is found
     */
    protected File getLanguageFolder()
    {
        // Fallback order: the set language, then the client locale's language, then English. The
        // field language is overwritten by each fallback, so later calls start from the language
        // that was found.
        List<File> folderList = getLanguageFolders();
        for( File data : folderList )
        {
            if( hasLanguageFile( data, language ) )
            {
                return data;
            }
        }
        String iso = LanguageValues.TESS_MAP.get( language );
        // Codes longer than three characters are retried by their prefix, e.g. "chi_sim" is looked
        // up as "chi".
        if( iso == null && language.length() > 3 )
        {
            iso = LanguageValues.TESS_MAP.get( language.substring( 0, 3 ) );
        }

        if( iso == null )
        {
            LOGGER.error( "Language unknow for " + language );
        }
        // The display name is only used in the log messages and as the key for the once-only
        // logging in displayedLanguages.
        Locale languageLocale = new Locale( iso == null ? "eng" : iso );
        String languageName = languageLocale.getDisplayLanguage();

        // check use client locale:
        language = LanguageValues.ISO_TO_TESS.get( ClientLocale.getThreadLocale().getLanguage() );
        for( File data : folderList )
        {
            if( hasLanguageFile( data, language ) )
            {
                // Each missing language is reported only once per JVM, keyed by its display name.
                if( !displayedLanguages.contains( languageName ) )
                {
                    String displayName = new Locale( LanguageValues.TESS_MAP.get( language ) ).getDisplayLanguage();
                    LOGGER.error( "There is no language file for " + languageName
                                      + " installed in the Tesseract data folder. OCR will use the current user language of "
                                      + displayName + " instead." );
                    // display error once
                    displayedLanguages.add( languageName );
                }
                return data;
            }
        }
        // check english:
        language = "eng";
        for( File data : folderList )
        {
            if( hasLanguageFile( data, language ) )
            {
                if( !displayedLanguages.contains( languageName ) )
                {
                    LOGGER.error( "There is no language file for " + languageName
                                      + " installed in the Tesseract data folder. OCR will use the default language of English instead." );
                    displayedLanguages.add( languageName );
                }
                return data;
            }
        }

        // The error names the first language folder, or the working directory if the list is
        // empty.
        String folderPath = folderList.isEmpty() ? ( new File( "." ) ).getAbsolutePath() : folderList.get( 0 ).getAbsolutePath();
        throw new RuntimeException( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseract.error", language, folderPath ) );
    }

    /**
     * Check the passed path has an language file for the passed iso language.
     *
     * @param data the data path
     * @param iso the iso language
     * @return true if the passed path contains a language file with the passed name
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only administrative users are allowed to access paths here. | SwingGui should no problem" )
    private boolean hasLanguageFile( File data, String iso )
    {
        return new File( data, iso + ".traineddata" ).exists();
    }

    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only administrative users are allowed to access paths here. | SwingGui should no problem" )
    protected String getAvailableLanguage()
    {
        String result = "";
        // getLanguageFolder throws instead of returning null when no usable language file exists.
        File dataPath = getLanguageFolder();
        if( dataPath == null )
        {
            return "no language available";
        }

        // Every file name containing ".traineddata" adds its name plus a comma. For example,
        // eng.traineddata and deu.traineddata give "eng,deu," before the trailing comma is cut.
        for( String listFile : Objects.requireNonNull( dataPath.list() ) )
        {
            if( listFile.contains( ".traineddata" ) )
            {
                result += listFile.replace( ".traineddata", "," );
            }
        }

        if( result.endsWith( "," ) )
        {
            result = result.substring( 0, result.length() - 1 );
        }

        return result;
    }

    /**
     * @see com.inet.pdfc.ocr.OcrUsage#getWords(com.inet.pdfc.model.Page,
     *      com.inet.graphics.buffered.GraphicsFilter, boolean)
     */
    public List<OcrWord> getWords( Page page, GraphicsFilter filter, boolean first ) throws IOException
    {
        // A null page yields an empty, modifiable list.
        if( page == null )
        {
            return new ArrayList<OcrWord>();
        }

        // render with 300 DPI, but at most 10000 pixels in each direction
        double scale = 300.0 / page.getDPI();
        // Example: page DPI 72 gives scale 300/72 ≈ 4.1667, so a 595 x 842 page renders at 2480 x
        // 3509 pixels.
        int width = (int)Math.ceil( page.getWidth() * scale );
        int height = (int)Math.ceil( page.getHeight() * scale );
        // Shrinks the scale by 1% per step until both sides are at most 10000 pixels. The final
        // scale is also used to map words back.
        while( width > 10000 || height > 10000 )
        {
            scale = scale * 0.99;
            width = (int)Math.ceil( page.getWidth() * scale );
            height = (int)Math.ceil( page.getHeight() * scale );
        }

        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        PdfcRenderCache renderCache = PdfcSession.getSession().getStoreMap();
        RenderCacheBufferedGraphics pageGraphics = renderCache.getPageGraphics( page.getPageIndex(), first );
        // On a cache miss the page is put into the session render cache and fetched again. Drawing
        // relies on the second lookup returning graphics.
        if( pageGraphics == null )
        {
            renderCache.putPage( page, first );
            pageGraphics = renderCache.getPageGraphics( page.getPageIndex(), first );
        }
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.scale( scale, scale );
        pageGraphics.drawTo( g, filter );

        // Remove Alpha to get normal
        BufferedImage outImage = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_GRAY );

        for( int x = 0; x < width; x++ )
        {
            for( int y = 0; y < height; y++ )
            {
                int rgb = image.getRGB( x, y );
                // Only the colour channels are kept when copying into the gray image that is
                // passed to the OCR.
                outImage.setRGB( x, y, rgb & 0x00FFFFFF );
            }
        }

        try
        {
            List<OcrWord> result = getWords( outImage );
            scaleWords( result, scale );
            return result;
        }
        catch( Error e )
        {
            // A native failure surfaces as an Error with "Invalid memory access". It is turned
            // into a message naming the first or second document; every other Error is rethrown
            // unchanged.
            if( e.getMessage() != null && e.getMessage().toLowerCase().contains( "Invalid memory access".toLowerCase() ) )
            {
                throw new RuntimeException(
                    TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseract.error.invalidMemory", first
                                                                                                        ? TesseractPlugin.MSGUSAGE.getMsg( "pdfc.first" )
                                                                                                        : TesseractPlugin.MSGUSAGE.getMsg( "pdfc.second" ) ) );
            }
            throw e;
        }
    }

    /**
     * Implementations return word bounds in pixels of the passed image; getWords(Page, ...) scales
     * them back.
     */
    public abstract List<OcrWord> getWords( BufferedImage image );

    /**
     * Scale the bounds of all words back to the original PDF coordinates
     *
     * @param words
     *            for scaling
     * @param scale
     *            scaling factor
     */
    private void scaleWords( List<OcrWord> words, double scale )
    {
        for( OcrWord word : words )
            scaleWord( word, scale );
    }

    private void scaleWord( OcrWord word, double scale )
    {
        Rectangle area = word.getArea();
        // Pixel bounds are divided by the render scale and truncated to int. The result has y at
        // the bottom edge and a negative height. Example with scale 2: (100, 200, 50, 20) becomes
        // (50, 110, 25, -10).
        double x = area.x / scale;
        double y = area.y / scale;
        double w = area.width / scale;
        double h = area.height / scale;
        word.getArea().setBounds( (int)x, (int)( y + h ), (int)w, (int)-h );
    }

    /**
     * @see com.inet.pdfc.ocr.OcrUsage#getInstalledLanguageFiles()
     */
    @Override
    public List<String> getInstalledLanguageFiles()
    {
        // The language list is comma separated; an empty string gives an empty list rather than
        // one empty entry.
        String result = getAvailableLanguage();
        if( result.isEmpty() )
        {
            return new ArrayList<>();
        }
        return new ArrayList<String>( Arrays.asList( result.split( "," ) ) );
    }

    /**
     * Read the error output of the passed process.
     *
     * @param process the Java process instance
     * @return the error as return
     */
    public static String readErrorProcess( Process process )
    {
        BufferedReader is = new BufferedReader( new InputStreamReader( process.getErrorStream() ) );
        return readStream( is );
    }

    /**
     * Read the output of the passed process.
     *
     * @param process the Java process instance
     * @return the return of the process
     */
    public static String readProcess( Process process )
    {
        BufferedReader is = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
        return readStream( is );
    }

    /**
     * Read the complete BufferedReader into String instance.
     *
     * @param is the reader
     * @return the reader content as String
     */
    private static String readStream( BufferedReader is )
    {
        String line;
        String result = "";
        try
        {
            while( ( line = is.readLine() ) != null )
            {
                // Every line, including the last, is followed by "\n". On an IOException the text
                // read so far is returned.
                result += line + "\n";
            }
        }
        catch( IOException e )
        {
            LOGGER.warn( "Programm error cann't be read '" + result + "'\n" + e );
        }
        return result;
    }

    /**
     * Is this a Windows system?
     *
     * @return true if Windows
     */
    public static boolean isWindows()
    {
        String name = System.getProperty( "os.name" );
        return name != null && name.toLowerCase().contains( "windows" );
    }

    /**
     * Get the Command to create for tesseract.
     *
     * <p>If the tesseract path is the default path the known installation paths are checked and the first existing one is used.</p>
     * <p>For Windows the configured path is quoted.</p>
     *
     * @return the tesseract command.
     */
    public String getTesseractCommand()
    {
        String cmd = PATHTESSERACTVALUE.get();
        if( isWindows() )
        {
            // On Windows the path is quoted so that splitCommand keeps a path with spaces as one
            // argument. The known Unix paths are not checked there.
            return "\"" + cmd + "\"";
        }

        // Only the unchanged default is replaced by the first existing known path; a configured
        // path is always used as given.
        if( cmd.equals( PATHTESSERACT.getDefault() ) )
        {
            for( String possible : tesseractPaths )
            {
                try
                {
                    if( new File( possible ).exists() )
                    {
                        return possible;
                    }
                }
                catch( Throwable t )
                {
                    LOGGER.warn( "No check for " + possible );
                }
            }
            return cmd;
        }
        return cmd;
    }

    /**
     * Get the Tesseract version.
     *
     * @return the version or 'command not found' error message
     */
    public String getVersion()
    {
        String notFound = TesseractPlugin.MSGUSAGE.getMsg( "tesseract.notfound" );
        String result;
        try
        {
            result = executeCommand( getTesseractCommand() + " --version" );
        }
        catch( MissingTesseractException e )
        {
            return notFound;
        }
        // Output containing "Command" is treated as not found. Otherwise only the first output
        // line is returned.
        if( result.contains( "Command" ) )
        { // begins after error message with "Command.."
            return notFound;
        }
        else
        {
            return result.split( "\n" )[0];
        }
    }

    /**
     * Execute the passed command by starting new Java Process and wait until it is down.
     *
     * @param command the command to execute
     * @return the process console output
     */
    @SuppressFBWarnings( value = "COMMAND_INJECTION", justification = "No command injection possible because they are define internal." )
    public static String executeCommand( String command )
    {
        String result = "Command error '" + command + "'";
        try
        {
            LOGGER.debug( "Execute = " + Arrays.toString( splitCommand( command ) ) );
            ProcessBuilder pb = new ProcessBuilder( splitCommand( command ) );
            if( !isWindows() )
            {
                // SHELL is set only if the environment does not already define it.
                pb.environment().putIfAbsent( "SHELL", "/bin/sh" );
            }
            Process process = pb.start();

            // Polls every 100 ms for at most 6000 rounds, i.e. 600000 ms or 10 minutes. Output is
            // read only after this loop ends.
            int maxTime = 600000;
            int i = 0;
            while( process.isAlive() && i < maxTime / 100 )
            {
                // wait until process is down
                Thread.sleep( 100 );
                i++;
            }
            // On a timeout the process is ended and logged. The output is still read and returned
            // afterwards.
            if( i == maxTime / 100 )
            {
                // give a message when configuration path are not correct.
                LOGGER.error( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.configuration.error", command ) );
                process.destroyForcibly();
            }
            result = readProcess( process );

            if( result.isEmpty() )
            {
                // the process may write its information into the error channel
                String temp = readErrorProcess( process );
                String messages = "";
                String errorMessage = "";
                String[] strings = temp.split( "\n" );
                for( String split : strings )
                {
                    if( split.trim().isEmpty() )
                    {
                        continue;
                    }
                    // known informational lines are not treated as errors
                    if( split.endsWith( "with Leptonica" ) || split.startsWith( "Warning: Invalid resolution" ) || split.startsWith( "Estimating resolution" ) )
                    {
                        messages += split + "\n";
                    }
                    else
                    {
                        errorMessage += split + "\n";
                    }
                }
                LOGGER.debug( "Error filtered '" + messages + "'" );
                if( !errorMessage.isEmpty() )
                {
                    LOGGER.debug( "Process Error channel '" + errorMessage + "'" );
                    throw new MissingTesseractException( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.error.unexpected", errorMessage ) );
                }
                // With empty standard output, the result is the filtered informational lines,
                // which may be empty.
                result = messages;
            }
        }
        catch( IOException | InterruptedException e )
        {
            LOGGER.warn( result + "'\n" + e );
            // A start failure or an interrupt is reported as a missing Tesseract, never as a
            // return value.
            throw new MissingTesseractException( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.error.notesseract", e ) );
        }
        return result;
    }

    /**
     * Parse the command.
     *
     * @param command to create
     * @return splitted command
     */
    public static String[] splitCommand( String command )
    {
        List<String> values = new ArrayList<>();
        boolean quoted = false;
        // Splitting on quotes makes every odd segment a quoted part. Example: "\"C:\\Program
        // Files\\t.exe\" --version" gives ["C:\\Program Files\\t.exe", "--version"].
        for( String string : command.split( "\"" ) )
        {

            string = string.trim();
            if( !quoted )
            {
                // Outside quotes, arguments are split on single spaces and empty pieces are
                // dropped.
                String[] strings = string.split( " " );
                for( String split : strings )
                {
                    if( !split.trim().isEmpty() )
                    {
                        values.add( split.trim() );
                    }
                }
            }
            else
            {
                // A quoted part is kept whole but trimmed; an empty quoted part is dropped.
                if( !string.isEmpty() )
                {
                    values.add( string );
                }
            }
            quoted = !quoted;
        }
        return values.toArray( new String[0] );
    }

    /**
     * Tries executing tesseract to see if it works or not.
     *
     * @return true, when tesseract works, and false if not
     */
    @Override
    public boolean tryTesseract()
    {
        // Fails with MissingTesseractException if the command cannot start or writes unknown lines
        // to the error channel, before any OCR is tried.
        executeCommand( getTesseractCommand() );

        try
        {
            List<OcrWord> result = getWords( createTestImage() );
            for( OcrWord word : result )
            {
                LOGGER.debug( "Testresult " + word );
            }
            // Empty OCR output on the known test text counts as a failure, not as false.
            if( result.isEmpty() )
            {
                throw new MissingTesseractException( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.disable" ) );
            }
            return true;
        }
        catch( Error e )
        {
            // Native Errors are wrapped so callers only need to handle MissingTesseractException.
            throw new MissingTesseractException( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.critical", e ), e );
        }
    }

    /**
     * Get the test image.
     *
     * @return the image
     */
    protected BufferedImage createTestImage()
    {
        BufferedImage img = new BufferedImage( 1000, 1000, BufferedImage.TYPE_BYTE_BINARY );
        Graphics graphics = img.getGraphics();
        graphics.setFont( new Font( "monospace", Font.BOLD, 50 ) );
        // The baseline is at (200, 200) in a 1000 x 1000 one-bit image; tryTesseract expects at
        // least one word from it.
        graphics.drawString( "That is a TEST!", 200, 200 );

        return img;
    }
}
