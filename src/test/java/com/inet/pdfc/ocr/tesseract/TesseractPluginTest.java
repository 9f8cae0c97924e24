/*
 * Loads the plug-in as the host would, collecting its help pages in a container and taking the
 * first registered configuration provider. It then checks the registration, the configuration
 * category with its groups and fields, the checks of changed values and saving. Fields are read
 * back as label=value strings in position order, and every validation message is expected to be
 * the quote message, so the tests compare only keys. Configuration is read from system properties,
 * which tests change and the after-method resets. The category test also swaps the registered OCR
 * factory and puts it back in a finally block.
 */
package com.inet.pdfc.ocr.tesseract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.logging.CoreLoggers;
import com.inet.pdfc.PDFCCorePlugin;
import com.inet.pdfc.ocr.OcrFactory;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.tesseract.structure.TesseractStructure;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;

/**
 * Registration, help and the configuration category, as the host calls the plug-in.
 */
public class TesseractPluginTest
{
    /**
     * Collects the help pages that registerHelp adds. It is filled once in loadPlugin and read in
     * registration.
     */
    private static final HelpProviderContainer HELP = new HelpProviderContainer();

    /**
     * English labels and no pending changes, for every call that needs settings but no edits.
     */
    private static final ConfigStructureSettings UNCHANGED = new ConfigStructureSettings( Locale.ENGLISH, Map.of() );

    /**
     * The first configuration provider after init, which registration expects to be the plug-in's
     * TesseractStructure.
     */
    private static ConfigStructureProvider provider;

