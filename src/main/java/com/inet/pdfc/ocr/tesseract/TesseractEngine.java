/*
 * Runs the Tesseract command-line program on an image and turns its hOCR output into OcrWord
 * objects. getWords writes the image to a temporary PNG and builds a command from the tesseract
 * command, the quoted tessdata folder, the quoted image and output paths, the language and the
 * hOCR options. It then runs the command, parses the resulting hOCR file and rescales each word's
 * font size by the estimated resolution. The static useLstm flag is shared by all instances and
 * decides whether "--oem 1" is appended. recognize sets it when parsing a plain run fails, and
 * tryTesseract sets it from test runs while debug logging is on.
 */
package com.inet.pdfc.ocr.tesseract;

import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.parser.HocrHelper;
import com.inet.pdfc.parser.HocrReader;
import com.inet.pdfc.parser.HocrWord;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The Tesseract OCR
 */
public class TesseractEngine extends TesseractBase
{
    /** during runtime, we start with normal tesseract. Try if you will recognized text, else switch to Lstm */
    private static boolean useLstm = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOcrName()
    {
        // Returns whatever getVersion yields; any exception from it is logged and null is returned
        // instead, so callers must cope with a null name.
        String version = null;
        try
        {
            version = getVersion();
        }
        catch( Exception ex )
        {
            LOGGER.error( ex );
        }
        return version;
    }

