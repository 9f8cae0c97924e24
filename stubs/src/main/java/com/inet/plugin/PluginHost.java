// Example host, the stand-in for the comparison server: loads the OCR plug-in as the server does, prints what
// it registered and runs its jobs: "ocr FILE.pdf [LANGUAGE]" and "config [KEY=VALUE ...]".
package com.inet.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.ocr.Language;
import com.inet.pdfc.ocr.OcrFactory;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.plugin.help.HelpProviderImpl;

/**
 * A short host that loads the Tesseract plug-in and runs its jobs.
 */
public class PluginHost
{
    /** the plug-in class that the server loads */
    private static final String PLUGIN = "com.inet.pdfc.ocr.tesseract.TesseractPlugin";

    /**
     * Load the plug-in and run a job.
     *
     * @param args "ocr FILE.pdf [LANGUAGE]", "config [KEY=VALUE ...]" or nothing
     * @throws Exception if the plug-in can't be loaded or the PDF can't be read
     */
    public static void main( String[] args ) throws Exception
    {
        Class<?> pluginClass = Class.forName( PLUGIN );
        PluginInfo info = pluginClass.getAnnotation( PluginInfo.class );
        ServerPlugin plugin = (ServerPlugin)pluginClass.getDeclaredConstructor().newInstance();
        HelpProviderContainer help = new HelpProviderContainer();
        plugin.registerHelp( help );
        plugin.registerExtension( ServerPluginManager.getInstance() );
        plugin.init( ServerPluginManager.getInstance() );

        System.out.println( "Plug-in " + info.id() + " " + info.version() );
        for( OcrFactory factory : DynamicExtensionManager.getInstance().get( OcrFactory.class ) )
        {
            System.out.println( "OCR: " + factory.getPluginID() );
        }
        for( HelpProviderImpl page : help.getProviders() )
        {
            System.out.println( "Help page " + page.getHelpPageId() + " " + page.getKey() + ( page.getPermission() != null ? " (" + page.getPermission() + ")" : "" ) );
        }

        if( args.length >= 2 && args[0].equals( "ocr" ) )
        {
            ocr( new File( args[1] ), args.length > 2 ? Language.valueOf( args[2] ) : null );
        }
        else if( args.length >= 1 && args[0].equals( "config" ) )
        {
            Map<String, String> changes = new HashMap<>();
            for( int i = 1; i < args.length; i++ )
            {
                String[] keyValue = args[i].split( "=", 2 );
                changes.put( keyValue[0], keyValue.length > 1 ? keyValue[1] : "" );
            }
            config( changes );
        }
    }

    /**
     * Read the words of each page of a PDF in a comparison session.
     *
     * @param pdf the PDF file
     * @param language the language of the text, null for the plug-in's default
     * @throws Exception if the PDF can't be read
     */
    private static void ocr( File pdf, Language language ) throws Exception
    {
        PdfcSession.open();
        try( PDDocument document = Loader.loadPDF( pdf ) )
        {
            OcrUsage usage = DynamicExtensionManager.getInstance().get( OcrFactory.class ).get( 0 ).createInstance();
            if( language != null )
            {
                usage.setLanguage( language );
            }
            System.out.println( "OCR " + usage.getOcrName() );
            for( int i = 0; i < document.getNumberOfPages(); i++ )
            {
                System.out.println( "Page " + ( i + 1 ) );
                for( OcrWord word : usage.getWords( new Page( document, i ), null, true ) )
                {
                    System.out.println( "  " + word );
                }
            }
        }
        finally
        {
            PdfcSession.close();
        }
    }

    /**
     * Show the plug-in's configuration category, check the changes and save them if they are valid.
     *
     * @param changes the changed values by key
     */
    private static void config( Map<String, String> changes )
    {
        ConfigStructureSettings settings = new ConfigStructureSettings( Locale.ENGLISH, changes );
        for( ConfigStructureProvider provider : ServerPluginManager.getInstance().get( ConfigStructureProvider.class ) )
        {
            Set<ConfigCategory> categories = new TreeSet<>( Comparator.comparingInt( ConfigCategory::getPosition ) );
            provider.addCategoriesTo( categories, "group.comparison", false, settings );
            for( ConfigCategory category : categories )
            {
                System.out.println( "[" + category.getLabel() + "] page " + category.getPageId() + ", icon " + provider.getCategoryIcon( category.getKey() ) );
                Set<ConfigPropertyGroup> groups = new TreeSet<>( Comparator.comparingInt( ConfigPropertyGroup::getPosition ) );
                provider.addPropertyGroupsTo( groups, category.getKey(), false, settings );
                for( ConfigPropertyGroup group : groups )
                {
                    System.out.println( "  " + ( group.getLabel() != null ? group.getLabel() : "" ) );
                    Set<ConfigProperty> properties = new TreeSet<>( Comparator.comparingInt( ConfigProperty::getPosition ) );
                    provider.addPropertiesTo( properties, group.getKey(), false, settings );
                    for( ConfigProperty property : properties )
                    {
                        String field = property.getType().equals( "KeyLabel" ) ? ""
                            : " (" + property.getType() + ", default '" + property.getDefaultValue() + "'"
                                + ( property.getFilter() != null && property.getFilter().length > 0 ? ", " + Arrays.toString( property.getFilter() ) : "" ) + ")";
                        System.out.println( "    " + property.getLabel() + ": " + property.getValue() + field );
                    }
                }
            }
            ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
            provider.validate( null, messages, new ArrayList<ConfigConditionAction>(), settings );
            for( ConfigValidationMsg msg : messages )
            {
                System.out.println( msg.getType() + " " + msg.getConfigKey().getKey() + ": " + msg.getMessage() );
            }
            if( messages.isEmpty() )
            {
                for( Map.Entry<String, String> change : changes.entrySet() )
                {
                    System.out.println( "Saved " + change.getKey() + ": " + provider.save( change.getKey(), change.getValue(), settings ) );
                }
            }
        }
    }
}