    /**
     * Load the plug-in as the host does.
     */
    @BeforeClass
    public static void loadPlugin()
    {
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), TesseractEngineTest.TESSDATA );
        TesseractPlugin plugin = new TesseractPlugin();
        // Help is registered first, then the extension, then init.
        plugin.registerHelp( HELP );
        plugin.registerExtension( ServerPluginManager.getInstance() );
        plugin.init( ServerPluginManager.getInstance() );
        provider = ServerPluginManager.getInstance().get( ConfigStructureProvider.class ).get( 0 );
    }

    /**
     * Restore the configuration.
     */
    @After
    public void restore()
    {
        System.clearProperty( OcrUsage.PATHTESSERACT.getKey() );
        System.setProperty( OcrUsage.PATHLANGUAGE.getKey(), TesseractEngineTest.TESSDATA );
    }

    /**
     * The installed factory, the provider, the logger and the help pages reach the host.
     */
    @Test
    public void registration()
    {
        // Exactly one OCR factory is registered: the one for the installed program, not the
        // library factory.
        assertEquals( List.of( TesseractPlugin.installedFactory ), DynamicExtensionManager.getInstance().get( OcrFactory.class ) );
        assertTrue( TesseractPlugin.installedFactory.createInstance() instanceof TesseractEngine );
        assertTrue( provider instanceof TesseractStructure );
        // The plug-in's logger name has to be among the core loggers.
        assertTrue( CoreLoggers.getLoggers().contains( TesseractBase.LOGGER_NAME ) );

        List<HelpProviderImpl> pages = HELP.getProviders();
        // Two pages in this order: 2203 needs no permission, and 2204 is a configuration help page
        // that needs the configuration permission.
        assertEquals( 2, pages.size() );
        assertEquals( 2203, pages.get( 0 ).getHelpPageId() );
        assertNull( pages.get( 0 ).getPermission() );
        assertEquals( 2204, pages.get( 1 ).getHelpPageId() );
        assertTrue( pages.get( 1 ) instanceof ConfigHelpProvider );
        assertEquals( Permission.CONFIGURATION, pages.get( 1 ).getPermission() );
    }

    /**
     * The category, its groups and fields with their translated labels.
     */
    @Test
    public void category()
    {
        Set<ConfigCategory> categories = new HashSet<>();
        // Other groups get nothing; the category joins only group.comparison.
        provider.addCategoriesTo( categories, "group.other", false, UNCHANGED );
        assertTrue( categories.isEmpty() );
        provider.addCategoriesTo( categories, "group.comparison", false, UNCHANGED );
        // Only one category is expected, so the first element of the set is it.
        ConfigCategory category = categories.iterator().next();
        assertEquals( "Tesseract OCR", category.getLabel() );
        assertNotNull( provider.getCategoryIcon( category.getKey() ) );

        // A TreeSet ordered by position treats equal positions as one element, so two groups
        // sharing a position would collapse into one.
        Set<ConfigPropertyGroup> groups = new TreeSet<>( Comparator.comparingInt( ConfigPropertyGroup::getPosition ) );
        provider.addPropertyGroupsTo( groups, category.getKey(), false, UNCHANGED );
        List<String> labels = new ArrayList<>();
        groups.forEach( group -> labels.add( group.getKey() + "=" + group.getLabel() ) );
        // Three groups in this order. The language group has no heading, so its label is null.
        assertEquals( List.of( "group.tesseract.state=State", "group.tesseract=Tesseract program", "group.tesseract.language=null" ), labels );

        List<String> state = properties( "group.tesseract.state" );
        // The first rows hold the plug-in name and the state of a test run, which is ok with the
        // real program.
        assertEquals( List.of( "OCR plug-in=Tesseract (installed program)", "State=ok" ), state.subList( 0, 2 ) );
        assertTrue( state.get( 2 ), state.get( 2 ).matches( "Version=tesseract 5\\.[0-9.]+" ) );
        // The language files are listed in alphabetical order, osd included.
        assertEquals( "Language files=[deu, eng, osd]", state.get( 3 ) );
        // With no path configured, the field shows the default program name.
        assertEquals( List.of( "Tesseract executable=tesseract" ), properties( "group.tesseract" ) );
        assertEquals( List.of( "Language files=" + TesseractEngineTest.TESSDATA ), properties( "group.tesseract.language" ) );

        // a program that runs but reads nothing
        System.setProperty( OcrUsage.PATHTESSERACT.getKey(), "/bin/false" );
        // /bin/false exits without output, so the state becomes the no-text message. The language
        // list turns empty too, so it follows the program and not only the folder.
        state = properties( "group.tesseract.state" );
        assertEquals( "State=Tesseract found no text in the test image.", state.get( 1 ) );
        assertEquals( "Language files=No language installed", state.get( 3 ) );

        // the library usage has no program path
        DynamicExtensionManager.getInstance().unregister( OcrFactory.class, TesseractPlugin.installedFactory );
        // The fields are built from the factory registered at the time of the call. The finally
        // block puts the installed factory back, so later tests see the registration they expect.
        DynamicExtensionManager.getInstance().register( OcrFactory.class, TesseractPlugin.windowsFactory );
        try
        {
            // The program group has no fields for the library usage.
            assertTrue( properties( "group.tesseract" ).isEmpty() );
        }
        finally
        {
            DynamicExtensionManager.getInstance().unregister( OcrFactory.class, TesseractPlugin.windowsFactory );
            DynamicExtensionManager.getInstance().register( OcrFactory.class, TesseractPlugin.installedFactory );
        }
    }

    /**
     * Quotes in a path are invalid; an empty change counts as the default.
     */
    @Test
    public void validate()
    {
        // No changes and a default path give no message.
        assertEquals( List.of(), validate( Map.of() ) );
        // Double and single quotation marks are both refused, with one message per key, the path
        // first.
        assertEquals( List.of( "tesseract.path", "tesseract.plugin.language" ),
                      validate( Map.of( "tesseract.path", "/opt/\"t", "tesseract.plugin.language", "/it's" ) ) );
        assertEquals( List.of( "tesseract.plugin.language" ), validate( Map.of( "tesseract.plugin.language", "/a\"b" ) ) );

        System.setProperty( OcrUsage.PATHTESSERACT.getKey(), "/opt/'t" );
        // A stored path with a quote is checked too, even when it is not changed.
        assertEquals( List.of( "tesseract.path" ), validate( Map.of() ) );
        // A blank change counts as the default, so the stored quoted path is no longer checked and
        // no message comes.
        assertEquals( List.of(), validate( Map.of( "tesseract.path", " " ) ) );
    }

    /**
     * Saving stores the value for the OCR, and a new language folder is scanned again.
     */
    @Test
    public void save() throws Exception
    {
        // Saving the path writes it where OcrUsage reads it back, the system property of its key.
        provider.save( "tesseract.path", "/usr/bin/tesseract", UNCHANGED );
        assertEquals( "/usr/bin/tesseract", OcrUsage.PATHTESSERACTVALUE.get() );

        File folder = Files.createTempDirectory( "tessdata" ).toFile();
        // A folder that holds only a link to the English file.
        Files.createSymbolicLink( new File( folder, "eng.traineddata" ).toPath(), new File( TesseractEngineTest.TESSDATA, "eng.traineddata" ).toPath() );
        provider.save( "tesseract.plugin.language", folder.getPath(), UNCHANGED );
        assertEquals( folder.getPath(), OcrUsage.PATHLANGUAGEVALUE.get() );
        // Saving the language folder rescans it: the core plug-in's language list now holds only
        // eng.
        assertEquals( List.of( "eng" ), PDFCCorePlugin.getInstalledOCRLanguages() );
    }

    /**
     * Reads the fields of a group as label=value strings in position order. Fields with equal
     * positions would merge in the TreeSet.
     */
    private static List<String> properties( String propertyGroupKey )
    {
        Set<ConfigProperty> properties = new TreeSet<>( Comparator.comparingInt( ConfigProperty::getPosition ) );
        provider.addPropertiesTo( properties, propertyGroupKey, false, UNCHANGED );
        List<String> result = new ArrayList<>();
        properties.forEach( property -> result.add( property.getLabel() + "=" + property.getValue() ) );
        return result;
    }

    /**
     * Validates the plug-in's category with the given changes as English settings. Every message
     * must be Invalid with the quote text, and the keys come back in the order the provider adds
     * them.
     */
    private static List<String> validate( Map<String, String> changes )
    {
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        provider.validate( "categorie.tesseract", messages, new ArrayList<>(), new ConfigStructureSettings( Locale.ENGLISH, changes ) );
        List<String> keys = new ArrayList<>();
        for( ConfigValidationMsg msg : messages )
        {
            assertEquals( ConfigValidationMsg.Type.Invalid, msg.getType() );
            assertEquals( "The path must not contain quotation marks.", msg.getMessage() );
            keys.add( msg.getConfigKey().getKey() );
        }
        return keys;
    }
}