    /**
     * @return the tesseract command with the tessdata folder
     */
    public String tessdataCommand()
    {
        // The tessdata directory is wrapped in double quotes so a folder path with spaces stays a
        // single argument; formatArgs returns its input unchanged.
        return formatArgs( super.getTesseractCommand() + " --tessdata-dir \"" + getLanguageFolder().getAbsolutePath() + "\"" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getInstalledLanguageFiles()
    {
        List<String> installedLanguageFiles = new ArrayList<String>();
        String command = tessdataCommand() + " --list-langs";
        String output = executeCommand( command );
        // Keeps only lines that look like language codes: exactly three characters (such as "eng")
        // or at most eight characters with an underscore at index 3 (such as "chi_sim", seven
        // characters). Longer lines, such as a header, are dropped. Lines are split on "\n" only,
        // so "eng\r" has length 4 and fails the first test.
        for( String line : output.split( "\n" ) )
        {
            if( line.length() == 3 )
            {
                installedLanguageFiles.add( line );
            }
            else if( line.length() <= 8 && line.indexOf( '_' ) == 3 )
            {
                installedLanguageFiles.add( line );
            }
        }
        return installedLanguageFiles;
    }

    @Override
    public List<OcrWord> getWords( BufferedImage image )
    {
        // The flag is read on every call, so after a fallback in recognize has set it, all later
        // recognitions run with "--oem 1".
        return recognize( image, useLstm ? " --oem 1" : "" );
    }


    /**
     * Performs OCR operation
     *
     * @param image
     *            the image to recognize
     * @param args
     *            additional command line arguments for tesseract
     * @return the recognized words
     */
    private List<OcrWord> recognize( BufferedImage image, String args )
    {
        File tmp = null;
        File hocrFile = null;
        try
        {
            long start = System.currentTimeMillis();
            // file extension will be added by Tesseract
            tmp = File.createTempFile( "tesseract_", ".png" );
            hocrFile = File.createTempFile( "hocr_", ".hocr" );
            ImageIO.write( image, "png", tmp );

            // The hOCR temp file only reserves a unique name. Its path without ".hocr" is the
            // output base, so Tesseract writes its result into this same file and the finally
            // block removes it.
            String outputbase = hocrFile.getAbsolutePath().replace( ".hocr", "" );
            String command = imageCommand( tmp.getAbsolutePath(), outputbase );
            String commandLine = command + " -l " + language;

            // tessedit_create_hocr=1 makes Tesseract write hOCR, and hocr_font_info=1 asks for
            // font information in that output, from which toOcrWords takes each word's font size.
            commandLine += " -c tessedit_create_hocr=1";
            commandLine += " -c hocr_font_info=1";

            commandLine += args;
            // output stays empty when the command succeeds, because executeCommand's return value
            // is ignored here; only a thrown error's message is kept. A failed run is not fatal:
            // the hOCR file is still read below, and the message only feeds parseDpi and the error
            // text.
            String output = "";
            try
            {
                executeCommand( commandLine );
            }
            catch( Throwable th )
            {
                output = th.getMessage() == null ? th.toString() : th.getMessage();
            }
            try
            {
                LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.readHOCR", hocrFile.getAbsolutePath() ) );
                HocrReader hocrReader = new HocrReader( hocrFile );
                hocrReader.isInnternalUsage();
                List<HocrWord> words = HocrHelper.getOcrWords( hocrReader.parse() );
                for( HocrWord w : words )
                {
                    LOGGER.debug( "ocrWord = " + w );
                }
                long time = System.currentTimeMillis() - start;
                LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "pdfc.ocr.tesseract.timeneeded", time, words.size() ) );

                // After a successful run output is empty, so parseDpi finds no resolution and the
                // default 300 is used for the size conversion.
                List<OcrWord> ocrWords = toOcrWords( words, parseDpi( output ) );
                for( OcrWord w : ocrWords )
                {
                    LOGGER.debug( "ocrWord = " + w );
                }

                return ocrWords;
            }
            catch( IllegalArgumentException e )
            {
                // Only the first, argument-free attempt falls back. It switches the shared flag to
                // LSTM and recurses once with "--oem 1". That call has non-empty args, so a second
                // parse failure throws instead of recursing again.
                if( args.isEmpty() )
                {
                    // use default derivative LTSM (Long short-term memory)
                    useLstm = true;
                    LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.tryLSTM" ) );
                    return recognize( image, " --oem 1" );
                }
                // This is thrown inside the outer try, so the Throwable handler below catches and
                // logs it, and the caller receives the empty list.
                throw new IllegalArgumentException( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.executeError", commandLine, output, e ) );
            }
        }
        catch( Throwable th )
        {
            LOGGER.error( th );
        }
        finally
        {
            // tmp and hocrFile are still null if createTempFile threw; deleteFile also tolerates
            // null.
            if( tmp != null )
            {
                deleteFile( tmp );
            }
            deleteFile( hocrFile );
        }
        return new ArrayList<>();
    }

    /**
     * The boolean from File.delete is ignored, so a file that cannot be removed stays behind
     * without notice; only a thrown error is logged as a warning.
     */
    private void deleteFile( File hocrFile )
    {
        try
        {
            if( hocrFile != null )
            {
                hocrFile.delete();
            }
        }
        catch( Throwable th )
        {
            LOGGER.warn( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.deleteTmpFile", hocrFile, th ) );
        }
    }


    /**
     * Reads the resolution estimated by Tesseract from its output, e.g. "Estimating resolution as 174".
     *
     * @param output
     *            the tesseract output
     * @return the dpi, 300 if the output contains no resolution
     */
    private static int parseDpi( String output )
    {
        // Example: the output "Estimating resolution as 174\nDetected 12 diacritics" splits into
        // an empty first token and "174\nDetected...". The first line of that second token is
        // "174", which is all digits and gives 174. "174\r" or "174 dpi" fails the digit test and
        // keeps 300, as does output without the phrase.
        int dpi = 300;
        String[] tokens = output.split( "Estimating resolution as " );
        if( tokens.length > 1 )
        {
            tokens = tokens[1].split( "\n" );
            String raw = tokens[0];
            if( raw.matches( "\\d+" ) )
            {
                dpi = Integer.parseInt( raw );
                LOGGER.debug( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.dpi.recognition", dpi ) );
            }
            else
            {
                LOGGER.warn( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.dpi.cannot", raw ) );
            }
        }
        else
        {
            LOGGER.warn( TesseractPlugin.MSGUSAGE.getMsg( "tesseract.dpi.error", output ) );
        }
        return dpi;
    }

    /**
     * Treats each hOCR font size as pixels at the given dpi and converts it to points as round(72
     * * size / dpi). Example: size 42 at 300 dpi gives 10.08, stored as 10f; at 150 dpi it gives
     * 20.16, stored as 20f. Words with null text are skipped, and each word gets the constant 40
     * as its last constructor argument.
     */
    private static List<OcrWord> toOcrWords( List<HocrWord> words, int dpi )
    {
        List<OcrWord> ret = new ArrayList<>();
        for( HocrWord w : words )
        {
            if( w.getText() != null )
            {
                Font font = w.getFont();
                double size = font.getSize();
                ret.add( new OcrWord( w.getArea(), font.deriveFont( (float)Math.round( 72 * size / dpi ) ), w.getText(), 40 ) );
            }
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean tryTesseract()
    {
        // All probing, and every change to useLstm here, happens only when debug logging is on;
        // otherwise this just delegates to the base check. The env, bare command, --version and
        // --list-langs runs only log their results. After them, a generated test image is OCRed
        // with hOCR output.
        if( LOGGER.isDebug() )
        {
            LOGGER.debug( "Tesseract is testing looking for tesseract command" );
            isCommandFailing( "env" );
            String command = getTesseractCommand();
            isCommandFailing( command );
            isCommandFailing( getTesseractCommand() + " --version" );
            isCommandFailing( tessdataCommand() + " --list-langs" );
            try
            {
                File tmpHocr = File.createTempFile( "tesseract_trytest_", ".hocr" );
                File tmp = createTestImageFile();
                command = imageCommand( tmp.getAbsolutePath(), tmpHocr.getAbsolutePath().replace( ".hocr", "" ) ) + " -c tessedit_create_hocr=1";
                // useLstm becomes true exactly when the plain hOCR run fails.
                useLstm = isCommandFailing( command );
                deleteFile( tmpHocr );
                deleteFile( tmp );
            }
            catch( IOException e )
            {
                // A temp-file error counts as a failure of the plain run, so the LSTM probe below
                // is still attempted.
                useLstm = true;
                LOGGER.debug( "Error by Tessimage OCR " + e );
            }

            // The second run with "--oem 1" is tried only after the plain run failed, and its
            // success alone decides the final flag.
            if( useLstm )
            {
                try
                {
                    File tmpHocr = File.createTempFile( "tesseract_trytest_", ".hocr" );
                    File tmp = createTestImageFile();
                    command = imageCommand( tmp.getAbsolutePath(), tmpHocr.getAbsolutePath().replace( ".hocr", "" ) )
                        + " -c tessedit_create_hocr=1 --oem 1";
                    // LSTM stays on only when the run with --oem 1 works.
                    useLstm = !isCommandFailing( command );
                    deleteFile( tmpHocr );
                    deleteFile( tmp );
                }
                catch( IOException e )
                {
                    LOGGER.debug( "Error by Tessimage OCR " + e );
                }
            }
        }
        // The return value comes from the base class; the probes above only log and set useLstm.
        return super.tryTesseract();
    }

    /**
     * @param args
     *            the arguments
     * @return the arguments unchanged
     */
    private String formatArgs( String args )
    {
        return args;
    }

    /**
     * @return command line for running tesseract
     */
    private String baseCommand()
    {
        // This is the prefix of every OCR command: the tesseract command followed by the tessdata
        // directory in double quotes.
        String command = getTesseractCommand();
        command += formatArgs( " --tessdata-dir \"" + getLanguageFolder().getAbsolutePath() + "\"" );
        return command;
    }

    /**
     * @param imagePath
     *            the image to be processed
     * @param outputbase
     *            the outputbase
     * @return command line for running Tesseract and expecting output as string
     */
    private String imageCommand( String imagePath, String outputbase )
    {
        // Example: image /tmp/t.png and base /tmp/hocr_1 append "/tmp/t.png" "/tmp/hocr_1" to the
        // base command. Neither path may contain a double quote, which would close its argument
        // early.
        return baseCommand() + formatArgs( " \"" + imagePath + "\" \"" + outputbase + "\"" );
    }

    /**
     * Test a command line
     *
     * @param command
     *            the command to be verified
     * @return true, if the command failed
     */
    private boolean isCommandFailing( String command )
    {
        // Any Throwable from executeCommand counts as failure. The output is only logged, so a run
        // that returns normally counts as success whatever it printed.
        try
        {
            LOGGER.debug( "Execute Command " + command );
            String result = executeCommand( command );
            LOGGER.debug( "The result was " + result );
            return false;
        }
        catch( Throwable th )
        {
            LOGGER.debug( "The result was a error " + th );
            return true;
        }
    }

    /**
     * @return creates a test image File
     * @throws IOException
     *             if file write will not work
     */
    private File createTestImageFile() throws IOException
    {
        // The caller owns the returned file and must delete it, as tryTesseract does after each
        // probe.
        File tmp = File.createTempFile( "tesseract_", ".png" );
        ImageIO.write( createTestImage(), "png", tmp );
        return tmp;
    }

}
