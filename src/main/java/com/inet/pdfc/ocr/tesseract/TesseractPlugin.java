/*
 * Registers the Tesseract OCR extension with the server: a configuration structure, two help
 * pages, the logger name and an OcrFactory. registerExtension registers the factory for an
 * installed Tesseract executable, which builds a new TesseractEngine per request. init then probes
 * the tess4j library and, if it recognises text, swaps that registration for the Windows factory,
 * which hands out one shared TesseractLibUsage. The static fields isWindowsActivate and activate
 * record which factory is in use; since init unregisters the factory that registerExtension
 * registered, it expects to run after it.
 */
package com.inet.pdfc.ocr.tesseract;

import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.logging.CoreLoggers;
import com.inet.pdfc.ocr.OcrFactory;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.tesseract.structure.TesseractStructure;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;

/**
 * Register the Tesseract implementation for OCRExtension.<br>
 * If used on windows Tesseract will test if direct integration works.
 *
 */
@PluginInfo( //
    id = "ocr.tesseract", //
    dependencies = "pdfc", //
    internal = "jai-imageio-core.jar;commons-io.jar;jna.jar;lept4j.jar;jboss-vfs.jar;tess4j.jar;jbig2-imageio.jar;pdfbox.jar;commons-logging.jar;fontbox.jar;pdfbox-debugger.jar", //
    optionalDependencies = "pdfcserver;help", //
    group = "comparisons;pdfc.ocr", //
    version = "24.4.338", //
    icon = "com/inet/pdfc/ocr/tesseract/structure/ocr_48.png" )
public class TesseractPlugin implements ServerPlugin
{

    /** The language resources for this caller */
    public static final I18nMessages MSGUSAGE = new I18nMessages( "com.inet.pdfc.ocr.tesseract.structure.i18n.LanguageResources", TesseractPlugin.class );

    /**
     * The Windows OCR factory
     */
    public static OcrFactory windowsFactory = new OcrFactory()
    {
        // Created once with the factory and returned by every createInstance, so its cached probe
        // result and language field are shared by all callers, including the probe in init.
        private OcrUsage tesseractUsage = new TesseractLibUsage();

        /**
         * @see com.inet.pdfc.ocr.OcrFactory#createInstance()
         */
        @Override
        public OcrUsage createInstance()
        {
            return tesseractUsage;
        }

        /**
         * @see com.inet.pdfc.ocr.OcrFactory#getPluginID()
         */
        @Override
        public String getPluginID()
        {
            // The plugin id is a localized message rather than a fixed key.
            return MSGUSAGE.getMsg( "tesseract.windows" );
        }

        /**
         * Get the path of the help page.
         *
         * @return the help path
         */
        public String getHelpUrl()
        {
            return "help/Tesseractwindows";
        }
    };

    /**
     * The OCR factory for an installed Tesseract
     */
    public static OcrFactory installedFactory = new OcrFactory()
    {

        /**
         * @see com.inet.pdfc.ocr.OcrFactory#createInstance()
         */
        @Override
        public OcrUsage createInstance()
        {
            // Unlike the Windows factory, each call returns a fresh engine, so no state is shared
            // between callers.
            return new TesseractEngine();
        }

        /**
         * @see com.inet.pdfc.ocr.OcrFactory#getPluginID()
         */
        @Override
        public String getPluginID()
        {
            return MSGUSAGE.getMsg( "tesseract.installed" );
        }

        /**
         * Get the path of the help page.
         *
         * @return the help path
         */
        public String getHelpUrl()
        {
            return "help/Tesseractinstalled";
        }
    };

    /**
     * is Windows direct integration active
     */
    public static boolean isWindowsActivate = false;

    /**
     * The active OCR factory
     */
    public static OcrFactory activate = installedFactory;

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // 2203 and 2204 are the ids of the help pages
        container.add( new HelpProviderImpl( "comparison", 2203, (Permission)null ) {}, new String[0] );
        // The configuration help page requires the CONFIGURATION permission, while the comparison
        // page passes a null permission.
        container.add( new ConfigHelpProvider( "configuration", 2204, Permission.CONFIGURATION ) {}, new String[0] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        ServerPluginManager.getInstance().register( ConfigStructureProvider.class, new TesseractStructure() );
        // The installed-executable factory is registered as the default; init may replace it.
        DynamicExtensionManager.getInstance().register( OcrFactory.class, installedFactory );
        // Adds the logger name that TesseractBase.LOGGER uses to the core logger list.
        CoreLoggers.addLoggers( TesseractBase.LOGGER_NAME );
    }

    /**
     * Test if direct integration of OCR is possible.
     */
    @Override
    public void init( ServerPluginManager serverPluginManager )
    {
        try
        {
            // Off Windows tryTesseract returns false without loading the library, so the installed
            // factory stays registered there.
            if( windowsFactory.createInstance().tryTesseract() )
            {
                TesseractBase.LOGGER.debug( MSGUSAGE.getMsg( "tesseract.workfine" ) );
                isWindowsActivate = true;
                activate = windowsFactory;
                // Unregistering before registering leaves only one of this plugin's OCR factories
                // in the extension manager.
                DynamicExtensionManager.getInstance().unregister( OcrFactory.class, installedFactory );
                DynamicExtensionManager.getInstance().register( OcrFactory.class, windowsFactory );
            }
        }
        catch( Exception e )
        {
            // A failing probe leaves the installed factory active; the failure is logged, at debug
            // level, only on Windows.
            if( TesseractBase.isWindows() )
            {
                TesseractBase.LOGGER.debug( "Windows Init Plugin failed: " + e );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }
}
